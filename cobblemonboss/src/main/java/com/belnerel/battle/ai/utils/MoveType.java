package com.belnerel.battle.ai.utils;

import com.cobblemon.mod.common.api.moves.DamageCategory;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.Set;

public enum MoveType {
    DAMAGE,
    STATUS,
    HEAL,
    CURE,
    BUFF,
    MALUS,
    OTHER;

    private static final Set<String> HEAL_MOVES = Set.of("recover", "roost", "rest", "softboiled", "slackoff", "milkdrink",
            "moonlight", "synthesis", "morningsun", "shoreup", "healorder", "wish", "ingrain", "aquaring");
    private static final Set<String> CURE_MOVES = Set.of("healbell", "aromatherapy", "refresh", "junglehealing");
    private static final Set<String> STATUS_MOVES = Set.of("taunt", "yawn", "leechseed", "confuseray", "swagger",
            "encore", "torment", "disable", "perishsong");
    private static final Set<String> SELF_KO_MOVES = Set.of("explosion", "selfdestruct", "memento", "finalgambit", "healingwish");

    /**
     * Damaging moves are DAMAGE whatever their side effects. A status move is classed by the
     * known move lists; one that fits none of them is OTHER.
     */
    public static MoveType of(Move move) {
        if (move == null || move.getTemplate() == null) {
            return OTHER;
        }
        if (move.getTemplate().getDamageCategory() != DamageCategory.STATUS) {
            return DAMAGE;
        }
        String id = move.getName();
        if (HEAL_MOVES.contains(id)) return HEAL;
        if (CURE_MOVES.contains(id)) return CURE;
        if (!BossAICommonUtils.getBoostedStats(id).isEmpty()) return BUFF;
        if (!BossAICommonUtils.getLoweredStats(id).isEmpty()) return MALUS;
        if (STATUS_MOVES.contains(id) || BossAICommonUtils.isMajorStatusMove(id) || BossAICommonUtils.isSelfStatusMove(id)) {
            return STATUS;
        }
        return OTHER;
    }

    /**
     * The move-specific factor: 0 vetoes the move, otherwise it scales the score. Substitute is
     * vetoed at 25% HP or less (it would cost the rest) or behind a substitute; yawn and dream
     * eater depend on the target's sleep; moves that faint the user are kept for its last 30%.
     */
    public static double eval(BattlePokemon from, BattlePokemon target, String moveId) {
        if (from == null || moveId == null) {
            return 0.0;
        }
        double hpRatio = (double) from.getHealth() / Math.max(1, from.getMaxHealth());
        String targetStatus = target != null ? BossAICommonUtils.getMajorStatusId(target) : null;
        return switch (moveId) {
            case "substitute" -> hpRatio <= 0.25 || BattleEffects.Pokemon.Volatile.has(from, "substitute") ? 0.0 : 1.0;
            case "yawn" -> targetStatus != null ? 0.0 : 1.0;
            case "dreameater" -> "slp".equals(targetStatus) ? 1.0 : 0.0;
            default -> SELF_KO_MOVES.contains(moveId) && hpRatio > 0.30 ? 0.25 : 1.0;
        };
    }
}
