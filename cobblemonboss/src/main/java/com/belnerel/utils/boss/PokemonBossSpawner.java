/*
 * Singleton that sends a boss Pokemon out about three blocks in front of a player. Once the entity
 * exists, the callback names it, sets invulnerability from config, turns it to the player's facing
 * direction and adds the type-colored glow.
 */
package com.belnerel.utils.boss;

import com.belnerel.manager.ConfigManager;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class PokemonBossSpawner {
    
    private static final PokemonBossSpawner INSTANCE = new PokemonBossSpawner();

    public static PokemonBossSpawner getInstance() {
        return INSTANCE;
    }

    private PokemonBossSpawner() {}

    public void spawnBossForPlayer(Pokemon pokemon, ServerPlayer player) {
        if (pokemon == null || player == null) return;
        ServerLevel level = player.serverLevel();
        if (level == null) return;
        // Only the look vector's x and z are used, scaled by 3, with Y kept at the player's feet.
        // Looking straight up or down shrinks x and z, which puts the boss almost on the player.
        double spawnX = player.getX() + (player.getLookAngle().x * 3);
        double spawnY = player.getY();
        double spawnZ = player.getZ() + (player.getLookAngle().z * 3);
        Vec3 spawnPos = new Vec3(spawnX, spawnY, spawnZ);
        // The callback returns null because its function type needs a return value.
        pokemon.sendOut(level, spawnPos, null, entity -> {
            entity.setCustomName(pokemon.getDisplayName(true));
            entity.setCustomNameVisible(true);
            boolean isBossImmuneEnabled = ConfigManager.isBossImmuneEnabled();
            entity.setInvulnerable(isBossImmuneEnabled);
            entity.setYRot(player.getYRot());
            entity.setYBodyRot(player.getYRot());
            PokemonBossGlow.setupGlowOnly(entity, pokemon, level);
            return null;
        });
    }
}
