package com.belnerel.battle.ai;

import com.belnerel.battle.ai.utils.BossAICommonConstants;
import com.belnerel.battle.ai.utils.BossAIEvaluationBase;
import com.belnerel.battle.ai.utils.MoveType;
import com.belnerel.battle.ai.utils.ResponseBuilder;
import com.belnerel.battle.ai.utils.TypeChart;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Move chooser for the bosses of a boss team. Unlike BossBattleAI it plays in team mode: a boss may
 * aim heal, cure and buff moves at its teammates, while every other move scored against a teammate
 * is dropped. Each move and legal target pair is scored by evalMoveSmart; any failure passes.
 */
public class TeamBossBattleAI extends BossAIEvaluationBase implements BattleAI {

    private final double moveBias = 0.90;
    private final double statusMoveBias = 0.70;
    private final double maxSelectMargin = 0.10;
    private final double healThreshold = 0.40;
    private final double oneShotThreshold = 0.90;
    private final double skillDiversityWeight = 0.15;
    private final double superEffectiveBonus = 0.30;

    /**
     * One instance may serve several bosses of the same team, so the history is shared by them.
     */
    private final Map<UUID, Deque<String>> moveHistory = new ConcurrentHashMap<>();

    public TeamBossBattleAI() {
    }

    @Override
    public ShowdownActionResponse choose(ActiveBattlePokemon pkmn, PokemonBattle battle, BattleSide aiSide, ShowdownMoveset moveset, boolean forceSwitch) {
        try {
            if (pkmn == null || pkmn.getBattlePokemon() == null || !pkmn.isAlive()) {
                return PassActionResponse.INSTANCE;
            }
            BattlePokemon self = pkmn.getBattlePokemon();
            UUID battleId = battle != null ? battle.getBattleId() : UUID.randomUUID();
            int currentTurn = battle != null ? battle.getTurn() : 1;
            moveHistory.putIfAbsent(battleId, new ArrayDeque<>());

            ResponseBuilder builder = ResponseBuilder.create(pkmn, moveset, forceSwitch)
                    .margin(BossAICommonConstants.RNG.nextDouble(maxSelectMargin)).random(BossAICommonConstants.RNG);
            builder.suggestMoves((ignored) -> {
                List<ResponseBuilder.Choice<ShowdownActionResponse>> choices = new ArrayList<>();
                for (InBattleMove move : moveset.moves) {
                    if (move == null || !move.canBeUsed()) continue;
                    List<Targetable> targets = resolveExplicitTargets(pkmn, move);
                    // A move that picks its own targets is scored once, without a target.
                    if (targets == null || targets.isEmpty()) {
                        addChoice(choices, pkmn, self, move, null, battleId, currentTurn);
                        continue;
                    }
                    for (Targetable target : targets) {
                        if (target instanceof ActiveBattlePokemon abp && !isLegalAliveTarget(abp)) continue;
                        addChoice(choices, pkmn, self, move, target, battleId, currentTurn);
                    }
                }
                return choices.stream();
            });

            ShowdownActionResponse response = builder.response();
            if (response instanceof MoveActionResponse moveResponse) {
                recordMove(moveResponse.getMoveName(), moveset, battleId, currentTurn);
            }
            return response;
        } catch (Exception e) {
            return PassActionResponse.INSTANCE;
        }
    }

    /**
     * Choices scored 0 or less (a veto, or a harmful move at a teammate) are left out.
     */
    private void addChoice(List<ResponseBuilder.Choice<ShowdownActionResponse>> choices, ActiveBattlePokemon pkmn,
                           BattlePokemon self, InBattleMove move, Targetable target, UUID battleId, int currentTurn) {
        BattlePokemon targetPkmn = target instanceof ActiveBattlePokemon abp ? abp.getBattlePokemon() : null;
        double score = evalMoveSmart(self, targetPkmn, move, battleId, currentTurn, moveHistory);
        if (score > 0) {
            choices.add(new ResponseBuilder.Choice<>("TEAM BOSS MOVE " + move.id + " (Score: " + String.format("%.3f", score) + ")",
                    buildMoveActionResponse(pkmn, move, target), score));
        }
    }

    /**
     * History keeps the last 10 move ids per battle; buff and malus moves also get a turn stamp.
     */
    private void recordMove(String moveId, ShowdownMoveset moveset, UUID battleId, int currentTurn) {
        Deque<String> history = moveHistory.computeIfAbsent(battleId, k -> new ArrayDeque<>());
        history.addLast(moveId);
        while (history.size() > 10) history.removeFirst();
        for (InBattleMove move : moveset.moves) {
            if (move == null || !move.id.equals(moveId)) continue;
            Move moveObj = TypeChart.getMove(move);
            if (moveObj != null && (MoveType.of(moveObj) == MoveType.BUFF || MoveType.of(moveObj) == MoveType.MALUS)) {
                recordBuffMalusUse(battleId, moveId, currentTurn);
            }
            return;
        }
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
     * Team mode: teammates are valid targets for supporting moves.
     */
    @Override
    public boolean isSingleMode() {
        return false;
    }
}
