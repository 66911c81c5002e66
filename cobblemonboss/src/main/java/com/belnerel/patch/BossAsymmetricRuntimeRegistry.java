package com.belnerel.patch;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Active slots per battle side ([side1, side2]) of the asymmetric boss battles, by boss Pokemon
 * UUID.
 */
public final class BossAsymmetricRuntimeRegistry {
    private static final Map<UUID, AsymmetricData> DATA = new ConcurrentHashMap<>();

    private BossAsymmetricRuntimeRegistry() {
    }

    public static void register(UUID pokemonId, List<Integer> sideSlots) {
        DATA.put(pokemonId, new AsymmetricData(List.copyOf(sideSlots)));
    }

    public static void remove(UUID pokemonId) {
        DATA.remove(pokemonId);
    }

    public static AsymmetricData get(UUID pokemonId) {
        return DATA.get(pokemonId);
    }

    public record AsymmetricData(List<Integer> sideSlots) {
    }
}
