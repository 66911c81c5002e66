/*
 * Sorts the level's time of day into one of seven SpawnTime buckets, then checks a boss's spawn
 * rule against the current bucket.
 */
package com.belnerel.utils.spawn;

import com.belnerel.data.PokemonBossDefinition;

import net.minecraft.server.level.ServerLevel;

public class TimeUtils {

    public static PokemonBossDefinition.SpawnTime getCurrentSpawnTime(ServerLevel level) {
        // getDayTime keeps counting across days, so the modulo keeps only the position within the
        // current 24000-tick day; for example, 30500 becomes 6500, which is noon.
        long dayTime = level.getDayTime() % 24000L;

        // The buckets are 3000 ticks wide, except noon, which spans 6000..11999; the final else
        // covers 21000..23999 as midnight.
        if (dayTime >= 0L && dayTime < 3000L) {
            return PokemonBossDefinition.SpawnTime.early_morning;
        } else if (dayTime >= 3000L && dayTime < 6000L) {
            return PokemonBossDefinition.SpawnTime.morning;
        } else if (dayTime >= 6000L && dayTime < 12000L) {
            return PokemonBossDefinition.SpawnTime.noon;
        } else if (dayTime >= 12000L && dayTime < 15000L) {
            return PokemonBossDefinition.SpawnTime.afternoon;
        } else if (dayTime >= 15000L && dayTime < 18000L) {
            return PokemonBossDefinition.SpawnTime.dusk;
        } else if (dayTime >= 18000L && dayTime < 21000L) {
            return PokemonBossDefinition.SpawnTime.night;
        } else {
            return PokemonBossDefinition.SpawnTime.midnight;
        }
    }

    public static boolean isBossAvailableAtCurrentTime(PokemonBossDefinition boss, ServerLevel level) {
        // A missing boss or level counts as not available instead of throwing.
        if (boss == null || level == null) {
            return false;
        }

        PokemonBossDefinition.SpawnTime currentTime = getCurrentSpawnTime(level);
        return boss.spawnRule().canSpawnAtTime(currentTime);
    }
}
