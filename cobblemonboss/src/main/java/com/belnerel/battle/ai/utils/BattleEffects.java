package com.belnerel.battle.ai.utils;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.Collection;
import java.util.Set;

/**
 * Reads the effects the battle has recorded on a battler (its context manager): major status,
 * volatile effects and stat stages. The nested class Pokemon shadows the host's Pokemon class.
 */
public final class BattleEffects {
    private BattleEffects() {
    }

    /**
     * How many contexts of the type carry the id; a null id counts them all.
     */
    static int count(BattlePokemon pkmn, BattleContext.Type type, String id) {
        if (pkmn == null || pkmn.getContextManager() == null) {
            return 0;
        }
        Collection<BattleContext> contexts = pkmn.getContextManager().get(type);
        if (contexts == null) {
            return 0;
        }
        return (int) contexts.stream().filter(c -> id == null || id.equals(c.getId())).count();
    }

    public static final class Pokemon {
        private Pokemon() {
        }

        public static final class Status {
            static final Set<String> MAJOR = Set.of("brn", "par", "slp", "frz", "psn", "tox");

            private Status() {
            }

            public static boolean any(BattlePokemon pkmn) {
                return BossAICommonUtils.getMajorStatusId(pkmn) != null;
            }
        }

        public static final class Volatile {
            private Volatile() {
            }

            public static boolean any(BattlePokemon pkmn) {
                return count(pkmn, BattleContext.Type.VOLATILE, null) > 0;
            }

            public static boolean taunt(BattlePokemon pkmn) {
                return has(pkmn, "taunt");
            }

            public static boolean yawn(BattlePokemon pkmn) {
                return has(pkmn, "yawn");
            }

            static boolean has(BattlePokemon pkmn, String id) {
                return count(pkmn, BattleContext.Type.VOLATILE, id) > 0;
            }
        }

        public static final class Boost {
            private Boost() {
            }

            /**
             * The mean stage of atk, def, spa, spd and spe as a fraction of the +6 cap, so +6
             * everywhere gives 1.0 and -3 everywhere gives -0.5.
             */
            public static double avg(BattlePokemon pkmn) {
                return (atkStage(pkmn) + defStage(pkmn) + spaStage(pkmn) + spdStage(pkmn) + speStage(pkmn)) / 30.0;
            }

            public static int atkStage(BattlePokemon pkmn) {
                return stage(pkmn, "atk");
            }

            public static int defStage(BattlePokemon pkmn) {
                return stage(pkmn, "def");
            }

            public static int spaStage(BattlePokemon pkmn) {
                return stage(pkmn, "spa");
            }

            public static int spdStage(BattlePokemon pkmn) {
                return stage(pkmn, "spd");
            }

            public static int speStage(BattlePokemon pkmn) {
                return stage(pkmn, "spe");
            }

            public static int evasionStage(BattlePokemon pkmn) {
                return stage(pkmn, "evasion");
            }

            /**
             * Each recorded boost raises the stage by one and each unboost lowers it, within -6..+6.
             */
            static int stage(BattlePokemon pkmn, String statId) {
                int stage = count(pkmn, BattleContext.Type.BOOST, statId) - count(pkmn, BattleContext.Type.UNBOOST, statId);
                return Math.max(-6, Math.min(6, stage));
            }
        }
    }
}
