/*
 * Turns a boss battle mode into Cobblemon battle settings: a game type name, a slot count per
 * actor, and a slot count for each side. matches checks a running battle against a mode, and
 * buildFormat makes a new format for a mode from an existing battle. A null mode counts as
 * one-on-one singles everywhere except buildFormat, which returns null for it.
 */
package com.belnerel.battle;

import com.belnerel.data.PokemonBossDefinition;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleType;
import com.cobblemon.mod.common.battles.BattleTypes;

import java.util.List;

import net.minecraft.network.chat.MutableComponent;

public final class BossBattleModeSupport {
    private BossBattleModeSupport() {
    }

    /**
     * One-vs-one maps to singles and two-vs-one to doubles. Every mode from three-vs-one to
     * six-vs-one shares triples, so the name only separates three groups.
     */
    public static String resolveGameType(PokemonBossDefinition.BattleMode battleMode) {
        if (battleMode == null) {
            return "singles";
        }
        return switch (battleMode) {
            case one_vs_one -> "singles";
            case two_vs_one -> "doubles";
            case three_vs_one, four_vs_one, five_vs_one, six_vs_one -> "triples";
        };
    }

    /**
     * Takes the larger of the player and boss slot counts, because the battle type has one
     * slots-per-actor value for both sides. For example, a mode with 3 player slots and 1 boss
     * slot gives 3.
     */
    public static int resolveSlotsPerActor(PokemonBossDefinition.BattleMode battleMode) {
        if (battleMode == null) {
            return 1;
        }
        return Math.max(battleMode.playerSlots(), battleMode.bossSlots());
    }

    /**
     * The first element is side 1. When bossOnSide1 is true the boss's slot count comes first,
     * otherwise the player's does.
     */
    public static List<Integer> resolveSideSlots(PokemonBossDefinition.BattleMode battleMode, boolean bossOnSide1) {
        if (battleMode == null) {
            return List.of(1, 1);
        }
        return bossOnSide1
                ? List.of(battleMode.bossSlots(), battleMode.playerSlots())
                : List.of(battleMode.playerSlots(), battleMode.bossSlots());
    }

    /**
     * Compares only the slots per actor, not the game type name. Two modes with the same larger
     * slot count both match the same battle, and a battle with no format or battle type never
     * matches.
     */
    public static boolean matches(PokemonBattle battle, PokemonBossDefinition.BattleMode battleMode) {
        if (battle == null || battle.getFormat() == null || battle.getFormat().getBattleType() == null) {
            return false;
        }
        int expectedSlots = resolveSlotsPerActor(battleMode);
        int actualSlots = battle.getFormat().getBattleType().getSlotsPerActor();
        return actualSlots == expectedSlots;
    }

    /**
     * Only the battle type is rebuilt; mod, rule set, generation and level adjustment come from
     * the original format unchanged.
     */
    public static BattleFormat buildFormat(PokemonBattle originalBattle, PokemonBossDefinition.BattleMode battleMode) {
        if (originalBattle == null || originalBattle.getFormat() == null || battleMode == null) {
            return null;
        }

        BattleFormat original = originalBattle.getFormat();
        String gameType = resolveGameType(battleMode);
        int slotsPerActor = resolveSlotsPerActor(battleMode);
        // The third argument is fixed at 1. Only the name, the display name and the slots per
        // actor vary with the mode.
        BattleType battleType = BattleTypes.INSTANCE.makeBattleType(
                gameType,
                resolveDisplayName(gameType),
                1,
                slotsPerActor
        );

        return new BattleFormat(
                original.getMod(),
                battleType,
                original.getRuleSet(),
                original.getGen(),
                original.getAdjustLevel()
        );
    }

    /**
     * Copies the shared Cobblemon display component so the new battle type gets its own instance.
     * Any name other than singles or doubles gets the triples label.
     */
    private static MutableComponent resolveDisplayName(String gameType) {
        return switch (gameType) {
            case "singles" -> BattleTypes.INSTANCE.getSINGLES().getDisplayName().copy();
            case "doubles" -> BattleTypes.INSTANCE.getDOUBLES().getDisplayName().copy();
            default -> BattleTypes.INSTANCE.getTRIPLES().getDisplayName().copy();
        };
    }
}
