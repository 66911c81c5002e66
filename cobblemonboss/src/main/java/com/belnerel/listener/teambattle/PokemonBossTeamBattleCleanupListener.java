/*
 * Ends boss team battles by discarding the boss Pokémon entities and each wild team actor's entity
 * once a player side loses or anyone flees. The singleton subscribes to the Cobblemon victory and
 * fled events when it is built. Callers can register a battle's boss entities under its battle id
 * through cacheBattleBossEntities. handleBattleEnd uses that cached list first and otherwise scans
 * the battle's wild team actors. When a victory has no player among the losers, only the cached
 * entry is dropped and no entity is touched.
 */
package com.belnerel.listener.teambattle;

import com.belnerel.battle.actor.WildTeamBattleActor;
import com.belnerel.utils.boss.PokemonBossUtils;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.world.entity.Entity;

public class PokemonBossTeamBattleCleanupListener {

    /**
     * Created lazily by getInstance. The constructor subscribes to events, so building it once
     * keeps each event handled by one listener.
     */
    private static PokemonBossTeamBattleCleanupListener INSTANCE;

    /**
     * Concurrent map from battle id to the boss entities passed to cacheBattleBossEntities. Both
     * event paths remove the battle's entry, so entries last only until the battle ends.
     */
    private final Map<UUID, List<PokemonEntity>> battleIdToBossEntities = new ConcurrentHashMap<>();
    // Busy lock name used by battles
    private static final String BATTLE_LOCK = "battle";


    private PokemonBossTeamBattleCleanupListener() {
        registerBattleVictoryListener();
        registerBattleFledListener();
    }

    public static PokemonBossTeamBattleCleanupListener getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PokemonBossTeamBattleCleanupListener();
        }
        return INSTANCE;
    }

    private void registerBattleVictoryListener() {
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, new Function1<BattleVictoryEvent, Unit>() {
            @Override
            public Unit invoke(BattleVictoryEvent event) {
                // True if any losing actor is a player. For example, a player beaten by a wild
                // team triggers full cleanup, while a player win only clears the cache entry
                // below.
                boolean isPlayerLose = event.getLosers().stream()
                        .anyMatch(actor -> actor.getType() == ActorType.PLAYER);

                if (isPlayerLose) {
                    handleBattleEnd(event.getBattle());
                } else {
                    battleIdToBossEntities.remove(event.getBattle().getBattleId());
                }
                return Unit.INSTANCE;
            }
        });
    }

    private void registerBattleFledListener() {
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, new Function1<BattleFledEvent, Unit>() {
            @Override
            public Unit invoke(BattleFledEvent event) {
                handleBattleEnd(event.getBattle());
                return Unit.INSTANCE;
            }
        });
    }

    private void handleBattleEnd(PokemonBattle battle) {
        UUID battleId = battle.getBattleId();

        // remove both reads and clears the entry. A second end event for the same battle therefore
        // finds nothing cached and falls back to the scan.
        List<PokemonEntity> bossEntities = battleIdToBossEntities.remove(battleId);

        // Nothing cached for this battle: look for boss entities in the battle itself
        if (bossEntities == null || bossEntities.isEmpty()) {
            // An empty cached list counts as no cache, so an empty list from
            // cacheBattleBossEntities still leads to a scan.
            bossEntities = scanBattleForBossEntities(battle);
        }

        if (bossEntities != null && !bossEntities.isEmpty()) {
            cleanupBossEntities(bossEntities);
        }

        // Runs even when no boss entity was found, so the wild team actors' entities are removed
        // on every fled or player-loss ending.
        cleanupWildTeamActorVirtualEntities(battle);
    }

    // Collects the living boss entities of all wild team actors in the battle
    private List<PokemonEntity> scanBattleForBossEntities(PokemonBattle battle) {
        List<PokemonEntity> bossEntities = new ArrayList<>();

        for (BattleActor actor : battle.getActors()) {
            if (actor instanceof WildTeamBattleActor) {
                WildTeamBattleActor wildTeamActor = (WildTeamBattleActor) actor;
                List<BattlePokemon> teamPokemons = wildTeamActor.getTeamPokemons();

                for (BattlePokemon battlePokemon : teamPokemons) {
                    // Checks the battle copy's original Pokémon. cleanupBossEntities checks the
                    // entity's own Pokémon again before acting.
                    if (PokemonBossUtils.isBoss(battlePokemon.getOriginalPokemon())) {
                        PokemonEntity entity = battlePokemon.getEntity();
                        // Skips entities that are missing, already removed or dead, so only
                        // entities still in the world are returned.
                        if (entity != null && !entity.isRemoved() && entity.isAlive()) {
                            bossEntities.add(entity);
                        }
                    }
                }
            }
        }
        return bossEntities;
    }

    /**
     * Discards the entity held by each wild team actor, if it is still present and alive, using
     * the DISCARDED removal reason.
     */
    private void cleanupWildTeamActorVirtualEntities(PokemonBattle battle) {
        for (BattleActor actor : battle.getActors()) {
            if (actor instanceof WildTeamBattleActor) {
                WildTeamBattleActor wildTeamActor = (WildTeamBattleActor) actor;
                Entity virtualEntity = wildTeamActor.getEntity();

                if (virtualEntity != null && !virtualEntity.isRemoved() && virtualEntity.isAlive()) {
                    virtualEntity.remove(Entity.RemovalReason.DISCARDED);
                }
            }
        }
    }

    /**
     * For each live boss entity, in this order: detach it from the battle, drop its battle busy
     * locks, clear invulnerability, restore full health, then discard it. Null, removed or dead
     * entries are skipped, and so are entities whose Pokémon is not a boss.
     */
    public void cleanupBossEntities(List<PokemonEntity> bossEntities) {
        for (PokemonEntity entity : bossEntities) {
            if (entity == null || entity.isRemoved() || !entity.isAlive())
                continue;

            if (PokemonBossUtils.isBoss(entity.getPokemon())) {

                entity.setBattleId(null);

                // Release the team battle and battle busy locks
                Iterator<Object> lockIterator = entity.getBusyLocks().iterator();
                while (lockIterator.hasNext()) {
                    Object lockObj = lockIterator.next();
                    if (lockObj instanceof String) {
                        String lockStr = (String) lockObj;

                        // A prefix match releases the team battle lock whatever follows the colon.
                        // The exact BATTLE_LOCK string is released as well.
                        if (lockStr.startsWith("pokemon_boss_team_battle:")) {
                            lockIterator.remove();
                        }
                        else if (lockStr.equals(BATTLE_LOCK)) {
                            lockIterator.remove();
                        }
                    }
                }

                entity.setInvulnerable(false);
                entity.setHealth(entity.getMaxHealth());

                entity.discard();
            }
        }
    }

    /**
     * Stores only the non-null boss entities, replacing any earlier list for the same battle id.
     * An input with no bosses stores an empty list, which handleBattleEnd later treats as
     * uncached.
     */
    public void cacheBattleBossEntities(UUID battleId, List<PokemonEntity> bossEntities) {
        List<PokemonEntity> filteredBossEntities = new ArrayList<>();
        for (PokemonEntity entity : bossEntities) {
            if (entity != null && PokemonBossUtils.isBoss(entity.getPokemon())) {
                filteredBossEntities.add(entity);
            }
        }
        battleIdToBossEntities.put(battleId, filteredBossEntities);
    }
}
