package com.belnerel.data.spawn;

/**
 * One boss in a spawn point's pool: the boss definition's unique id and its draw weight, which the
 * command keeps between 1 and 1,000,000.
 */
public record PokemonBossSpawnEntry(String bossUniqueId, int weight) {
}
