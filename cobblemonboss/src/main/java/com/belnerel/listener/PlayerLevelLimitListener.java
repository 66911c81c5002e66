package com.belnerel.listener;

import com.belnerel.manager.ConfigManager;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.pokemon.Pokemon;

import kotlin.Unit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * While the player level limit is on, a player-owned Pokémon never levels up past the configured
 * maximum. Bosses may reach level 900, so the global level cap cannot do this on its own.
 */
public class PlayerLevelLimitListener {

    public void register() {
        // Lowest priority, so the cap applies to the level other listeners leave behind.
        CobblemonEvents.LEVEL_UP_EVENT.subscribe(Priority.LOWEST, event -> {
            if (!ConfigManager.isPlayerLevelLimitEnabled()) {
                return Unit.INSTANCE;
            }
            Pokemon pokemon = event.getPokemon();
            int maxLevel = ConfigManager.getMaxPlayerPokemonLevel();
            // Wild Pokémon, bosses among them, are never limited.
            if (!pokemon.isPlayerOwned() || event.getNewLevel() <= maxLevel) {
                return Unit.INSTANCE;
            }
            event.setNewLevel(maxLevel);
            ServerPlayer owner = pokemon.getOwnerPlayer();
            if (owner != null) {
                owner.sendSystemMessage(Component.translatable("boss.player_level_limit.reached",
                        pokemon.getDisplayName(false), maxLevel));
            }
            return Unit.INSTANCE;
        });
    }
}
