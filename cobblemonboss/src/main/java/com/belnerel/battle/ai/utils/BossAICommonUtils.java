package com.belnerel.battle.ai.utils;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.moves.DamageCategory;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Move and battler knowledge shared by the boss AIs. Move and status ids are Showdown ids; stat
 * ids are atk, def, spa, spd, spe, accuracy and evasion.
 */
public final class BossAICommonUtils {
    private static final Set<String> PROTECT_LIKE = Set.of("protect", "detect", "kingsshield", "spikyshield",
            "banefulbunker", "obstruct", "silktrap", "burningbulwark", "maxguard");
    private static final Set<String> OTHER_SELF_STATUS = Set.of("substitute", "endure", "focusenergy");
    private static final Set<String> DELAYED_HEAL = Set.of("wish", "ingrain", "aquaring");
    private static final Set<String> PERSISTENT_DAMAGE = Set.of("leechseed", "curse", "nightmare", "perishsong",
            "saltcure", "partiallytrapped");
    private static final Set<String> POWDER = Set.of("spore", "sleeppowder", "stunspore", "poisonpowder");
    private static final Map<String, String> MAJOR_STATUS_MOVES = Map.ofEntries(
            Map.entry("thunderwave", "par"), Map.entry("stunspore", "par"), Map.entry("glare", "par"),
            Map.entry("willowisp", "brn"), Map.entry("toxic", "tox"), Map.entry("poisonpowder", "psn"),
            Map.entry("poisongas", "psn"), Map.entry("spore", "slp"), Map.entry("sleeppowder", "slp"),
            Map.entry("hypnosis", "slp"), Map.entry("sing", "slp"), Map.entry("lovelykiss", "slp"),
            Map.entry("darkvoid", "slp"));
    private static final Map<String, List<String>> BOOSTED_STATS = Map.ofEntries(
            Map.entry("swordsdance", List.of("atk")), Map.entry("nastyplot", List.of("spa")),
            Map.entry("calmmind", List.of("spa", "spd")), Map.entry("dragondance", List.of("atk", "spe")),
            Map.entry("bulkup", List.of("atk", "def")), Map.entry("agility", List.of("spe")),
            Map.entry("irondefense", List.of("def")), Map.entry("amnesia", List.of("spd")),
            Map.entry("quiverdance", List.of("spa", "spd", "spe")), Map.entry("shellsmash", List.of("atk", "spa", "spe")),
            Map.entry("coil", List.of("atk", "def")), Map.entry("workup", List.of("atk", "spa")),
            Map.entry("growth", List.of("atk", "spa")), Map.entry("cosmicpower", List.of("def", "spd")),
            Map.entry("shiftgear", List.of("atk", "spe")), Map.entry("bellydrum", List.of("atk")),
            Map.entry("doubleteam", List.of("evasion")), Map.entry("minimize", List.of("evasion")));
    private static final Map<String, List<String>> LOWERED_STATS = Map.ofEntries(
            Map.entry("growl", List.of("atk")), Map.entry("charm", List.of("atk")), Map.entry("featherdance", List.of("atk")),
            Map.entry("leer", List.of("def")), Map.entry("tailwhip", List.of("def")), Map.entry("screech", List.of("def")),
            Map.entry("scaryface", List.of("spe")), Map.entry("stringshot", List.of("spe")), Map.entry("cottonspore", List.of("spe")),
            Map.entry("faketears", List.of("spd")), Map.entry("metalsound", List.of("spd")), Map.entry("eerieimpulse", List.of("spa")),
            Map.entry("confide", List.of("spa")), Map.entry("nobleroar", List.of("atk", "spa")), Map.entry("tickle", List.of("atk", "def")),
            Map.entry("sandattack", List.of("accuracy")), Map.entry("sweetscent", List.of("evasion")));

    private BossAICommonUtils() {
    }

    /**
     * The share of the defender's current HP that the attacker's best known move is expected to
     * take; above 1 means a likely knock-out.
     */
    public static double estimateIncomingDamageRatio(BattlePokemon attacker, BattlePokemon defender) {
        if (attacker == null || defender == null) {
            return 0.0;
        }
        double best = 0.0;
        for (Move move : attacker.getMoveSet()) {
            best = Math.max(best, PokeMath.expectedDamage(attacker, defender, move));
        }
        return best / Math.max(1, defender.getHealth());
    }

    /**
     * Heal, cure and buff moves, self-only status moves and moves aimed at the user all land on
     * the user when it fights alone.
     */
    public static boolean isSingleSelfTargetMove(MoveType moveType, String moveId) {
        if (moveType == MoveType.HEAL || moveType == MoveType.CURE || moveType == MoveType.BUFF || isSelfStatusMove(moveId)) {
            return true;
        }
        MoveTemplate template = Moves.getByName(moveId);
        return template != null && template.getTarget() == MoveTarget.self;
    }

    /**
     * A teammate other than the Pokémon itself.
     */
    public static boolean isTeammateSingleMode(BattlePokemon from, BattlePokemon to) {
        return from != null && to != null && !from.getUuid().equals(to.getUuid()) && isTeammate(from, to);
    }

    /**
     * Same side of the battle; a Pokémon counts as its own teammate.
     */
    public static boolean isTeammate(BattlePokemon a, BattlePokemon b) {
        if (a == null || b == null) {
            return false;
        }
        if (a.getUuid().equals(b.getUuid())) {
            return true;
        }
        BattleSide sideA = sideOf(a);
        return sideA != null && sideA == sideOf(b);
    }

    private static BattleSide sideOf(BattlePokemon pkmn) {
        return pkmn.getActor() != null && pkmn.getActor().isInitialized() ? pkmn.getActor().getSide() : null;
    }

    public static boolean isMajorStatusMove(String moveId) {
        return getDesiredMajorStatusId(moveId) != null;
    }

    public static String getDesiredMajorStatusId(String moveId) {
        return moveId == null ? null : MAJOR_STATUS_MOVES.get(moveId);
    }

    /**
     * The major status recorded on the battler (brn, par, slp, frz, psn or tox), or null.
     */
    public static String getMajorStatusId(BattlePokemon pkmn) {
        for (String status : BattleEffects.Pokemon.Status.MAJOR) {
            if (BattleEffects.count(pkmn, BattleContext.Type.STATUS, status) > 0) {
                return status;
            }
        }
        return null;
    }

    /**
     * Protect-likes, substitute, endure and focus energy: status moves that only act on the user.
     */
    public static boolean isSelfStatusMove(String moveId) {
        return isProtectLike(moveId) || OTHER_SELF_STATUS.contains(moveId);
    }

    public static boolean isProtectLike(String moveId) {
        return PROTECT_LIKE.contains(moveId);
    }

    /**
     * How well the move uses the stronger attacking stat: the stat it attacks with over the
     * larger of attack and special attack, 0 for a status move.
     */
    public static double getAtkSpAValue(BattlePokemon pkmn, InBattleMove move) {
        Move moveObj = TypeChart.getMove(move);
        if (pkmn == null || moveObj == null || moveObj.getTemplate().getDamageCategory() == DamageCategory.STATUS) {
            return 0.0;
        }
        double attack = getEffectiveStat(pkmn, Stats.ATTACK);
        double specialAttack = getEffectiveStat(pkmn, Stats.SPECIAL_ATTACK);
        double used = moveObj.getTemplate().getDamageCategory() == DamageCategory.PHYSICAL ? attack : specialAttack;
        return used / Math.max(1.0, Math.max(attack, specialAttack));
    }

    /**
     * Rest restores everything that is missing, ingrain and aqua ring a sixteenth a turn, other
     * heals half the maximum HP.
     */
    public static double estimateHealFraction(String moveId, double hpRatio) {
        if ("rest".equals(moveId)) {
            return Math.max(0.0, 1.0 - hpRatio);
        }
        if ("ingrain".equals(moveId) || "aquaring".equals(moveId)) {
            return 0.0625;
        }
        return 0.5;
    }

    public static boolean isDelayedHeal(String moveId) {
        return DELAYED_HEAL.contains(moveId);
    }

    /**
     * Damage that keeps coming while the battler sleeps: leech seed, curse, nightmare, perish
     * song, salt cure or a binding move.
     */
    public static boolean hasPersistentDamageEffect(BattlePokemon pkmn) {
        return PERSISTENT_DAMAGE.stream().anyMatch(id -> BattleEffects.Pokemon.Volatile.has(pkmn, id));
    }

    /**
     * The battler's role from its damaging moves; a tie is settled by the attack stats (10%
     * apart), else MIXED. The role does not depend on the mode.
     */
    public static TargetType getTargetType(BattlePokemon pkmn, boolean singleMode) {
        if (pkmn == null) {
            return TargetType.MIXED;
        }
        int physical = 0;
        int special = 0;
        for (Move move : pkmn.getMoveSet()) {
            DamageCategory category = move.getTemplate().getDamageCategory();
            if (category == DamageCategory.PHYSICAL) physical++;
            if (category == DamageCategory.SPECIAL) special++;
        }
        if (physical == 0 && special == 0) return TargetType.SUPPORT;
        if (physical != special) return physical > special ? TargetType.PHYSICAL : TargetType.SPECIAL;
        double attack = getEffectiveStat(pkmn, Stats.ATTACK);
        double specialAttack = getEffectiveStat(pkmn, Stats.SPECIAL_ATTACK);
        if (attack > specialAttack * 1.1) return TargetType.PHYSICAL;
        if (specialAttack > attack * 1.1) return TargetType.SPECIAL;
        return TargetType.MIXED;
    }

    /**
     * The mean use, 0..1, of lowering each stat the move lowers: an attack stat by how much the
     * target relies on it, a defence by how much the user attacks into it, speed by whether the
     * target outspeeds the user, anything else 0.5.
     */
    public static double getMalusRelevance(String moveId, BattlePokemon from, BattlePokemon to, TargetType targetType) {
        List<String> stats = getLoweredStats(moveId);
        if (stats.isEmpty()) {
            return 0.5;
        }
        TargetType fromType = getTargetType(from, true);
        double total = 0.0;
        for (String stat : stats) {
            total += switch (stat) {
                case "atk" -> roleWeight(targetType, TargetType.PHYSICAL);
                case "spa" -> roleWeight(targetType, TargetType.SPECIAL);
                case "def" -> roleWeight(fromType, TargetType.PHYSICAL);
                case "spd" -> roleWeight(fromType, TargetType.SPECIAL);
                case "spe" -> getEffectiveStat(to, Stats.SPEED) > getEffectiveStat(from, Stats.SPEED) ? 1.0 : 0.3;
                default -> 0.5;
            };
        }
        return total / stats.size();
    }

    private static double roleWeight(TargetType role, TargetType wanted) {
        if (role == wanted) return 1.0;
        if (role == TargetType.MIXED) return 0.6;
        return role == TargetType.SUPPORT ? 0.2 : 0.1;
    }

    /**
     * A Pokémon cannot get a status its type blocks (electric: paralysis, fire: burn, poison and
     * steel: poison, grass: powders and leech seed), nor any status move behind a substitute.
     */
    public static boolean isStatusImmune(BattlePokemon target, String moveId, boolean singleMode) {
        if (target == null || target.getEffectedPokemon() == null) {
            return false;
        }
        if (BattleEffects.Pokemon.Volatile.has(target, "substitute")) {
            return true;
        }
        String status = getDesiredMajorStatusId(moveId);
        for (ElementalType type : target.getEffectedPokemon().getTypes()) {
            String name = type == null ? "" : type.getName();
            boolean immune = switch (name) {
                case "electric" -> "par".equals(status);
                case "fire" -> "brn".equals(status);
                case "poison", "steel" -> "psn".equals(status) || "tox".equals(status);
                case "grass" -> POWDER.contains(moveId) || "leechseed".equals(moveId);
                default -> false;
            };
            if (immune) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0..1: sleep and freeze deny turns, paralysis matters against a faster target, burn against
     * a physical attacker, toxic more than plain poison.
     */
    public static double getMajorStatusUtility(String statusId, BattlePokemon from, BattlePokemon to, TargetType targetType) {
        return switch (statusId) {
            case "slp" -> 0.95;
            case "frz" -> 0.9;
            case "par" -> getEffectiveStat(to, Stats.SPEED) > getEffectiveStat(from, Stats.SPEED) ? 0.9 : 0.5;
            case "brn" -> targetType == TargetType.PHYSICAL ? 0.95 : (targetType == TargetType.MIXED ? 0.65 : 0.35);
            case "tox" -> 0.8;
            case "psn" -> 0.55;
            default -> 0.4;
        };
    }

    /**
     * weight × (1 − 2 × the move's share of this battle's history), within ±cap: a move not used
     * lately gains, one used all the time loses. 0 while there is no history.
     */
    public static double getSkillDiversityBonus(String moveId, UUID battleId, Map<UUID, Deque<String>> moveHistory,
                                                double weight, double cap) {
        Deque<String> history = moveHistory != null ? moveHistory.get(battleId) : null;
        if (history == null || history.isEmpty()) {
            return 0.0;
        }
        long uses = history.stream().filter(id -> id.equals(moveId)).count();
        double bonus = weight * (1.0 - 2.0 * uses / history.size());
        return Math.max(-cap, Math.min(cap, bonus));
    }

    /**
     * The stats the move raises for its user; empty if it raises none.
     */
    public static List<String> getBoostedStats(String moveId) {
        return moveId == null ? List.of() : BOOSTED_STATS.getOrDefault(moveId, List.of());
    }

    /**
     * The stats the move lowers on its target; empty if it lowers none.
     */
    public static List<String> getLoweredStats(String moveId) {
        return moveId == null ? List.of() : LOWERED_STATS.getOrDefault(moveId, List.of());
    }

    /**
     * The stat with its battle stage applied (+1 is ×1.5, −1 is ×2/3); a paralysed battler's
     * speed is halved.
     */
    public static int getEffectiveStat(BattlePokemon pkmn, Stat stat) {
        if (pkmn == null || pkmn.getEffectedPokemon() == null) {
            return 0;
        }
        int stage = BattleEffects.Pokemon.Boost.stage(pkmn, stat.getShowdownId());
        double value = pkmn.getEffectedPokemon().getStat(stat) * (stage >= 0 ? (2.0 + stage) / 2.0 : 2.0 / (2.0 - stage));
        if (stat == Stats.SPEED && "par".equals(getMajorStatusId(pkmn))) {
            value *= 0.5;
        }
        return (int) value;
    }

    /**
     * The share of the enemy's current HP that the user's best move of the stat's kind (atk:
     * physical, spa: special) is expected to take.
     */
    public static double estimateOutgoingPressure(BattlePokemon self, BattlePokemon enemy, String statId) {
        if (self == null || enemy == null) {
            return 0.0;
        }
        DamageCategory wanted = "atk".equals(statId) ? DamageCategory.PHYSICAL : DamageCategory.SPECIAL;
        double best = 0.0;
        for (Move move : self.getMoveSet()) {
            if (move.getTemplate().getDamageCategory() == wanted) {
                best = Math.max(best, PokeMath.expectedDamage(self, enemy, move));
            }
        }
        return best / Math.max(1, enemy.getHealth());
    }
}
