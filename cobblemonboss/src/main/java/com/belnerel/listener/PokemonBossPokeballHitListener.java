/*
 * Stops thrown Poké Balls from catching boss Pokémon while the capture-prevention config is on.
 * The hit is cancelled for boss targets thrown by a server player; if that player is in a battle,
 * the throw is also backed out of the battle's state, and an optional action-bar message is shown.
 */
package com.belnerel.listener;

import com.belnerel.manager.ConfigManager;
import com.belnerel.utils.boss.PokemonBossUtils;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import kotlin.Unit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PokemonBossPokeballHitListener {


    public void register() {
        // Subscribed at LOWEST priority; the config flag is read on every hit, not once at
        // registration.
        CobblemonEvents.THROWN_POKEBALL_HIT.subscribe(Priority.LOWEST, event -> {
            if (!ConfigManager.isBossCapturePrevented()) {
                return Unit.INSTANCE;
            }

            EmptyPokeBallEntity pokeBallEntity = event.getPokeBall();
            PokemonEntity targetEntity = event.getPokemon();

            if (targetEntity != null) {
                Entity owner = pokeBallEntity.getOwner();

                if (owner instanceof ServerPlayer player) {
                    Pokemon targetPokemon = targetEntity.getPokemon();
                    if (PokemonBossUtils.isBoss(targetPokemon)) {
                        // Only player-thrown balls aimed at bosses are cancelled; balls with
                        // another owner or no owner pass through unchanged.
                        event.cancel();

                        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
                        if (battle != null) {
                            BattleActor playerActor = battle.getActor(player);
                            if (playerActor != null) {
                                // The player's actor is flagged to choose again and its queued
                                // responses are dropped, and the capture action tied to this very
                                // ball is removed, before the battle re-checks whether it can
                                // dispatch the turn's inputs.
                                playerActor.setMustChoose(true);
                                playerActor.getResponses().clear();
                            }

                            battle.getCaptureActions().removeIf(action ->
                                    action.getPokeBallEntity().equals(pokeBallEntity)
                            );

                            battle.checkForInputDispatch();
                        }

                        if (ConfigManager.showCaptureMessage()) {
                            // The second argument true sends the text to the action bar rather
                            // than chat.
                            player.displayClientMessage(
                                    Component.translatable("boss.pokemon.uncatchable"),
                                    true
                            );
                        }
                    }
                }
            }

            return Unit.INSTANCE;
        });
    }

}
