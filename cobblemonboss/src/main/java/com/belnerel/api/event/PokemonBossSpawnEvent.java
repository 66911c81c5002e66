/*
 * Carries the data for one boss spawn: the player involved, the boss definition, the spawn
 * position and the boss entity already built. It is a NeoForge event a listener can cancel, and
 * the cancel flag starts false on each new instance. All four values are fixed when the event is
 * built, and only the cancel flag can change later.
 */
package com.belnerel.api.event;

import com.belnerel.data.PokemonBossDefinition;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class PokemonBossSpawnEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;
    private final PokemonBossDefinition bossDefinition;
    private final BlockPos spawnPosition;
    private final PokemonEntity bossEntity;
    /**
     * Set by any listener through setCanceled and read back through isCanceled; a later listener
     * can clear it again by passing false.
     */
    private boolean canceled;

    public PokemonBossSpawnEvent(ServerPlayer player, PokemonBossDefinition bossDefinition, BlockPos spawnPosition, PokemonEntity bossEntity) {
        this.player = player;
        this.bossDefinition = bossDefinition;
        this.spawnPosition = spawnPosition;
        this.bossEntity = bossEntity;
        this.canceled = false;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public PokemonBossDefinition getBossDefinition() {
        return bossDefinition;
    }

    public BlockPos getSpawnPosition() {
        return spawnPosition;
    }

    public PokemonEntity getBossEntity() {
        return bossEntity;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
