// Stand-in for Cobblemon's main object: INSTANCE with the in-memory storage, plus static LOGGER and config.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.config.CobblemonConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();
    public static final Logger LOGGER = LoggerFactory.getLogger("Cobblemon");
    public static CobblemonConfig config = new CobblemonConfig();
    private final PokemonStoreManager storage = new PokemonStoreManager();
    private Cobblemon() {}
    public PokemonStoreManager getStorage() { return storage; }
}
