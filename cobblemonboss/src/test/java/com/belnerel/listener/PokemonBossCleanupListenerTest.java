/*
 * Checks how a spawned boss takes damage and how boss-related entities are cleared when the server
 * starts or stops. spawn places four entities in the overworld of a fresh TestServer: a
 * charizard_boss spawned for the player, an armor stand tagged as a virtual battle controller, an
 * untagged armor stand and a plain sent-out Pokémon. The cleanup test expects the first two to be
 * removed and the last two to be kept.
 */
package com.belnerel.listener;

import static org.junit.jupiter.api.Assertions.*;

import com.belnerel.TestServer;
import com.belnerel.manager.PokemonBossManager;
import com.belnerel.utils.boss.PokemonBossCreator;
import com.belnerel.utils.boss.PokemonBossSpawner;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import java.util.Random;
import kotlin.Unit;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;

class PokemonBossCleanupListenerTest {
    TestServer t = new TestServer(null);

    /** A boss spawned for the player, a virtual controller, a plain armor stand and a plain Pokémon. */
    List<Entity> spawn() {
        ServerLevel level = t.server.overworld();
        Pokemon boss = PokemonBossCreator.createBossPokemon(PokemonBossManager.getPokemonBossByUniqueId("charizard_boss"), 50, new Random());
        PokemonBossSpawner.getInstance().spawnBossForPlayer(boss, t.player);
        ArmorStand controller = new ArmorStand(level, 5, 64, 5), stand = new ArmorStand(level, 6, 64, 5);
        // This persistent-data flag is the only difference between the controller and the plain
        // stand, and only the flagged one is expected to be removed.
        controller.getPersistentData().putBoolean("BossBattleVirtualController", true);
        level.addFreshEntity(controller);
        level.addFreshEntity(stand);
        // The tests index this list: the boss is at 0 and the tagged controller at 1.
        return List.of(boss.getEntity(), controller, stand, new Pokemon().sendOut(level, new Vec3(7, 64, 5), null, e -> Unit.INSTANCE));
    }

    @Test
    void spawnedBossIsInvulnerable() {
        PokemonEntity boss = (PokemonEntity) spawn().getFirst();
        float health = boss.getHealth();
        assertTrue(boss.isInvulnerable());
        // hurt returns false and health stays the same, so the hit was refused outright.
        assertFalse(boss.hurt(new DamageSource("player"), 10));
        assertEquals(health, boss.getHealth());
    }

    @Test
    void bossesAndControllersAreRemovedOnStartAndStop() throws Exception {
        List<Entity> e = spawn();
        ServerLifecycleHooks.handleServerStarted(t.server); // hands the cleanup to the server thread
        // Polls for up to 200 ticks until the controller is gone. The check after each sleep shows
        // the removal happens only inside a tick, never on another thread.
        for (int i = 0; i < 200 && !e.get(1).isRemoved(); i++) {
            Thread.sleep(10);
            assertFalse(e.get(1).isRemoved()); // nothing is removed between ticks
            t.server.tickServer();
        }
        assertEquals(List.of(true, true, false, false), e.stream().map(Entity::isRemoved).toList());

        e = spawn();
        // Stopping removes the same two entities immediately, with no tick in between.
        ServerLifecycleHooks.handleServerStopping(t.server);
        assertEquals(List.of(true, true, false, false), e.stream().map(Entity::isRemoved).toList());
    }
}
