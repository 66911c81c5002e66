/*
 * Checks that the player level limit config caps experience gains only for Pokémon in a player's
 * party, and only while the limit is enabled. limit rewrites the server config file with the flag
 * and a cap of 20, then registers the spec again. levelled builds a bare Pokémon at a given level.
 * The test gives the same experience to a party Pokémon and to an unowned one and compares the
 * resulting levels.
 */
package com.belnerel.listener;

import static org.junit.jupiter.api.Assertions.*;

import com.belnerel.TestServer;
import com.belnerel.config.PlayerLevelLimitConfig;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;

class PlayerLevelLimitListenerTest {

    /**
     * Writes the TOML, registers it and deletes the file at once, so the test relies on
     * registration having read the values by then. Calling it again with another flag switches the
     * limit within one test.
     */
    static void limit(boolean enabled) throws Exception {
        Path p = Path.of("config/cobblemonboss/player-level-limit.toml");
        Files.createDirectories(p.getParent());
        Files.writeString(p, "[\"Player Level Limit Settings\"]\nenablePlayerLevelLimit = " + enabled + "\nmaxPlayerPokemonLevel = 20\n");
        new ModContainer("cobblemonboss").registerConfig(ModConfig.Type.SERVER, PlayerLevelLimitConfig.SPEC, "cobblemonboss/player-level-limit.toml");
        Files.delete(p);
    }

    static Pokemon levelled(int level) {
        Pokemon p = new Pokemon();
        p.setLevel(level);
        return p;
    }

    @Test
    void playerPokemonStopsAtTheLimitWhileEnabled() throws Exception {
        TestServer t = new TestServer(null);
        limit(true);
        Pokemon owned = levelled(18), wild = levelled(18);
        Cobblemon.INSTANCE.getStorage().getParty(t.player).add(owned);
        // The party Pokémon starts at 18 and this experience would carry it well past 20. The cap
        // holds it at 20, while the unowned copy with the same gain reaches 38.
        owned.addExperience(50_000);
        wild.addExperience(50_000);
        assertEquals(20, owned.getLevel());
        assertEquals(38, wild.getLevel());
        assertEquals(Component.translatable("boss.player_level_limit.reached", owned.getDisplayName(), 20).getString(),
                t.player.receivedMessages.getLast().getString());

        limit(false);
        // With the limit off, the same gain carries the capped Pokémon from 20 on to 47.
        owned.addExperience(50_000);
        assertEquals(47, owned.getLevel());
    }
}
