/*
 * Scores a boss Pokémon's candidate moves on a 0–1 scale and builds the move response it sends,
 * with or without an explicit target slot. evalMoveSmart is the scoring entry point. It resolves
 * and classifies the move, then applies gates in order: teammate rules, per-battle buff/malus
 * cooldowns, stat-stage caps and the heal threshold. It then hands off to one evaluator per move
 * category, adds diversity, super-effective and single-mode bonuses, and clamps the result.
 * Subclasses supply the tuning through the abstract getters. The three per-battle maps are written
 * by recordBuffMalusUse, read by evalMoveSmart and cleared by resetBuffMalusUse. The targeting
 * path runs buildMoveActionResponse, then resolveTargetPnx, then resolveExplicitTargets, and uses
 * reflection to inspect the actor's pending request.
 */
package com.belnerel.battle.ai.utils;

import com.belnerel.battle.BossAsymmetricTargeting;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownPokemon;
import com.cobblemon.mod.common.battles.ShowdownSide;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public abstract class BossAIEvaluationBase {
    /**
     * Battle id to move id to the number of recorded uses. The outer maps are concurrent, and
     * entries are created lazily by both the recorder and the evaluator.
     */
    private final Map<UUID, Map<String, Integer>> buffMalusSkillUses = new ConcurrentHashMap<>();
    /**
     * Battle id to move id to the turn of the most recent recorded use. evalMoveSmart compares
     * this with the current turn for the short cooldown.
     */
    private final Map<UUID, Map<String, Integer>> buffMalusSkillLastUseTurn = new ConcurrentHashMap<>();
    /**
     * Battle id to move id to the first turn on which the move is usable again after the long
     * lock. While the current turn is below this value, the move scores 0 and new uses are not
     * recorded.
     */
    private final Map<UUID, Map<String, Integer>> buffMalusSkillLongCoolDownEnd = new ConcurrentHashMap<>();

    /**
     * Once a move's recorded use count reaches this value, a long lock is set, and every later
     * evaluation halves its score.
     */
    private static final int SINGLE_SKILL_MAX_USES = 3;
    /**
     * Length in turns of the long lock. Example: a third use on turn 8 locks the move until turn
     * 28.
     */
    private static final int SINGLE_SKILL_LONG_COOL_DOWN = 20;
    /**
     * A move used exactly this many turns ago scores 0. One turn more than this only halves the
     * score.
     */
    private static final int SINGLE_SKILL_SHORT_COOL_DOWN = 1;

    /**
     * Scaled by 0.05 and added to every damage-move score.
     */
    public abstract double getMoveBias();

    /**
     * Multiplier on cure severity and on the score of non-major, non-self status moves.
     */
    public abstract double getStatusMoveBias();

    /**
     * HP ratio at or above which heal moves score 0, unless the Rest exception applies.
     */
    public abstract double getHealThreshold();

    /**
     * Damage-to-current-HP ratio at or above which a damage move gets the one-shot bonus.
     */
    public abstract double getOneShotThreshold();

    /**
     * Weight passed to the shared diversity-bonus helper.
     */
    public abstract double getSkillDiversityWeight();

    /**
     * Flat amount added to damage moves with type effectiveness of 2.0 or more.
     */
    public abstract double getSuperEffectiveBonus();

    /**
     * Switches heal, cure and buff moves to self-only. It also changes no-target bases and
     * bonuses, and adds 0.1 to every positive score.
     */
    public abstract boolean isSingleMode();


    private String getPokemonDisplayName(BattlePokemon pokemon) {
        if (pokemon == null) return "NULL_TARGET";
        return pokemon.getName().getString() + " (UUID: " + pokemon.getUuid() + ")";
    }

    /**
     * A Pokémon counts as alive only with positive HP, not gone, and still sent out. Null yields
     * false.
     */
    protected boolean isActuallyAliveBattlePokemon(BattlePokemon bp) {
        return bp != null && bp.getHealth() > 0 && !bp.getGone() && bp.isSentOut();
    }

    /**
     * The slot must report alive and its occupant must pass the stricter battle-Pokémon check.
     */
    protected boolean isActuallyAliveActive(ActiveBattlePokemon active) {
        if (active == null || !active.isAlive()) {
            return false;
        }
        BattlePokemon bp = active.getBattlePokemon();
        return isActuallyAliveBattlePokemon(bp);
    }

    /**
     * Cross-checks the occupant against the side list in the actor's pending request. A missing
     * actor, request or side list is treated as active. A non-empty list with no matching UUID is
     * treated as inactive. Example conditions: "0 fnt" yields false, and "45/100" yields true.
     */
    protected boolean isRequestMarkedActive(ActiveBattlePokemon active) {
        if (active == null) {
            return false;
        }
        BattlePokemon bp = active.getBattlePokemon();
        if (bp == null || bp.getUuid() == null) {
            return false;
        }
        if (active.getActor() == null) {
            return true;
        }
        ShowdownActionRequest request = active.getActor().getRequest();
        if (request == null) {
            return true;
        }
        ShowdownSide side = request.getSide();
        if (side == null || side.getPokemon() == null || side.getPokemon().isEmpty()) {
            return true;
        }
        UUID uuid = bp.getUuid();
        for (ShowdownPokemon showdownPokemon : side.getPokemon()) {
            if (showdownPokemon == null) {
                continue;
            }
            UUID showdownUuid;
            // A failing UUID read skips that entry rather than aborting the whole check.
            try {
                showdownUuid = showdownPokemon.getUuid();
            } catch (Exception ignored) {
                continue;
            }
            if (!uuid.equals(showdownUuid)) {
                continue;
            }
            if (!showdownPokemon.getActive()) {
                return false;
            }
            String condition = showdownPokemon.getCondition();
            if (condition == null) {
                return true;
            }
            String normalized = condition.toLowerCase(Locale.ROOT).trim();
            // Any condition mentioning fainting, or one starting with zero HP followed by a space,
            // marks the Pokémon unusable even if flagged active.
            if (normalized.contains("fnt")) {
                return false;
            }
            if (normalized.startsWith("0 ")) {
                return false;
            }
            return true;
        }
        // Reached only when a non-empty side list holds no entry with this UUID.
        return false;
    }

    /**
     * Both the live battle state and the request snapshot must agree before a slot can be
     * targeted.
     */
    protected boolean isLegalAliveTarget(ActiveBattlePokemon active) {
        return isActuallyAliveActive(active) && isRequestMarkedActive(active);
    }

    /**
     * Picks the opposing Pokémon that threatens the attacker most, with a small weight on how hurt
     * it is. It returns null for a null attacker, an uninitialized actor, or no legal living foes.
     * Example: threat 0.5 at 25% HP scores 0.5·0.8 + 0.75·0.2 = 0.55.
     */
    private BattlePokemon getPrimaryEnemyTarget(BattlePokemon attacker) {
        if (attacker == null || !attacker.getActor().isInitialized()) {
            return null;
        }

        BattleSide attackerSide = attacker.getActor().getSide();
        BattleSide enemySide = attackerSide.getOppositeSide();
        List<ActiveBattlePokemon> enemyActivePokemon = enemySide.getActivePokemon();

        if (enemyActivePokemon.isEmpty()) {
            return null;
        }

        List<BattlePokemon> aliveEnemyPokemon = enemyActivePokemon.stream()
                .filter(this::isLegalAliveTarget)
                .map(ActiveBattlePokemon::getBattlePokemon)
                .filter(Objects::nonNull)
                .filter(this::isActuallyAliveBattlePokemon)
                .collect(Collectors.toList());

        if (aliveEnemyPokemon.isEmpty()) {
            return null;
        }

        BattlePokemon primaryTarget = null;
        // Starting below any reachable score means the first candidate is always taken. On ties,
        // the earlier foe is kept.
        double maxScore = -1.0;

        for (BattlePokemon enemyPkmn : aliveEnemyPokemon) {
            double threat = BossAICommonUtils.estimateIncomingDamageRatio(enemyPkmn, attacker);
            double lowHpBonus = 1.0 - ((double) enemyPkmn.getHealth() / enemyPkmn.getMaxHealth());
            double finalScore = threat * 0.8 + lowHpBonus * 0.2;

            if (finalScore > maxScore) {
                maxScore = finalScore;
                primaryTarget = enemyPkmn;
            }
        }

        return primaryTarget;
    }

    /**
     * Records one use of a buff or malus move. Calls during an active long lock are ignored, so
     * they neither count nor move the last-use turn. Example: uses on turns 3, 5 and 8 give a
     * count of 3 and lock the move until turn 28. The count is never decreased, so the first
     * recorded use after the lock ends brings it to 4 and starts a new lock at once.
     */
    public void recordBuffMalusUse(UUID battleId, String moveId, int currentTurn) {
        // Creates the per-battle maps first so the three get calls below never return null.
        buffMalusSkillUses.computeIfAbsent(battleId, k -> new ConcurrentHashMap<>());
        buffMalusSkillLastUseTurn.computeIfAbsent(battleId, k -> new ConcurrentHashMap<>());
        buffMalusSkillLongCoolDownEnd.computeIfAbsent(battleId, k -> new ConcurrentHashMap<>());

        Map<String, Integer> skillUses = buffMalusSkillUses.get(battleId);
        Map<String, Integer> skillLastUseTurn = buffMalusSkillLastUseTurn.get(battleId);
        Map<String, Integer> skillLongCoolDownEnd = buffMalusSkillLongCoolDownEnd.get(battleId);

        if (skillLongCoolDownEnd.containsKey(moveId) && currentTurn < skillLongCoolDownEnd.get(moveId)) {
            return;
        }

        int currentUses = skillUses.getOrDefault(moveId, 0) + 1;
        skillUses.put(moveId, currentUses);
        skillLastUseTurn.put(moveId, currentTurn);

        if (currentUses >= SINGLE_SKILL_MAX_USES) {
            int coolDownEndTurn = currentTurn + SINGLE_SKILL_LONG_COOL_DOWN;
            skillLongCoolDownEnd.put(moveId, coolDownEndTurn);
        }
    }

    /**
     * Drops all cooldown and usage state for the battle. Without this call, entries stay in the
     * maps for the life of this object.
     */
    public void resetBuffMalusUse(UUID battleId) {
        buffMalusSkillUses.remove(battleId);
        buffMalusSkillLastUseTurn.remove(battleId);
        buffMalusSkillLongCoolDownEnd.remove(battleId);
    }

    /**
     * When no suppression applies, the target may still come back null from resolveTargetPnx, and
     * the response is then built without one.
     */
    protected ShowdownActionResponse buildMoveActionResponse(ActiveBattlePokemon user, InBattleMove move, Targetable chosenTarget) {
        if (shouldSuppressExplicitTargeting(user, move)) {
            // The request already fixes the target: do not send an extra explicit pnx.
            return new MoveActionResponse(move.id, null, null);
        }
        return new MoveActionResponse(move.id, resolveTargetPnx(user, move, chosenTarget), null);
    }

    /**
     * Returns the list a move may explicitly target. Null means no explicit target should be
     * chosen: null input, a forced continuation, an unknown move, or a target kind the resolvers
     * treat as implicit. Boss asymmetric targeting replaces the move's own target list when it
     * applies to this user.
     */
    protected List<Targetable> resolveExplicitTargets(ActiveBattlePokemon user, InBattleMove move) {
        if (user == null || move == null) {
            return null;
        }

        if (shouldSuppressExplicitTargeting(user, move)) {
            return null;
        }

        Move moveObj = TypeChart.getMove(move);
        if (moveObj == null) {
            return null;
        }

        MoveTemplate template = moveObj.getTemplate();
        MoveTarget moveTarget = template != null ? template.getTarget() : null;
        if (isImplicitTargetType(moveTarget)) {
            return null;
        }

        if (moveTarget != null && BossAsymmetricTargeting.shouldUseBossTargeting(user)) {
            return BossAsymmetricTargeting.targetList(user, moveTarget);
        }

        return move.getTargets(user);
    }

    /**
     * Turns the chosen target into the pnx to send. It gives null whenever any check fails, so
     * callers fall back to an untargeted response. The chosen slot must be alive in both state and
     * request, and must appear in the legal explicit target list.
     */
    protected String resolveTargetPnx(ActiveBattlePokemon user, InBattleMove move, Targetable chosenTarget) {
        if (user == null || move == null) {
            return null;
        }

        if (shouldSuppressExplicitTargeting(user, move)) {
            return null;
        }

        Move moveObj = TypeChart.getMove(move);
        if (moveObj == null) {
            return null;
        }

        MoveTemplate template = moveObj.getTemplate();
        MoveTarget moveTarget = template != null ? template.getTarget() : null;
        if (isImplicitTargetType(moveTarget)) {
            return null;
        }

        if (!(chosenTarget instanceof ActiveBattlePokemon chosen)) {
            return null;
        }
        if (!isLegalAliveTarget(chosen)) {
            return null;
        }

        List<Targetable> rawTargets = resolveExplicitTargets(user, move);
        if (rawTargets == null || rawTargets.isEmpty()) {
            return null;
        }

        // Only active slots that pass the alive-and-requested check remain legal. Other Targetable
        // kinds are discarded.
        List<ActiveBattlePokemon> activeLegalTargets = rawTargets.stream()
                .filter(ActiveBattlePokemon.class::isInstance)
                .map(ActiveBattlePokemon.class::cast)
                .filter(this::isLegalAliveTarget)
                .collect(Collectors.toList());
        if (activeLegalTargets.isEmpty()) {
            return null;
        }

        boolean sameAsUser = sameTarget(chosen, user);
        // A self-pick when the user is the only legal target needs no explicit pnx.
        if (sameAsUser && activeLegalTargets.size() == 1) {
            return null;
        }

        // Membership uses sameTarget, so a different wrapper object for the same Pokémon still
        // matches.
        boolean legal = activeLegalTargets.stream().anyMatch(it -> sameTarget(it, chosen));
        if (!legal) {
            return null;
        }

        // Prefers the slot's pnx. The actor's showdown id is used only when the pnx is null or
        // blank.
        String actualPnx = chosen.getPNX();
        if (actualPnx != null && !actualPnx.isBlank()) {
            return actualPnx;
        }

        String actorShowdownId = chosen.getActorShowdownId();
        if (actorShowdownId != null && !actorShowdownId.isBlank()) {
            return actorShowdownId;
        }

        return null;
    }

    /**
     * Matches by identity first, then by Pokémon UUID, then by equal non-null pnx. Two null pnx
     * values do not match.
     */
    private boolean sameTarget(ActiveBattlePokemon a, ActiveBattlePokemon b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        BattlePokemon aBp = a.getBattlePokemon();
        BattlePokemon bBp = b.getBattlePokemon();
        if (aBp != null && bBp != null && aBp.getUuid() != null && aBp.getUuid().equals(bBp.getUuid())) {
            return true;
        }
        String aPnx = a.getPNX();
        String bPnx = b.getPNX();
        return aPnx != null && aPnx.equals(bPnx);
    }

    /**
     * Both target resolvers return null for these kinds, so no pnx is ever sent for them. A null
     * kind is not treated as implicit.
     */
    protected boolean isImplicitTargetType(MoveTarget moveTarget) {
        if (moveTarget == null) {
            return false;
        }
        return switch (moveTarget) {
            case self,
                    all,
                    allySide,
                    foeSide,
                    allyTeam,
                    allies,
                    allAdjacent,
                    allAdjacentFoes,
                    scripted,
                    randomNormal -> true;
            default -> false;
        };
    }

    protected boolean shouldSuppressExplicitTargeting(ActiveBattlePokemon user, InBattleMove move) {
        return isForcedContinuationRequestWithoutExplicitTarget(user, move);
    }

    /**
     * True when the request for the user's slot offers exactly one move, it is this move (ids
     * compared trimmed and lower-cased), and that offer has no target. Example: an offer of
     * "Outrage" with a null target against move id "outrage" gives true. Any lookup failure gives
     * false.
     */
    private boolean isForcedContinuationRequestWithoutExplicitTarget(ActiveBattlePokemon user, InBattleMove move) {
        if (user == null || move == null || move.id == null) {
            return false;
        }

        Object ownActiveRequest = getOwnActiveRequest(user);
        if (ownActiveRequest == null) {
            return false;
        }

        // The request objects are read by getter or field name, so a missing property gives null
        // instead of an error.
        List<?> moves = reflectListProperty(ownActiveRequest, "getMoves", "moves");
        if (moves == null || moves.size() != 1) {
            return false;
        }

        Object requestMove = moves.get(0);
        if (requestMove == null) {
            return false;
        }

        String requestMoveId = normalizeMoveId(asString(reflectProperty(requestMove, "getId", "id")));
        String currentMoveId = normalizeMoveId(move.id);
        if (requestMoveId == null || currentMoveId == null || !requestMoveId.equals(currentMoveId)) {
            return false;
        }

        String requestTarget = asString(reflectProperty(requestMove, "getTarget", "target"));
        return requestTarget == null || requestTarget.isBlank();
    }

    /**
     * Finds the entry in the request's active list that belongs to the user's slot, using the lane
     * letter in its pnx. When the lane cannot be resolved, the only entry is used if there is just
     * one. Otherwise the result is null.
     */
    private Object getOwnActiveRequest(ActiveBattlePokemon user) {
        if (user == null || user.getActor() == null) {
            return null;
        }

        Object request;
        try {
            // Any exception from reading the request is treated as having no request.
            request = user.getActor().getRequest();
        } catch (Exception ignored) {
            return null;
        }
        if (request == null) {
            return null;
        }

        List<?> activeList = reflectListProperty(request, "getActive", "active");
        if (activeList == null || activeList.isEmpty()) {
            return null;
        }

        int laneIndex = resolveLaneIndex(user);
        if (laneIndex >= 0 && laneIndex < activeList.size()) {
            return activeList.get(laneIndex);
        }

        if (activeList.size() == 1) {
            return activeList.get(0);
        }

        return null;
    }

    // The third pnx character is the lane letter: 'a' -> 0, 'b' -> 1, ...
    private int resolveLaneIndex(ActiveBattlePokemon user) {
        // Gives -1 for a null user, a pnx shorter than three characters, or a non-letter third
        // character. Example: "p2b" resolves to 1.
        if (user == null) {
            return -1;
        }

        String pnx = user.getPNX();
        if (pnx != null && pnx.length() >= 3) {
            char c = Character.toLowerCase(pnx.charAt(2));
            if (c >= 'a' && c <= 'z') {
                return c - 'a';
            }
        }

        return -1;
    }

    /**
     * A value that is not a List, including null, comes back as null.
     */
    private List<?> reflectListProperty(Object instance, String getterName, String fieldName) {
        Object value = reflectProperty(instance, getterName, fieldName);
        if (value instanceof List<?> list) {
            return list;
        }
        return null;
    }

    /**
     * Tries a no-argument getter first, then a field with the given name, walking superclasses for
     * both. A getter that exists and returns null ends the lookup with null. Only a failing or
     * missing getter falls through to the field.
     */
    private Object reflectProperty(Object instance, String getterName, String fieldName) {
        if (instance == null) {
            return null;
        }

        try {
            Method method = findNoArgMethod(instance.getClass(), getterName);
            if (method != null) {
                method.setAccessible(true);
                return method.invoke(instance);
            }
        } catch (Exception ignored) {
        }

        try {
            Field field = findField(instance.getClass(), fieldName);
            if (field == null) {
                return null;
            }
            field.setAccessible(true);
            return field.get(instance);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Searches declared methods up the superclass chain, which also finds non-public getters. The
     * final public lookup also covers methods inherited from interfaces, which that walk does not
     * visit.
     */
    private Method findNoArgMethod(Class<?> type, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 0) {
                    return method;
                }
            }
        }
        try {
            return type.getMethod(name);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Climbs the superclass chain until a class declares the field, and gives null when none does.
     */
    private Field findField(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Keeps null distinct from the text "null" so the blank-target test treats an absent value as
     * empty.
     */
    private String asString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Blank ids become null so two empty ids never count as equal.
     */
    private String normalizeMoveId(String raw) {
        if (raw == null) {
            return null;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        return normalized.isEmpty() ? null : normalized;
    }

    public double evalMoveSmart(BattlePokemon from, BattlePokemon to, InBattleMove move, UUID battleId, int currentTurn, Map<UUID, Deque<String>> moveHistory) {
        String moveId = move.getId();
        if (from == null || move == null) return 0;
        
        Move moveObj = TypeChart.getMove(move);
        if (moveObj == null) return 0;

        // The category chosen here selects the gates below and the evaluator used for the base
        // score.
        MoveType mt = MoveType.of(moveObj);

        // In single mode, a self-targeting move with no target is scored against the user itself,
        // so the self-only checks for heal, cure and buff can pass.
        if (isSingleMode() && to == null && BossAICommonUtils.isSingleSelfTargetMove(mt, moveId)) {
            to = from;
        }
        
        if (to != null && isSingleMode()) {
            if (BossAICommonUtils.isTeammateSingleMode(from, to)) {
                return 0;
            }
        }

        // Outside single mode, a target on the user's own side is allowed only for heal, cure and
        // buff moves. Sides are compared by reference.
        if (to != null && !isSingleMode()) {
            BattleSide fromSide = from.getActor().getSide();
            BattleSide toSide = to.getActor().getSide();
            boolean isAlly = (fromSide == toSide);

            if (isAlly) {
                boolean allowed = switch (mt) {
                    case HEAL, CURE, BUFF -> true;
                    default -> false;
                };
                if (!allowed) {
                    return 0;
                }
            }
        }

        BattlePokemon evalTarget = to != null ? to : from;
        // The move-specific factor is both a gate and the multiplier on the base score. It is
        // measured against the user when there is no target.
        double moveSpecificFactor = Math.max(0.0, MoveType.eval(from, evalTarget, moveId));
        if (moveSpecificFactor <= 0.0) {
            return 0;
        }

        boolean isScoreHalved = false;
        boolean isSkillForbidden = false;
        
        // Cooldown rules for buffs and maluses: a locked move scores 0; a move used exactly one
        // turn ago scores 0; a move used two turns ago is halved; three or more recorded uses also
        // halve the score. Example: last use on turn 7 gives 0 on turn 8, half on turn 9 and no
        // penalty on turn 10.
        if (mt == MoveType.BUFF || mt == MoveType.MALUS) {
            buffMalusSkillLongCoolDownEnd.computeIfAbsent(battleId, k -> new ConcurrentHashMap<>());
            buffMalusSkillUses.computeIfAbsent(battleId, k -> new ConcurrentHashMap<>());
            buffMalusSkillLastUseTurn.computeIfAbsent(battleId, k -> new ConcurrentHashMap<>());
            
            Map<String, Integer> skillLongCoolDownEnd = buffMalusSkillLongCoolDownEnd.get(battleId);
            Map<String, Integer> skillUses = buffMalusSkillUses.get(battleId);
            Map<String, Integer> skillLastUseTurn = buffMalusSkillLastUseTurn.get(battleId);

            if (skillLongCoolDownEnd.containsKey(moveId) && currentTurn < skillLongCoolDownEnd.get(moveId)) {
                isSkillForbidden = true;
            } else {
                int currentUses = skillUses.getOrDefault(moveId, 0);
                Integer lastUseTurn = skillLastUseTurn.get(moveId);

                if (lastUseTurn != null) {
                    int turnDiff = currentTurn - lastUseTurn;
                    if (turnDiff == SINGLE_SKILL_SHORT_COOL_DOWN) {
                        isSkillForbidden = true;
                    } else if (turnDiff == 2) {
                        isScoreHalved = true;
                    }
                }

                if (currentUses >= SINGLE_SKILL_MAX_USES) {
                    isScoreHalved = true;
                }
            }
        }
        
        if (isSkillForbidden) {
            return 0;
        }

        boolean isAreaDamageMove = false;
        MoveTemplate template = moveObj.getTemplate();
        MoveTarget moveTarget = template != null ? template.getTarget() : null;

        Set<MoveTarget> areaTargets = new HashSet<>();
        areaTargets.add(MoveTarget.allAdjacent);
        areaTargets.add(MoveTarget.allAdjacentFoes);
        areaTargets.add(MoveTarget.foeSide);
        areaTargets.add(MoveTarget.all);

        // Spread moves with no target borrow the primary enemy so damage and effectiveness can
        // still be estimated. This also keeps them out of the no-target branch below.
        if (moveTarget != null && areaTargets.contains(moveTarget)) {
            isAreaDamageMove = true;
            if (to == null) {
                to = getPrimaryEnemyTarget(from);
            }
        }

        double fromHpRatio = (double) from.getHealth() / from.getMaxHealth();
        boolean fromHasMajorStatus = BattleEffects.Pokemon.Status.any(from);
        boolean toHasMajorStatus = to != null && BattleEffects.Pokemon.Status.any(to);

        // Uses the same stage-room measure as evaluateBuffMove, so a buff with no room left is
        // rejected before any bonus is added.
        if (mt == MoveType.BUFF && isBuffMoveAtCap(from, to, moveId)) {
            return 0;
        }
        // Maluses need a target, and they are rejected when every stat they lower has no room
        // left.
        if (mt == MoveType.MALUS && (to == null || isMalusMoveAtFloor(to, from, moveId))) {
            return 0;
        }
        
        // A major-status move gains nothing against a target that already carries a major status.
        if (mt == MoveType.STATUS && to != null && BossAICommonUtils.isMajorStatusMove(moveId)) {
            String desired = BossAICommonUtils.getDesiredMajorStatusId(moveId);
            String current = BossAICommonUtils.getMajorStatusId(to);
            if (desired != null && current != null) {
                return 0;
            }
        }

        if (mt == MoveType.HEAL) {
            // Rest may bypass the heal threshold when the user has a major status and is below 75%
            // HP. evaluateHealMove repeats this rule.
            boolean allowRestDueToStatus = "rest".equals(moveId) && fromHasMajorStatus && fromHpRatio < 0.75;
            if (fromHpRatio >= getHealThreshold() && !allowRestDueToStatus) {
                return 0;
            }
        }

        // Moves with no target and no area effect get a fixed base times the factor, clamped to
        // 0–1. Example: outside single mode, a buff with factor 0.8 scores 0.6·0.8 = 0.48. In
        // single mode, heal, cure and buff score 0 here.
        if (to == null && !isAreaDamageMove) {
            double noTargetBase = switch (mt) {
                case HEAL, CURE, BUFF -> isSingleMode() ? 0 : 0.6;
                case STATUS -> BossAICommonUtils.isSelfStatusMove(moveId) ? 0.35 : 0.0;
                default -> 0.3;
            };
            return Math.max(0, Math.min(1, noTargetBase * moveSpecificFactor));
        }

        ElementalType moveType = moveObj.getType();
        // Neutral effectiveness is assumed when there is still no target.
        double typeEffectiveness = to != null ? TypeChart.getEffectiveness(moveType, to) : 1.0;
        double diversityBonus = getSkillDiversityBonus(moveId, battleId, moveHistory);

        double seBonus = 0.0;
        if (mt == MoveType.DAMAGE && typeEffectiveness >= 2.0) {
            seBonus = getSuperEffectiveBonus();
        }

        double baseScore = switch (mt) {
            case HEAL -> evaluateHealMove(from, to, fromHpRatio, fromHasMajorStatus, move, battleId);
            case CURE -> evaluateCureMove(from, to);
            case BUFF -> evaluateBuffMove(from, to, fromHpRatio, move);
            case DAMAGE -> evaluateDamageMove(from, to, move, typeEffectiveness);
            case STATUS -> evaluateStatusMove(from, to, move, toHasMajorStatus);
            case MALUS -> evaluateMalusMove(from, to, move);
            // Categories without an evaluator get a small random score below 0.15.
            default -> BossAICommonConstants.RNG.nextDouble() * 0.15;
        };

        // Rejecting here means diversity, super-effective and single-mode bonuses cannot revive a
        // move its evaluator scored at 0.
        if (baseScore <= 0.0) return 0;

        // Example: base 0.6 with factor 0.9 gives 0.54. Adding diversity 0.05, super-effective 0.1
        // and the single-mode 0.1 gives 0.79, and a halved move ends at 0.395.
        double finalScore = baseScore * moveSpecificFactor;
        finalScore += diversityBonus;
        finalScore += seBonus;

        if (isSingleMode()) {
            finalScore += 0.1;
        }

        if (typeEffectiveness <= 0.0 && mt == MoveType.DAMAGE) {
            finalScore = 0.0;
        }

        if (isScoreHalved && finalScore > 0.0) {
            finalScore *= 0.5;
        }

        // The final score is always clamped to the range 0–1.
        return Math.max(0.0, Math.min(1.0, finalScore));
    }

    /**
     * Scores a damage move by expected damage relative to the target's current HP, capped at 1.25,
     * plus bonuses. Example in single mode: 120 expected damage into 100 HP gives ratio 1.2. This
     * contributes 0.72, plus 0.32 if it meets the one-shot threshold, plus 0.22 at 2x
     * effectiveness, so the score clamps to 1.
     */
    public double evaluateDamageMove(BattlePokemon from, BattlePokemon to, InBattleMove move, double typeEffectiveness) {
        if (to == null || BossAICommonUtils.isTeammate(from, to) || typeEffectiveness <= 0.0) {
            return 0.0;
        }

        double damage = PokeMath.expectedDamage(from, to, move);
        double targetHpRatio = (double) to.getHealth() / to.getMaxHealth();
        // Dividing by at least 1 avoids a division by zero when HP reads 0.
        double damageRatio = Math.min(1.25, damage / Math.max(1, to.getHealth()));
        double atkSpAValue = BossAICommonUtils.getAtkSpAValue(from, move);

        double oneShotBonus = damageRatio >= getOneShotThreshold() ? (isSingleMode() ? 0.32 : 0.24) : 0.0;
        double finishBonus = targetHpRatio <= 0.25 ? 0.2 : 0.0;

        double typeBonus = 0.0;
        // Effectiveness bands: 4x adds 0.30, 2x adds 0.22, and resisted hits at 0.5x or less
        // subtract 0.20.
        if (typeEffectiveness >= 4.0) {
            typeBonus = 0.30;
        } else if (typeEffectiveness >= 2.0) {
            typeBonus = 0.22;
        } else if (typeEffectiveness <= 0.5) {
            typeBonus = -0.20;
        }

        double score = damageRatio * 0.60 + atkSpAValue * 0.08 + oneShotBonus + finishBonus + typeBonus + getMoveBias() * 0.05;
        return Math.max(0.0, Math.min(1.0, score));
    }

    /**
     * Scores a heal move by urgency and by whether it lifts the user out of likely knockout range.
     * Example: at 40% HP, healing 50% reaches 90%, which beats an incoming ratio of 0.6 plus 0.05,
     * so the bonus is +0.20. The total is 0.6·0.52 + 0.6·0.20 + 0.20 = 0.632.
     */
    public double evaluateHealMove(BattlePokemon from, BattlePokemon to, double fromHpRatio, boolean fromHasStatus, InBattleMove move, UUID battleId) {
        boolean allowRestDueToStatus = "rest".equals(move.getId()) && fromHasStatus && fromHpRatio < 0.75;
        if (fromHpRatio >= getHealThreshold() && !allowRestDueToStatus) {
            return 0.0;
        }

        // In single mode the target must be the user itself. Otherwise the target must pass the
        // shared teammate check.
        if (isSingleMode()) {
            if (to == null || !from.getUuid().equals(to.getUuid())) {
                return 0.0;
            }
        } else if (to == null || !BossAICommonUtils.isTeammate(from, to)) {
            return 0.0;
        }

        BattlePokemon enemy = getPrimaryEnemyTarget(from);
        // With no enemy found, an incoming damage ratio of 0.45 is assumed.
        double incomingRatio = enemy != null ? BossAICommonUtils.estimateIncomingDamageRatio(enemy, from) : 0.45;
        double healFraction = BossAICommonUtils.estimateHealFraction(move.getId(), fromHpRatio);
        double postHealHpRatio = Math.min(1.0, fromHpRatio + healFraction);
        boolean escapesLikelyKO = postHealHpRatio > (incomingRatio + 0.05);

        double urgency = 1.0 - fromHpRatio;
        double statusBonus = ("rest".equals(move.getId()) && fromHasStatus) ? 0.2 : 0.0;
        double delayedPenalty = BossAICommonUtils.isDelayedHeal(move.getId()) ? 0.12 : 0.0;
        double escapeBonus = escapesLikelyKO ? 0.20 : -0.15;
        double finishPenalty = 0.0;

        // Healing is discouraged when the enemy is at 25% HP or below, since it could be finished
        // instead.
        if (enemy != null && ((double) enemy.getHealth() / enemy.getMaxHealth()) <= 0.25) {
            finishPenalty = 0.22;
        }

        // Rest scores 0 while a persistent damage effect is on the user.
        if ("rest".equals(move.getId()) && BossAICommonUtils.hasPersistentDamageEffect(from)) {
            return 0.0;
        }

        double score = urgency * 0.52
                + Math.min(1.0, incomingRatio) * 0.20
                + statusBonus
                + escapeBonus
                - delayedPenalty
                - finishPenalty;

        return Math.max(0.0, Math.min(1.0, score));
    }

    /**
     * Rates curing the target's major status by severity, scaled by the status bias. Example:
     * "tox" with a bias of 1.0 gives 0.95. Status ids not listed score 0.55, and no status scores
     * 0.
     */
    public double evaluateCureMove(BattlePokemon from, BattlePokemon to) {
        if (isSingleMode()) {
            if (to == null || !from.getUuid().equals(to.getUuid())) {
                return 0.0;
            }
        } else if (to == null || !BossAICommonUtils.isTeammate(from, to)) {
            return 0.0;
        }

        String majorStatus = BossAICommonUtils.getMajorStatusId(to);
        if (majorStatus == null) {
            return 0.0;
        }

        double severity = switch (majorStatus) {
            case "tox", "slp", "frz" -> 0.95;
            case "brn", "par" -> 0.75;
            case "psn" -> 0.65;
            default -> 0.55;
        };

        return Math.max(0.0, Math.min(1.0, severity * getStatusMoveBias()));
    }

    /**
     * Scores a buff by the remaining stage room, weighted by the user's HP band, with penalties
     * when the enemy is nearly finished or the threat is high. Example: room 0.5 at 80% HP against
     * a healthy enemy with threat 0.5 gives 0.36 + 0.18 = 0.54.
     */
    public double evaluateBuffMove(BattlePokemon from, BattlePokemon to, double fromHpRatio, InBattleMove move) {
        if (isSingleMode()) {
            if (to == null || !from.getUuid().equals(to.getUuid())) {
                return 0.0;
            }
        } else if (to == null || !BossAICommonUtils.isTeammate(from, to)) {
            return 0.0;
        }

        BattlePokemon enemy = getPrimaryEnemyTarget(from);
        double room = getRemainingBuffValue(from, enemy, move.getId());
        if (room <= 0.0) {
            return 0.0;
        }

        double threat = enemy != null ? BossAICommonUtils.estimateIncomingDamageRatio(enemy, from) : 0.5;
        double enemyHpRatio = enemy != null ? (double) enemy.getHealth() / enemy.getMaxHealth() : 1.0;

        // HP bands: above 75% gives 1.0, above 55% gives 0.82, above 40% gives 0.48, and anything
        // lower gives 0.18.
        double hpWeight = fromHpRatio > 0.75 ? 1.0 : (fromHpRatio > 0.55 ? 0.82 : (fromHpRatio > 0.40 ? 0.48 : 0.18));
        double finishPenalty = enemyHpRatio <= 0.25 ? 0.20 : 0.0;
        double threatPenalty = threat >= 1.0 ? 0.18 : (threat >= 0.75 ? 0.08 : 0.0);

        double score = room * 0.72 + hpWeight * 0.18 - finishPenalty - threatPenalty;
        return Math.max(0.0, Math.min(1.0, score));
    }

    /**
     * Scores a stat-lowering move against a non-teammate from the remaining room, relevance to the
     * fight, and the target's threat capped at 1. The score drops by 0.15 when the target is at
     * 25% HP or below.
     */
    public double evaluateMalusMove(BattlePokemon from, BattlePokemon to, InBattleMove move) {
        if (to == null || BossAICommonUtils.isTeammate(from, to)) {
            return 0.0;
        }

        double room = getRemainingMalusValue(to, from, move.getId());
        if (room <= 0.0) {
            return 0.0;
        }

        TargetType targetType = BossAICommonUtils.getTargetType(to, isSingleMode());
        double relevance = BossAICommonUtils.getMalusRelevance(move.getId(), from, to, targetType);
        double threat = BossAICommonUtils.estimateIncomingDamageRatio(to, from);
        double targetHpRatio = (double) to.getHealth() / to.getMaxHealth();
        double finishPenalty = targetHpRatio <= 0.25 ? 0.15 : 0.0;

        double score = room * 0.52 + relevance * 0.22 + Math.min(1.0, threat) * 0.16 - finishPenalty;
        return Math.max(0.0, Math.min(1.0, score));
    }

    /**
     * Self-status moves are scored only on the user. Protect-like moves favor high threat and low
     * HP, Substitute favors threat and more than half HP, and others get 0.28 plus a threat share.
     * Moves aimed at foes first need the type and status-immunity checks to pass.
     */
    public double evaluateStatusMove(BattlePokemon from, BattlePokemon to, InBattleMove move, boolean toHasMajorStatus) {
        String moveId = move.getId();

        if (BossAICommonUtils.isSelfStatusMove(moveId)) {
            if (to != null && !from.getUuid().equals(to.getUuid())) {
                return 0.0;
            }

            BattlePokemon enemy = getPrimaryEnemyTarget(from);
            double threat = enemy != null ? BossAICommonUtils.estimateIncomingDamageRatio(enemy, from) : 0.5;
            double selfHpRatio = (double) from.getHealth() / from.getMaxHealth();

            double score;
            if (BossAICommonUtils.isProtectLike(moveId)) {
                score = threat * 0.48 + (1.0 - selfHpRatio) * 0.32;
            } else if ("substitute".equals(moveId)) {
                score = threat * 0.28 + (selfHpRatio > 0.5 ? 0.18 : 0.0);
            } else {
                score = 0.28 + threat * 0.18;
            }
            return Math.max(0.0, Math.min(1.0, score));
        }

        if (to == null || BossAICommonUtils.isTeammate(from, to)) {
            return 0.0;
        }

        Move moveObj = TypeChart.getMove(move);
        double effectiveness = TypeChart.getEffectiveness(moveObj.getType(), to);
        if (effectiveness <= 0.0 || BossAICommonUtils.isStatusImmune(to, move.getId(), isSingleMode())) {
            return 0.0;
        }

        String desiredMajorStatus = BossAICommonUtils.getDesiredMajorStatusId(moveId);
        String currentMajorStatus = BossAICommonUtils.getMajorStatusId(to);

        // Major-status infliction: utility 0.8 gives 0.25 + 0.8·0.55 = 0.69. A target at 25% HP or
        // below loses 0.20 utility first.
        if (desiredMajorStatus != null) {
            if (currentMajorStatus != null) {
                return 0.0;
            }

            TargetType targetType = BossAICommonUtils.getTargetType(to, isSingleMode());
            double targetHpRatio = (double) to.getHealth() / to.getMaxHealth();
            double utility = BossAICommonUtils.getMajorStatusUtility(desiredMajorStatus, from, to, targetType);

            if (targetHpRatio <= 0.25) {
                utility -= 0.20;
            }

            return Math.max(0.0, Math.min(1.0, 0.25 + utility * 0.55));
        }

        // Taunt and Yawn score 0 when that effect is already on the target.
        if ("taunt".equals(moveId) && BattleEffects.Pokemon.Volatile.taunt(to)) {
            return 0.0;
        }

        if ("yawn".equals(moveId) && BattleEffects.Pokemon.Volatile.yawn(to)) {
            return 0.0;
        }

        // Other status moves start at 0.30. They get 0.10 more when the target has no volatile
        // effect.
        double score = 0.30;
        if (!BattleEffects.Pokemon.Volatile.any(to)) {
            score += 0.10;
        }

        return Math.max(0.0, Math.min(1.0, score * getStatusMoveBias()));
    }

    public double getSkillDiversityBonus(String moveId, UUID battleId, Map<UUID, Deque<String>> moveHistory) {
        return BossAICommonUtils.getSkillDiversityBonus(
                moveId,
                battleId,
                moveHistory,
                getSkillDiversityWeight(),
                isSingleMode() ? 0.15 : 0.1
        );
    }

    /**
     * A buff is at its cap when getRemainingBuffValue finds no room, which is 0 or less.
     */
    private boolean isBuffMoveAtCap(BattlePokemon self, BattlePokemon enemy, String moveId) {
        return getRemainingBuffValue(self, enemy, moveId) <= 0.0;
    }

    /**
     * A malus is at its floor when getRemainingMalusValue finds no room, which is 0 or less.
     */
    private boolean isMalusMoveAtFloor(BattlePokemon target, BattlePokemon self, String moveId) {
        return getRemainingMalusValue(target, self, moveId) <= 0.0;
    }

    /**
     * Averages room left over the boosted stats, where room is (6 − stage)/6. Stats already at +6
     * add 0 but still count in the divisor. Example: Dragon Dance with Attack at 0 and Speed at +6
     * gives (1 + 0)/2 = 0.5. Unknown boost sets use 1 minus the positive average stage.
     */
    private double getRemainingBuffValue(BattlePokemon self, BattlePokemon enemy, String moveId) {
        List<String> stats = BossAICommonUtils.getBoostedStats(moveId);
        if (stats.isEmpty()) {
            double avg = BattleEffects.Pokemon.Boost.avg(self);
            return Math.max(0.0, 1.0 - Math.max(0.0, avg));
        }

        double total = 0.0;
        for (String stat : stats) {
            int stage = getStage(self, stat);
            if (stage >= 6) {
                continue;
            }

            double room = (6 - stage) / 6.0;
            if ("spe".equals(stat) && enemy != null) {
                int selfSpeed = BossAICommonUtils.getEffectiveStat(self, Stats.SPEED);
                int enemySpeed = BossAICommonUtils.getEffectiveStat(enemy, Stats.SPEED);
                // Extra Speed is worth 35% as much when the user is already more than 5% faster
                // than the enemy.
                if (selfSpeed > enemySpeed * 1.05) {
                    room *= 0.35;
                }
            }

            // Extra Attack or Special Attack is worth 45% as much when the outgoing pressure
            // estimate is already 0.95 or more.
            if (("atk".equals(stat) || "spa".equals(stat)) && enemy != null) {
                double pressure = BossAICommonUtils.estimateOutgoingPressure(self, enemy, stat);
                if (pressure >= 0.95) {
                    room *= 0.45;
                }
            }

            total += room;
        }

        return total / stats.size();
    }

    /**
     * Averages room left over the lowered stats, where room is (stage + 6)/6. Stage 0 gives 1.0
     * and stage −3 gives 0.5. Stats at −6 add 0 but still count in the divisor. Unknown stat sets
     * get a flat 0.5.
     */
    private double getRemainingMalusValue(BattlePokemon target, BattlePokemon self, String moveId) {
        List<String> stats = BossAICommonUtils.getLoweredStats(moveId);
        if (stats.isEmpty()) {
            return 0.5;
        }

        double total = 0.0;
        for (String stat : stats) {
            int stage = getStage(target, stat);
            if (stage <= -6) {
                continue;
            }

            double room = (stage + 6) / 6.0;
            if ("spe".equals(stat) && self != null) {
                int selfSpeed = BossAICommonUtils.getEffectiveStat(self, Stats.SPEED);
                int targetSpeed = BossAICommonUtils.getEffectiveStat(target, Stats.SPEED);
                // Lowering Speed is worth 35% as much when the target is already below 80% of the
                // user's speed.
                if (targetSpeed < selfSpeed * 0.8) {
                    room *= 0.35;
                }
            }

            total += room;
        }

        return total / stats.size();
    }

    /**
     * Stat ids without a case here, for example accuracy, read as stage 0, so they count as full
     * room.
     */
    private int getStage(BattlePokemon pkmn, String statId) {
        return switch (statId) {
            case "atk" -> BattleEffects.Pokemon.Boost.atkStage(pkmn);
            case "def" -> BattleEffects.Pokemon.Boost.defStage(pkmn);
            case "spa" -> BattleEffects.Pokemon.Boost.spaStage(pkmn);
            case "spd" -> BattleEffects.Pokemon.Boost.spdStage(pkmn);
            case "spe" -> BattleEffects.Pokemon.Boost.speStage(pkmn);
            case "evasion" -> BattleEffects.Pokemon.Boost.evasionStage(pkmn);
            default -> 0;
        };
    }
}
