/*
 * Derives a boss level from the player's highest-level Pokemon. getPlayerMaxPokemonLevel takes the
 * maximum over the party and, when ConfigManager enables it, the PC. calculateBossLevel scales
 * that maximum by the configured multiplier, or returns the minimum boss level when scaling is
 * off. calculateCustomBossLevel can replace the base level with a mapped value and add a random
 * offset. Both calculate methods clamp to the configured boss level range.
 */
package com.belnerel.utils.boss;

import com.belnerel.manager.ConfigManager;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCBox;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerPlayer;

public class PokemonBossLevelUtils {
    
    public static int getPlayerMaxPokemonLevel(ServerPlayer player) {
        int maxLevel = 0;

        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (party != null) {
            maxLevel = Math.max(maxLevel, getPartyMaxLevel(party));
        }

        if (ConfigManager.includePCPokemon()) {
            int pcMaxLevel = getPCMaxLevel(player, party);
            maxLevel = Math.max(maxLevel, pcMaxLevel);
        }

        // Returns 1 when nothing was found, for example with an empty party and no PC counted.
        return maxLevel == 0 ? 1 : maxLevel;
    }

    public static int getPartyMaxLevel(PlayerPartyStore party) {
        int maxLevel = 0;
        // Walks the six party slots; empty slots come back null and are skipped.
        for (int i = 0; i < 6; i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon != null) {
                maxLevel = Math.max(maxLevel, pokemon.getLevel());
            }
        }
        return maxLevel;
    }

    public static int getPCMaxLevel(ServerPlayer player, PlayerPartyStore party) {
        int maxLevel = 0;
        if (party == null) {
            return maxLevel;
        }

        // The PC is reached through the party with the player's registry access, so a null party
        // or PC contributes 0.
        PCStore pcStore = party.getOverflowPC(player.serverLevel().registryAccess());
        if (pcStore == null) {
            return maxLevel;
        }

        for (PCBox box : pcStore.getBoxes()) {
            if (box == null) continue;
            Map<Integer, Pokemon> pokemonInBox = box.getNonEmptySlots();
            for (Pokemon pokemon : pokemonInBox.values()) {
                if (pokemon != null) {
                    maxLevel = Math.max(maxLevel, pokemon.getLevel());
                }
            }
        }

        return maxLevel;
    }

    public static int calculateBossLevel(int playerMaxLevel) {
        if (!ConfigManager.scaleByMaxLevel()) {
            return ConfigManager.getMinBossLevel();
        }
        double multiplier = ConfigManager.getBossLevelMultiplier();
        // Rounds up after scaling: max level 37 with multiplier 1.2 gives 44.4, so 45, before the
        // clamp.
        int calculatedLevel = (int) Math.ceil(playerMaxLevel * multiplier);
        int minLevel = ConfigManager.getMinBossLevel();
        int maxLevel = ConfigManager.getMaxBossLevel();
        return Math.max(minLevel, Math.min(calculatedLevel, maxLevel));
    }
    public static int calculateCustomBossLevel(int playerMaxLevel) {
        int baseLevel;
        if (ConfigManager.isCustomLevelMappingEnabled()) {
            int customLevel = ConfigManager.getCustomBossLevel(playerMaxLevel);
            // The mapping returns -1 when it has no entry, which falls back to the multiplier
            // calculation.
            baseLevel = (customLevel != -1) ? customLevel : calculateBossLevel(playerMaxLevel);
        } else {
            baseLevel = calculateBossLevel(playerMaxLevel);
        }
        if (ConfigManager.isLevelRandomEnabled()) {
            int randomMin = ConfigManager.getLevelRandomMin();
            int randomMax = ConfigManager.getLevelRandomMax();
            // Bounds given in the wrong order are swapped. Adding 1 makes the upper bound
            // inclusive for nextInt, so -3 and 5 give an offset from -3 to 5.
            int actualMin = Math.min(randomMin, randomMax);
            int actualMax = Math.max(randomMin, randomMax);
            int randomValue = ThreadLocalRandom.current().nextInt(actualMin, actualMax + 1);
            baseLevel += randomValue;
        }
        int minLevel = ConfigManager.getMinBossLevel();
        int maxLevel = ConfigManager.getMaxBossLevel();
        // Clamping after the offset keeps the random shift from leaving the configured range.
        return Math.max(minLevel, Math.min(baseLevel, maxLevel));
    }
}
