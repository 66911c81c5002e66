// Stand-in for Cobblemon's BattleCaptureAction: a pending in-battle capture by a thrown ball.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;

public class BattleCaptureAction {
    private final BattlePokemon targetPokemon;
    private final EmptyPokeBallEntity pokeBallEntity;
    public BattleCaptureAction(BattlePokemon targetPokemon, EmptyPokeBallEntity pokeBallEntity) { this.targetPokemon = targetPokemon; this.pokeBallEntity = pokeBallEntity; }
    public BattlePokemon getTargetPokemon() { return targetPokemon; }
    public EmptyPokeBallEntity getPokeBallEntity() { return pokeBallEntity; }
}
