/*
 * When a Pokémon belonging to a fixed spawn point dies on the server, marks that point's boss as
 * defeated at the level's game time and refreshes the point's hologram. Deaths of other entities,
 * client-side copies and bosses without a point id are ignored.
 */
package com.belnerel.listener;

import com.belnerel.data.spawn.PokemonBossSpawnPoint;
import com.belnerel.data.spawn.PokemonBossSpawnPointData;
import com.belnerel.service.spawn.BossSpawnEntityKeys;
import com.belnerel.service.spawn.BossSpawnHologramService;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class PokemonBossSpawnPointListener {

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof PokemonEntity pokemonEntity)) {
            return;
        }
        if (!(pokemonEntity.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!BossSpawnEntityKeys.isFixedSpawnBoss(pokemonEntity)) {
            return;
        }
        String pointId = BossSpawnEntityKeys.getFixedSpawnPointId(pokemonEntity);
        if (pointId == null || pointId.isBlank()) {
            return;
        }

        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(serverLevel.getServer());
        data.markBossDefeated(pointId, serverLevel.getGameTime());
        // The point is read back after marking so the hologram shows the updated record; if the
        // lookup yields null, no sync happens.
        PokemonBossSpawnPoint updated = data.get(pointId);
        if (updated != null) {
            BossSpawnHologramService.syncHologram(serverLevel.getServer(), data, updated);
        }
    }
}
