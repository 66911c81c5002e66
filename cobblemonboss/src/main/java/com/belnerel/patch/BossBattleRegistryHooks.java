/*
 * Adds boss data to the packed team string that BattleRegistry.packTeam builds. The mixin hook
 * calls packTeamFromHook, which blocks re-entry and hands off to packTeamWithBossData. That method
 * packs with the host and splits the result into sets. For each Pokémon with boss data it rescales
 * the current-health field and stores the encoded extra in slot 6 of the comma list in field 16.
 * All boss data is looked up by the Pokémon's UUID.
 */
package com.belnerel.patch;

import com.belnerel.data.PokemonBossDefinition;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class BossBattleRegistryHooks {

    /**
     * Per-thread flag that is true while packTeamFromHook runs, so packing on other threads is not
     * blocked.
     */
    private static final ThreadLocal<Boolean> PACKING = ThreadLocal.withInitial(() -> false);

    private BossBattleRegistryHooks() {
    }

    /**
     * Called by BattleRegistryMixin at the head of BattleRegistry.packTeam. packTeamWithBossData
     * calls packTeam itself: that inner call gets null here and packs as the host does.
     */
    public static String packTeamFromHook(List<BattlePokemon> pokemonList) {
        if (PACKING.get()) {
            return null;
        }
        PACKING.set(true);
        try {
            return packTeamWithBossData(pokemonList);
        } finally {
            PACKING.set(false);
        }
    }

    public static String packTeamWithBossData(List<BattlePokemon> pokemonList) {
        String base = BattleRegistry.INSTANCE.packTeam(pokemonList);
        if (base == null || base.isBlank() || pokemonList == null || pokemonList.isEmpty()) {
            return base;
        }

        List<String> packedSets = splitPackedSets(base);
        // Sets and Pokémon are paired by index, and the shorter count bounds the loop so that
        // neither list is read past its end.
        int size = Math.min(packedSets.size(), pokemonList.size());

        for (int i = 0; i < size; i++) {
            BattlePokemon battlePokemon = pokemonList.get(i);
            if (battlePokemon == null || battlePokemon.getEffectedPokemon() == null) {
                continue;
            }

            UUID uuid = battlePokemon.getEffectedPokemon().getUuid();
            String encoded = BossPackedExtraEncoder.encode(uuid);
            // Null means no registry holds data for this Pokémon, so its set stays as the host
            // packed it.
            if (encoded == null || encoded.isBlank()) {
                continue;
            }

            PokemonBossDefinition.CustomBattleStats customBattleStats = BossBattleStatsRuntimeRegistry.get(uuid);
            packedSets.set(i, injectBossExtraIntoSet(packedSets.get(i), encoded, battlePokemon, customBattleStats));
        }

        return String.join("]", packedSets);
    }

    private static List<String> splitPackedSets(String packedTeam) {
        List<String> result = new ArrayList<>();
        if (packedTeam == null || packedTeam.isEmpty()) {
            return result;
        }

        int start = 0;
        for (int i = 0; i < packedTeam.length(); i++) {
            if (packedTeam.charAt(i) == ']') {
                result.add(packedTeam.substring(start, i));
                start = i + 1;
            }
        }

        if (start < packedTeam.length()) {
            result.add(packedTeam.substring(start));
        }

        // Empty pieces from ']]' or a leading ']' are dropped, so 'A]]B' gives [A, B].
        result.removeIf(String::isEmpty);
        return result;
    }

    private static String injectBossExtraIntoSet(String packedSet,
                                                 String encodedBossExtra,
                                                 BattlePokemon battlePokemon,
                                                 PokemonBossDefinition.CustomBattleStats customBattleStats) {
        // The -1 limit keeps trailing empty fields, so 'a|b||' yields four fields rather than two
        // and every field keeps its position.
        String[] fields = packedSet.split("\\|", -1);
        if (fields.length < 17) {
            fields = Arrays.copyOf(fields, 17);
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] == null) {
                    fields[i] = "";
                }
            }
        } else if (fields.length > 17) {
            StringBuilder misc = new StringBuilder(fields[16] == null ? "" : fields[16]);
            for (int i = 17; i < fields.length; i++) {
                misc.append('|').append(fields[i] == null ? "" : fields[i]);
            }
            fields = Arrays.copyOf(fields, 17);
            fields[16] = misc.toString();
        }

        // Pass the resolved Boss current HP to the client/Showdown simulation.
        fields[3] = resolvePackedCurrentHealth(fields[3], battlePokemon, customBattleStats);

        // Slot 6 of the comma-separated field 16 takes the encoded boss data. Percent encoding
        // turns any comma, '|' or ']' inside it into an escape, so it cannot break these
        // separators.
        String[] misc = splitMisc(fields[16]);
        misc[6] = encodedBossExtra;
        fields[16] = joinMisc(misc);

        return String.join("|", fields);
    }

    /**
     * Maps current health onto the boss max from hp().resolve by the same ratio. The packed value
     * is kept unless both the normal max and the boss max are positive.
     */
    private static String resolvePackedCurrentHealth(String originalPackedCurrentHealth,
                                                     BattlePokemon battlePokemon,
                                                     PokemonBossDefinition.CustomBattleStats customBattleStats) {
        if (battlePokemon == null || battlePokemon.getEffectedPokemon() == null) {
            return originalPackedCurrentHealth;
        }
        if (customBattleStats == null || customBattleStats.hp() == null) {
            return originalPackedCurrentHealth;
        }

        int originalCurrentHealth = safePositiveOrZero(battlePokemon.getEffectedPokemon().getCurrentHealth());
        int originalMaxHealth = safePositiveOrZero(battlePokemon.getEffectedPokemon().getMaxHealth());
        if (originalMaxHealth <= 0) {
            return originalPackedCurrentHealth;
        }

        int resolvedBossMaxHealth = customBattleStats.hp().resolve(originalMaxHealth);
        if (resolvedBossMaxHealth <= 0) {
            return originalPackedCurrentHealth;
        }

        if (originalCurrentHealth <= 0) {
            return "0";
        }

        if (originalCurrentHealth >= originalMaxHealth) {
            return Integer.toString(resolvedBossMaxHealth);
        }

        // Computed in double so the product cannot overflow int. For example, 30 of 120 health
        // with a boss max of 600 gives floor(30*600/120) = 150.
        int scaledCurrentHealth = (int) Math.floor((double) originalCurrentHealth * resolvedBossMaxHealth / originalMaxHealth);
        // A living Pokémon never packs as 0 health. For example, 1 of 1000 health with a boss max
        // of 50 rounds down to 0 and is raised to 1.
        if (scaledCurrentHealth < 1) {
            scaledCurrentHealth = 1;
        }
        if (scaledCurrentHealth > resolvedBossMaxHealth) {
            scaledCurrentHealth = resolvedBossMaxHealth;
        }
        return Integer.toString(scaledCurrentHealth);
    }

    private static int safePositiveOrZero(int value) {
        return Math.max(0, value);
    }

    /**
     * Always returns seven entries, padded with empty strings, and drops entries past the seventh,
     * so 'a,b' becomes a, b and five empty entries.
     */
    private static String[] splitMisc(String miscField) {
        String[] result = new String[7];
        Arrays.fill(result, "");
        if (miscField == null || miscField.isEmpty()) {
            return result;
        }

        String[] raw = miscField.split(",", -1);
        for (int i = 0; i < raw.length && i < result.length; i++) {
            result[i] = raw[i];
        }
        return result;
    }

    private static String joinMisc(String[] misc) {
        return String.join(",", misc);
    }
}
