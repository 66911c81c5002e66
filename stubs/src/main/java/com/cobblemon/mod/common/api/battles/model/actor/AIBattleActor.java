// Stand-in for Cobblemon's AIBattleActor: an actor whose choices come from its (declared) battleAI field.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class AIBattleActor extends BattleActor {
    private BattleAI battleAI;

    protected AIBattleActor(UUID gameId, List<BattlePokemon> pokemonList, BattleAI battleAI) {
        super(gameId, pokemonList);
        this.battleAI = battleAI;
    }

    public BattleAI getBattleAI() { return battleAI; }

    /** Stand-in only: asks battleAI for every active slot (moveset from the request, else from the Pokémon's moves),
     *  stores the answers as this turn's responses and marks the actor as having chosen. */
    public List<ShowdownActionResponse> chooseActions() {
        ShowdownActionRequest request = getRequest();
        List<ActiveBattlePokemon> active = getActivePokemon();
        getResponses().clear();
        for (int i = 0; i < active.size(); i++) {
            ActiveBattlePokemon slot = active.get(i);
            ShowdownMoveset moveset = request != null && request.getActive() != null && i < request.getActive().size()
                    ? request.getActive().get(i) : movesetOf(slot.getBattlePokemon());
            boolean forceSwitch = request != null && request.getForceSwitch() != null && i < request.getForceSwitch().size()
                    && Boolean.TRUE.equals(request.getForceSwitch().get(i));
            // Cobblemon's AIBattleActor takes battleAI as a non-null value; this stub accepts null
            // and then, as for an empty slot, answers with a pass.
            getResponses().add(battleAI == null || slot.getBattlePokemon() == null ? PassActionResponse.INSTANCE
                    : battleAI.choose(slot, getBattle(), getSide(), moveset, forceSwitch));
        }
        setMustChoose(false);
        return new ArrayList<>(getResponses());
    }

    private static ShowdownMoveset movesetOf(BattlePokemon bp) {
        List<InBattleMove> moves = new ArrayList<>();
        if (bp != null) for (Move move : bp.getEffectedPokemon().getMoveSet())
            moves.add(new InBattleMove(move.getTemplate().getName(), move.getCurrentPp(), move.getMaxPp(), move.getTemplate().getTarget(), false));
        return new ShowdownMoveset(moves);
    }
}
