/*
 * Chooses a move and target for a boss Pokémon on each turn of a Cobblemon battle. choose first
 * drops rest from the moveset when the boss is at full health with no status. It then builds move
 * and target pairs through buildSafeCandidates, which calls addFallbackCandidates for moves that
 * gave no usable explicit target. Pairs that cannot affect their target are dropped, and the rest
 * are scored with evalMoveSmart and handed to ResponseBuilder, which returns the action. The
 * chosen move id goes into a per-battle history capped at ten entries, and that history is passed
 * back into evalMoveSmart on later turns; buff and malus moves are also recorded with the turn.
 * Any exception during selection yields a pass.
 */
package com.belnerel.battle.ai;

import com.belnerel.battle.ai.utils.BattleEffects;
import com.belnerel.battle.ai.utils.BossAICommonConstants;
import com.belnerel.battle.ai.utils.BossAICommonUtils;
import com.belnerel.battle.ai.utils.BossAIEvaluationBase;
import com.belnerel.battle.ai.utils.MoveType;
import com.belnerel.battle.ai.utils.ResponseBuilder;
import com.belnerel.battle.ai.utils.TypeChart;
import com.belnerel.data.PokemonBossDefinition;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Joins Cobblemon's BattleAI entry point to the scoring in BossAIEvaluationBase; one instance
 * keeps move history for every battle id it is called with.
 */
public class BossBattleAI extends BossAIEvaluationBase implements BattleAI {

    /**
     * Tuning values returned unchanged by the overriding getters at the end of the class.
     */
    private final double moveBias = 0.90;
    private final double statusMoveBias = 0.70;
    /**
     * Upper bound of the random margin drawn on every call to choose; unlike the other tuning
     * values, no getter exposes it.
     */
    private final double maxSelectMargin = 0.10;
    private final double healThreshold = 0.40;
    private final double oneShotThreshold = 0.90;
    private final double skillDiversityWeight = 0.15;
    private final double superEffectiveBonus = 0.30;

    /**
     * Per battle id, the most recent chosen move ids with the oldest first, trimmed to ten in
     * choose.
     */
    private final Map<UUID, Deque<String>> moveHistory = new HashMap<>();
    private final BattlePokemon bossBattlePokemon;
    private final PokemonBossDefinition.RandomBossConfig selectedConfig;

    public BossBattleAI(BattlePokemon bossBattlePokemon, PokemonBossDefinition.RandomBossConfig selectedConfig) {
        this.bossBattlePokemon = bossBattlePokemon;
        this.selectedConfig = selectedConfig;
    }

    @Override
    public ShowdownActionResponse choose(ActiveBattlePokemon pkmn, PokemonBattle battle, BattleSide aiSide, ShowdownMoveset moveset, boolean forceSwitch) {
        try {
            // A missing or fainted active Pokémon passes instead of moving.
            if (pkmn == null || pkmn.getBattlePokemon() == null || !pkmn.isAlive()) {
                return PassActionResponse.INSTANCE;
            }

            BattlePokemon currentBattlePkmn = pkmn.getBattlePokemon();
            // With no battle a fresh random id is used, so that call's history goes into a new
            // deque shared with no other call.
            UUID battleId = (battle != null) ? battle.getBattleId() : UUID.randomUUID();
            moveHistory.putIfAbsent(battleId, new ArrayDeque<>());
            // Turn 1 is assumed when there is no battle to ask.
            int currentTurn = (battle != null) ? battle.getTurn() : 1;

            // 若没有真实存活的敌人，直接返回 Pass。
            if (!hasActuallyAliveOpponents(currentBattlePkmn)) {
                return PassActionResponse.INSTANCE;
            }

            // 血量满且没有状态异常时，从当前可用招式中剔除 rest。
            double hpRatio = (double) currentBattlePkmn.getHealth() / currentBattlePkmn.getMaxHealth();
            boolean hasStatus = BattleEffects.Pokemon.Status.any(currentBattlePkmn);
            if (moveset != null && moveset.moves != null && hpRatio >= 0.999D && !hasStatus) {
                moveset.moves = moveset.moves.stream()
                        .filter(mv -> mv != null)
                        .filter(mv -> !"rest".equals(mv.id))
                        .collect(Collectors.toList());
            }

            ResponseBuilder builder = ResponseBuilder.create(pkmn, moveset, forceSwitch);
            // The margin is a fresh random value below maxSelectMargin on each call, so the
            // tolerance used by the builder varies from turn to turn.
            ResponseBuilder configuredBuilder = builder.margin(BossAICommonConstants.RNG.nextDouble(maxSelectMargin)).random(BossAICommonConstants.RNG);

            // 通过 suggestMoves 直接提供已验证的“招式+目标”对。
            configuredBuilder.suggestMoves((ignored) -> {
                // The candidate list is rebuilt from the already filtered moveset whenever the
                // builder asks for suggestions.
                List<ResponseBuilder.Pair<InBattleMove, Targetable>> candidateList = buildSafeCandidates(pkmn, currentBattlePkmn, moveset);
                if (candidateList.isEmpty()) {
                    return Stream.empty();
                }

                // 优先保留对目标有效的招式；变化类招式不受属性免疫限制。
                List<ResponseBuilder.Pair<InBattleMove, Targetable>> preferredCandidates = candidateList.stream()
                    .filter(pair -> {
                        Targetable rawTarget = pair.getSecond();
                        // A pair whose target is not a Pokémon, including a null target for spread
                        // or field moves, always passes this filter.
                        if (!(rawTarget instanceof ActiveBattlePokemon target)) {
                            return true;
                        }
                        BattlePokemon targetPkmn = target.getBattlePokemon();
                        if (targetPkmn == null || !isLegalAliveTarget(target)) {
                            return false;
                        }
                        InBattleMove move = pair.getFirst();
                        Move moveObj = TypeChart.getMove(move);
                        // A move that cannot be resolved has no type to check, so it is kept.
                        if (moveObj == null) return true;
                        MoveType moveType = MoveType.of(moveObj);
                        // A single-target self move aimed at the boss skips the type check
                        // entirely.
                        if (targetPkmn.getUuid().equals(currentBattlePkmn.getUuid())
                                && BossAICommonUtils.isSingleSelfTargetMove(moveType, move.id)) {
                            return true;
                        }
                        // Only an immunity (effectiveness 0.0) removes a damaging move; a Normal
                        // move into a Ghost type scores 0 and is dropped, while status, heal,
                        // cure, buff and malus moves stay in regardless.
                        double effectiveness = TypeChart.getEffectiveness(moveObj.getType(), targetPkmn);
                        return effectiveness > 0.0D
                                || moveType == MoveType.STATUS
                                || moveType == MoveType.HEAL
                                || moveType == MoveType.CURE
                                || moveType == MoveType.BUFF
                                || moveType == MoveType.MALUS;
                    })
                    .collect(Collectors.toList());

                // If every candidate was filtered out, immune attacks are allowed back in rather
                // than offering nothing, but Pokémon targets must still be legal and alive.
                List<ResponseBuilder.Pair<InBattleMove, Targetable>> finalCandidates =
                        preferredCandidates.isEmpty() ? candidateList.stream().filter(pair -> {
                            Targetable target = pair.getSecond();
                            return target == null || !(target instanceof ActiveBattlePokemon) || isLegalAliveTarget((ActiveBattlePokemon) target);
                        }).collect(Collectors.toList()) : preferredCandidates;

                if (finalCandidates.isEmpty()) {
                    return Stream.empty();
                }

                // Each pair becomes a weighted choice whose weight is its evalMoveSmart score,
                // labelled with the move, target name and score to three decimals, and the list is
                // sorted with the highest score first.
                List<ResponseBuilder.Choice<ShowdownActionResponse>> rankedChoices = finalCandidates.stream()
                        .map(pair -> {
                            BattlePokemon targetPkmn = pair.getSecond() instanceof ActiveBattlePokemon ? ((ActiveBattlePokemon) pair.getSecond()).getBattlePokemon() : null;
                            InBattleMove move = pair.getFirst();
                            double score = evalMoveSmart(currentBattlePkmn, targetPkmn, move, battleId, currentTurn, moveHistory);
                            ShowdownActionResponse actionResponse = buildMoveActionResponse(pkmn, move, pair.getSecond());
                            return new ResponseBuilder.Choice<>("BOSS MOVE " + move.id + " -> " + (targetPkmn != null ? targetPkmn.getName().getString() : "<no_target>") + " (Score: " + String.format("%.3f", score) + ")", actionResponse, score);
                        })
                        .sorted(Comparator.comparingDouble(c -> ((ResponseBuilder.Choice<ShowdownActionResponse>) c).getWeight()).reversed())
                        .collect(Collectors.toList());

                return rankedChoices.isEmpty() ? Stream.empty() : rankedChoices.stream();
            });

            // The builder picks from the suggested choices using the margin and random source set
            // above.
            ShowdownActionResponse response = configuredBuilder.response();
            // Only move responses are recorded; passes and switches leave the history unchanged.
            if (response instanceof MoveActionResponse && moveset != null && moveset.moves != null) {
                String moveId = ((MoveActionResponse) response).getMoveName();
                // Appending an eleventh id removes the oldest, so the deque never holds more than
                // ten after this step.
                Deque<String> history = moveHistory.computeIfAbsent(battleId, k -> new ArrayDeque<>());
                history.addLast(moveId);
                while (history.size() > 10) history.removeFirst();

                // The first moveset entry with the chosen id is looked up; if none matches, no
                // buff or malus use is recorded.
                InBattleMove usedMove = moveset.moves.stream()
                        .filter(m -> m != null)
                        .filter(m -> m.id.equals(moveId))
                        .findFirst()
                        .orElse(null);
                if (usedMove != null) {
                    Move moveObj = TypeChart.getMove(usedMove);
                    if (moveObj != null) {
                        MoveType moveType = MoveType.of(moveObj);
                        // Only buff and malus moves are recorded together with the current turn.
                        if (moveType == MoveType.BUFF || moveType == MoveType.MALUS) {
                            recordBuffMalusUse(battleId, moveId, currentTurn);
                        }
                    }
                }
            }
            return response;
        } catch (Exception e) {
            // Any exception thrown while choosing makes the boss pass this turn.
            return PassActionResponse.INSTANCE;
        }
    }

    /**
     * Returns active Pokémon on the side opposite the boss's actor that pass isLegalAliveTarget.
     * The list is empty when the actor is not initialized or when a side or its active list is
     * missing or empty.
     */
    private List<ActiveBattlePokemon> getActuallyAliveOpponents(BattlePokemon self) {
        if (self == null || !self.getActor().isInitialized()) {
            return Collections.emptyList();
        }
        BattleSide mySide = self.getActor().getSide();
        if (mySide == null) return Collections.emptyList();

        BattleSide enemySide = mySide.getOppositeSide();
        if (enemySide == null) return Collections.emptyList();

        List<ActiveBattlePokemon> active = enemySide.getActivePokemon();
        if (active == null || active.isEmpty()) return Collections.emptyList();

        return active.stream()
                .filter(this::isLegalAliveTarget)
                .collect(Collectors.toList());
    }

    private boolean hasActuallyAliveOpponents(BattlePokemon self) {
        return !getActuallyAliveOpponents(self).isEmpty();
    }

    /**
     * Same checks as the opponent list, but on the boss's own side, and the boss itself is
     * excluded by UUID.
     */
    private List<ActiveBattlePokemon> getActuallyAliveAlliesExcludingSelf(BattlePokemon self) {
        if (self == null || !self.getActor().isInitialized()) {
            return Collections.emptyList();
        }
        BattleSide mySide = self.getActor().getSide();
        if (mySide == null) return Collections.emptyList();

        List<ActiveBattlePokemon> active = mySide.getActivePokemon();
        if (active == null || active.isEmpty()) return Collections.emptyList();

        UUID selfId = self.getUuid();
        return active.stream()
                .filter(this::isLegalAliveTarget)
                .filter(abp -> {
                    BattlePokemon bp = abp.getBattlePokemon();
                    return bp != null && !bp.getUuid().equals(selfId);
                })
                .collect(Collectors.toList());
    }

    /**
     * Adds targets for a move that produced no usable explicit pair, choosing them by the
     * template's target kind. It returns whether at least one pair was added, and returns false
     * early when an argument is null or the move cannot be resolved.
     */
    private boolean addFallbackCandidates(
            List<ResponseBuilder.Pair<InBattleMove, Targetable>> result,
            ActiveBattlePokemon user,
            BattlePokemon currentBattlePkmn,
            InBattleMove move,
            Move moveObj,
            MoveType mt
    ) {
        if (result == null || user == null || currentBattlePkmn == null || move == null) return false;
        if (moveObj == null) return false;
        MoveTemplate template = moveObj.getTemplate();
        MoveTarget moveTarget = template != null ? template.getTarget() : null;

        // Self-target moves and ally-or-self moves are aimed at the user itself.
        if (BossAICommonUtils.isSingleSelfTargetMove(mt, move.id) || moveTarget == MoveTarget.self) {
            result.add(new ResponseBuilder.Pair<>(move, user));
            return true;
        }

        if (moveTarget == MoveTarget.adjacentAllyOrSelf) {
            result.add(new ResponseBuilder.Pair<>(move, user));
            return true;
        }

        // For ally-only moves one pair is added per live ally, and nothing is added when the boss
        // has no ally.
        if (moveTarget == MoveTarget.adjacentAlly) {
            // 只有真实存活的队友才作为兜底目标。
            List<ActiveBattlePokemon> allies = getActuallyAliveAlliesExcludingSelf(currentBattlePkmn);
            for (ActiveBattlePokemon ally : allies) {
                result.add(new ResponseBuilder.Pair<>(move, ally));
            }
            return !allies.isEmpty();
        }

        // The opponent list is fetched once and shared by the foe-spread branch and the final
        // single-target loop.
        List<ActiveBattlePokemon> opponents = getActuallyAliveOpponents(currentBattlePkmn);
        // Foe-spread moves take a null target, but they are added only while at least one live
        // opponent exists.
        if (moveTarget == MoveTarget.allAdjacentFoes || moveTarget == MoveTarget.foeSide) {
            if (opponents.isEmpty()) return false;
            result.add(new ResponseBuilder.Pair<>(move, null));
            return true;
        }

        // all / allAdjacent / allySide / allyTeam / allies / scripted 这类范围招式不指定具体目标。
        if (moveTarget == MoveTarget.all
                || moveTarget == MoveTarget.allAdjacent
                || moveTarget == MoveTarget.allySide
                || moveTarget == MoveTarget.allyTeam
                || moveTarget == MoveTarget.allies
                || moveTarget == MoveTarget.scripted) {
            result.add(new ResponseBuilder.Pair<>(move, null));
            return true;
        }

        // Any other target kind gets one pair per live opponent. This includes a null kind when
        // the template is missing, unless the move counts as a single self-target move.
        for (ActiveBattlePokemon opponent : opponents) {
            result.add(new ResponseBuilder.Pair<>(move, opponent));
        }
        return !opponents.isEmpty();
    }

    /**
     * Builds every move and target pair the boss may legally use. Moves that are null or cannot be
     * used are skipped, and every remaining move falls back to addFallbackCandidates when none of
     * its explicit targets was accepted.
     */
    private List<ResponseBuilder.Pair<InBattleMove, Targetable>> buildSafeCandidates(
            ActiveBattlePokemon user,
            BattlePokemon currentBattlePkmn,
            ShowdownMoveset moveset
    ) {
        if (user == null || currentBattlePkmn == null || moveset == null || moveset.moves == null) {
            return Collections.emptyList();
        }

        List<ResponseBuilder.Pair<InBattleMove, Targetable>> result = new ArrayList<>();

        for (InBattleMove move : moveset.moves) {
            if (move == null || !move.canBeUsed()) continue;

            // Moves flagged by shouldSuppressExplicitTargeting are added once with a null target
            // and skip every check below.
            if (shouldSuppressExplicitTargeting(user, move)) {
                result.add(new ResponseBuilder.Pair<>(move, null));
                continue;
            }

            // If one move throws partway through, pairs already added for it stay in the result
            // and the loop goes on to the next move.
            try {
                Move moveObj = TypeChart.getMove(move);
                // An unresolved move is treated as OTHER with no target kind.
                MoveType mt = moveObj != null ? MoveType.of(moveObj) : MoveType.OTHER;
                MoveTemplate template = moveObj != null ? moveObj.getTemplate() : null;
                MoveTarget moveTarget = template != null ? template.getTarget() : null;

                List<Targetable> targets = null;
                // 隐式目标类型的招式不解析具体目标
                if (!isImplicitTargetType(moveTarget)) {
                    targets = resolveExplicitTargets(user, move);
                }

                boolean addedForThisMove = false;

                if (targets != null && !targets.isEmpty()) {
                    for (Targetable target : targets) {
                        // Targets that are not Pokémon are accepted as returned, without the
                        // liveness checks.
                        if (!(target instanceof ActiveBattlePokemon abp)) {
                            result.add(new ResponseBuilder.Pair<>(move, target));
                            addedForThisMove = true;
                            continue;
                        }

                        // 先过滤掉非法或已倒下的目标。
                        if (!isLegalAliveTarget(abp)) continue;

                        BattlePokemon targetPkmn = abp.getBattlePokemon();
                        if (!isActuallyAliveBattlePokemon(targetPkmn)) continue;

                        // The boss itself is always an acceptable target once it is alive.
                        if (targetPkmn.getUuid().equals(currentBattlePkmn.getUuid())) {
                            result.add(new ResponseBuilder.Pair<>(move, abp));
                            addedForThisMove = true;
                            continue;
                        }

                        // Other Pokémon are dropped when isTeammateSingleMode reports a teammate.
                        if (BossAICommonUtils.isTeammateSingleMode(currentBattlePkmn, targetPkmn)) {
                            continue;
                        }

                        result.add(new ResponseBuilder.Pair<>(move, abp));
                        addedForThisMove = true;
                    }
                }

                // This also covers implicit target kinds, whose targets list stays null.
                if (!addedForThisMove) {
                    addFallbackCandidates(result, user, currentBattlePkmn, move, moveObj, mt);
                }
            } catch (Exception e) {
                // 单个招式出错时跳过
            }
        }

        return result;
    }

    public void onHealthChange(BattleHealthChangePacket packet) {
    }

    @Override
    public double getMoveBias() {
        return moveBias;
    }

    @Override
    public double getStatusMoveBias() {
        return statusMoveBias;
    }

    @Override
    public double getHealThreshold() {
        return healThreshold;
    }

    @Override
    public double getOneShotThreshold() {
        return oneShotThreshold;
    }

    @Override
    public double getSkillDiversityWeight() {
        return skillDiversityWeight;
    }

    @Override
    public double getSuperEffectiveBonus() {
        return superEffectiveBonus;
    }

    /**
     * Always reports single-battle mode, whatever the format of the battle.
     */
    @Override
    public boolean isSingleMode() {
        return true;
    }

}
