package com.belnerel.system.spawn;

import com.belnerel.listener.PokemonBossSpawnPointListener;

import net.neoforged.neoforge.common.NeoForge;

/**
 * Starts the fixed spawn point runtime: the ticker that spawns bosses and keeps holograms in sync,
 * and the listener that records boss defeats. Called once from the mod's constructor.
 */
public final class BossSpawnRuntimeRegistrar {
    private BossSpawnRuntimeRegistrar() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.register(new PokemonBossSpawnPointTicker());
        NeoForge.EVENT_BUS.register(new PokemonBossSpawnPointListener());
    }
}
