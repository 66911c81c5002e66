/*
 * Starts a boss battle when a player triggers a boss team: it picks a single or double battle
 * against the triggering player, or a two-versus-two multi battle when a second nearby player can
 * join. The trigger method gathers nearby players, derives a boss level from their Pokemon levels
 * and spawns the boss entities around the player. It then hands those entities to one of the two
 * battle-start methods. Each boss's runtime data is registered when it is created and cleared when
 * the battle ends or fails to start. Entities from a failed start are passed to the shared cleanup
 * listener.
 */
package com.belnerel.listener.teambattle;

import com.belnerel.battle.actor.WildTeamBattleActor;
import com.belnerel.battle.ai.TeamBossBattleAI;
import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.data.PokemonBossTeamDefinition;
import com.belnerel.manager.ConfigManager;
import com.belnerel.manager.PokemonBossManager;
import com.belnerel.utils.boss.PokemonBossCreator;
import com.belnerel.utils.boss.PokemonBossGlow;
import com.belnerel.utils.boss.PokemonBossLevelUtils;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class PokemonBossBattleService {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static PokemonBossBattleService INSTANCE;
    private static final BattleFormat SINGLE_BATTLE_FORMAT =
            BattleFormat.Companion.getGEN_9_SINGLES();

    private static final BattleFormat DOUBLE_BATTLE_FORMAT =
            BattleFormat.Companion.getGEN_9_DOUBLES();

    private static final BattleFormat MULTI_BATTLE_FORMAT =
            BattleFormat.Companion.getGEN_9_MULTI();

    /**
     * Serves as both the minimum number of unique ids a team definition must list and the cap on
     * bosses spawned outside a multi battle.
     */
    private static final int MAX_POKEMON_BOSS_TEAM_SIZE = 2;

    private static final int POKEMON_BOSS_TEAM_SIZE_FOR_MULTI = 2;

    /**
     * Half the side length of the cube-shaped search box, so players up to 15 blocks away on each
     * axis count, corners included.
     */
    private static final double PLAYER_SEARCH_RADIUS = 15.0;

    /**
     * Cap on the player side, counting the triggering player.
     */
    private static final int MAX_PLAYER_TEAM_SIZE = 2;

    /**
     * Minimum number of healthy Pokemon another player needs before a multi battle is chosen.
     */
    private static final int PLAYER_POKEMON_COUNT = 1;

    private final PokemonBossTeamBattleCleanupListener cleanupListener;

    private final PokemonBossRuntimeDataService pokemonBossRuntimeDataService;

    /**
     * Both collaborators are fetched once here and shared by every battle this service starts.
     */
    private PokemonBossBattleService() {
        this.cleanupListener = PokemonBossTeamBattleCleanupListener.getInstance();
        this.pokemonBossRuntimeDataService = PokemonBossRuntimeDataService.getInstance();
    }
    public static PokemonBossBattleService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PokemonBossBattleService();
        }
        return INSTANCE;
    }
    public void triggerPokemonBossTeamBattle(ServerPlayer triggerPlayer,
                                             PokemonBossTeamDefinition pokemonBossTeam) {

        // A team listing fewer than two unique ids is ignored entirely, even when the player could
        // only field one Pokemon.
        if (pokemonBossTeam == null || pokemonBossTeam.getPokemonUniqueIds() == null ||
            pokemonBossTeam.getPokemonUniqueIds().size() < MAX_POKEMON_BOSS_TEAM_SIZE) {
            return;
        }

        int triggerPlayerHealthyCount = getPlayerAvailablePokemonCount(triggerPlayer);

        if (triggerPlayerHealthyCount <= 0) {
            return;
        }

        // The list always holds the triggering player first and at most one other player.
        List<ServerPlayer> playerTeam = scanNearbyValidPlayers(triggerPlayer);

        // A multi battle needs at least one other nearby player with a usable Pokemon
        boolean isMultiBattle = false;
        if (playerTeam.size() > 1) {
            List<ServerPlayer> otherPlayers = playerTeam.stream()
                    .filter(p -> !p.getUUID().equals(triggerPlayer.getUUID()))
                    .toList();

            isMultiBattle = otherPlayers.stream()
                    .anyMatch(p -> getPlayerAvailablePokemonCount(p) >= PLAYER_POKEMON_COUNT);
        }

        if (isMultiBattle) {

            // In a multi battle the boss level follows the strongest Pokemon across both players,
            // so a weaker partner faces bosses scaled to the stronger one.
            int teamMaxLevel = getTeamMaxPokemonLevel(playerTeam);

            // Floors the computed level at 1 so a result of zero or below never reaches boss
            // creation.
            int pokemonBossLevel = Math.max(
                    PokemonBossLevelUtils.calculateCustomBossLevel(teamMaxLevel), 1);

            List<PokemonEntity> pokemonBossEntities = createPokemonBossTeamEntities(
                    triggerPlayer, pokemonBossTeam, pokemonBossLevel,
                    POKEMON_BOSS_TEAM_SIZE_FOR_MULTI);

            // The scan already caps the list at two, so this subList normally keeps it whole;
            // start2v2 then rejects any team that is not exactly two players.
            int safePlayerCount = Math.min(playerTeam.size(), MAX_PLAYER_TEAM_SIZE);
            start2v2MultiPokemonBossBattle(playerTeam.subList(0, safePlayerCount),
                    pokemonBossEntities, pokemonBossTeam);

        } else {

            // Boss team size follows the number of healthy Pokemon the player has
            int dynamicPokemonBossSize = Math.min(triggerPlayerHealthyCount, MAX_POKEMON_BOSS_TEAM_SIZE);

            // For example, 1 healthy Pokemon gives one boss and a singles battle, while 5 healthy
            // Pokemon give two bosses and a doubles battle.
            int playerMaxLevel = PokemonBossLevelUtils.getPlayerMaxPokemonLevel(triggerPlayer);
            int pokemonBossLevel = Math.max(
                    PokemonBossLevelUtils.calculateCustomBossLevel(playerMaxLevel), 1);

            List<PokemonEntity> pokemonBossEntities = createPokemonBossTeamEntities(
                    triggerPlayer, pokemonBossTeam, pokemonBossLevel,
                    dynamicPokemonBossSize);

            // If any boss was skipped during creation, the count falls short and the spawned
            // bosses are removed instead of starting a battle.
            if (pokemonBossEntities.size() == dynamicPokemonBossSize && dynamicPokemonBossSize > 0) {
                startSinglePokemonBossBattle(triggerPlayer, pokemonBossEntities,
                        dynamicPokemonBossSize, pokemonBossTeam);
            } else {
                cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
            }
        }
    }
    /**
     * Returns 0 for an empty list, which the later max(..., 1) turns into a usable level.
     */
    private int getTeamMaxPokemonLevel(List<ServerPlayer> playerTeam) {
        int teamMaxLevel = 0;
        for (ServerPlayer player : playerTeam) {
            int playerMax = PokemonBossLevelUtils.getPlayerMaxPokemonLevel(player);
            if (playerMax > teamMaxLevel) {
                teamMaxLevel = playerMax;
            }
        }
        return teamMaxLevel;
    }
    /**
     * Returns only the entities that were actually sent out, so the result can be shorter than
     * teamSize when definitions are missing or creation fails. Callers compare the size to decide
     * whether to start a battle.
     */
    private List<PokemonEntity> createPokemonBossTeamEntities(ServerPlayer player,
                                                              PokemonBossTeamDefinition pokemonBossTeam,
                                                              int level, int teamSize) {
        List<PokemonEntity> pokemonBossEntities = new ArrayList<>();
        ServerLevel levelWorld = player.serverLevel();
        Random random = ThreadLocalRandom.current();
        BlockPos playerPos = player.blockPosition();

        // Copying before shuffling keeps the team definition's own list order unchanged while the
        // bosses are chosen at random.
        List<String> shuffledUniqueIds = new ArrayList<>(pokemonBossTeam.getPokemonUniqueIds());
        Collections.shuffle(shuffledUniqueIds);
        List<String> selectedUniqueIds = shuffledUniqueIds.subList(0,
                Math.min(teamSize, shuffledUniqueIds.size()));
        for (int i = 0; i < selectedUniqueIds.size(); i++) {
            String uniqueId = selectedUniqueIds.get(i);
            PokemonBossDefinition pokemonBossDefinition =
                    PokemonBossManager.getPokemonBossByUniqueId(uniqueId);
            if (pokemonBossDefinition == null || pokemonBossDefinition.randomConfigs() == null ||
                pokemonBossDefinition.randomConfigs().isEmpty()) {
                continue;
            }
            // Spread the bosses evenly on a circle of radius 5 around the player
            double angle = Math.PI * 2 * i / teamSize;
            int offsetX = (int) (Math.cos(angle) * 5);
            int offsetZ = (int) (Math.sin(angle) * 5);
            BlockPos spawnPos = playerPos.offset(offsetX, 0, offsetZ);

            BlockPos safeSpawnPos = findSafeSpawnPosition(levelWorld, spawnPos);
            if (safeSpawnPos == null) {
                continue;
            }
            PokemonBossDefinition.RandomBossConfig randomConfig =
                    pokemonBossDefinition.getRandomConfig(random);
            if (randomConfig == null || !randomConfig.isEffortValuesValid()) {
                continue;
            }
            // The position of the chosen config in the definition's list is passed to boss
            // creation. A config not found in that list skips the boss.
            int configIndex = pokemonBossDefinition.randomConfigs().indexOf(randomConfig);
            if (configIndex < 0) {
                continue;
            }
            Pokemon pokemonBossPokemon = PokemonBossCreator.createBossPokemon(
                    pokemonBossDefinition, level, random, randomConfig, configIndex);
            if (pokemonBossPokemon == null) {
                continue;
            }
            // Registered before sendOut so the data is present while the entity is being set up. A
            // failed sendOut clears it again below.
            pokemonBossRuntimeDataService.registerPokemonBossRuntimeData(
                    pokemonBossPokemon, randomConfig);
            // Adding 0.5 centers the entity on the block instead of its corner.
            Vec3 spawnVec = new Vec3(safeSpawnPos.getX() + 0.5, safeSpawnPos.getY(), safeSpawnPos.getZ() + 0.5);
            PokemonEntity pokemonBossEntity = pokemonBossPokemon.sendOut(levelWorld,
                    spawnVec, null, entity -> {
                entity.setInvulnerable(ConfigManager.isBossImmuneEnabled());
                entity.setCustomName(pokemonBossPokemon.getDisplayName(true));
                entity.setCustomNameVisible(true);
                PokemonBossGlow.setupGlowOnly(entity, pokemonBossPokemon, levelWorld);
                entity.setNoAi(false);
                // Gives each boss a random facing. The body rotation is copied so the model
                // matches the head direction.
                entity.setYRot(random.nextFloat() * 360);
                entity.setYBodyRot(entity.getYRot());
                return null;
            });
            if (pokemonBossEntity != null) {
                pokemonBossEntities.add(pokemonBossEntity);
            } else {
                pokemonBossRuntimeDataService.clearPokemonBossRuntimeData(pokemonBossPokemon);
            }
        }
        return pokemonBossEntities;
    }
    /**
     * teamSize chooses the format (1 for singles, 2 for doubles, anything else falls back to
     * singles). The player's whole healthy party is sent in regardless of teamSize.
     */
    private void startSinglePokemonBossBattle(ServerPlayer player,
                                              List<PokemonEntity> pokemonBossEntities,
                                              int teamSize,
                                              PokemonBossTeamDefinition pokemonBossTeam) {
        if (player == null || pokemonBossEntities == null || pokemonBossEntities.isEmpty()) {
            return;
        }
        PlayerPartyStore playerParty = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (playerParty == null) {
            cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
            return;
        }
        List<BattlePokemon> playerBattleTeam = new ArrayList<>();
        // Fainted Pokemon are dropped. An empty result means the player cannot battle, and the
        // bosses are cleaned up.
        for (BattlePokemon bp : playerParty.toBattleTeam(false, false, null)) {
            if (bp.getHealth() > 0) {
                playerBattleTeam.add(bp);
            }
        }
        if (playerBattleTeam.isEmpty()) {
            cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
            return;
        }
        BattleFormat battleFormat =
                switch (teamSize) {
            case 1 -> SINGLE_BATTLE_FORMAT;
            case 2 -> DOUBLE_BATTLE_FORMAT;
            default -> SINGLE_BATTLE_FORMAT;
        };

        PlayerBattleActor playerActor = new PlayerBattleActor(player.getUUID(), playerBattleTeam);
        // All bosses share one actor, so in doubles one AI controls both slots on the wild side.
        WildTeamBattleActor pokemonBossTeamActor =
                WildTeamBattleActor.fromPokemonEntities(pokemonBossEntities,
                new TeamBossBattleAI(), Cobblemon.config.getDefaultFleeDistance(),
                pokemonBossTeam.teamId());
        // The busy lock is added before starting, so the bosses are already marked busy while the
        // battle registry sets up. It is removed again only if the start errors.
        String battleLockKey = "pokemon_boss_team_battle:" + pokemonBossTeam.teamId();
        pokemonBossEntities.forEach(entity -> entity.getBusyLocks().add(battleLockKey));

        BattleStartResult result = BattleRegistry.startBattle(battleFormat,
                new BattleSide(new BattleActor[] { playerActor }),
                new BattleSide(new BattleActor[] { pokemonBossTeamActor }), false);

        if (result instanceof SuccessfulBattleStart successfulStart) {
            PokemonBattle battle = successfulStart.getBattle();
            UUID battleId = battle.getBattleId();
            // The cleanup listener receives its own copy of the list, keyed by battle id, so later
            // changes to the caller's list do not affect what it will clean up.
            cleanupListener.cacheBattleBossEntities(battleId, new ArrayList<>(pokemonBossEntities));
            // Tags each entity with the battle id, which links the spawned entity to the running
            // battle.
            pokemonBossEntities.forEach(entity -> entity.getEntityData()
                    .set(PokemonEntity.getBATTLE_ID(), Optional.of(battleId)));
            attachPokemonBossRuntimeCleanupOnBattleEnd(battle, pokemonBossEntities);
        } else if (result instanceof ErroredBattleStart) {
            // The lock is released before the entities are cleaned up, so nothing is left holding
            // this team's key after a failed start.
            pokemonBossEntities.forEach(entity -> entity.getBusyLocks().remove(battleLockKey));
            cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
        }
    }
    private void start2v2MultiPokemonBossBattle(List<ServerPlayer> playerTeam,
                                                List<PokemonEntity> pokemonBossEntities,
                                                PokemonBossTeamDefinition pokemonBossTeam) {
        // Requires exactly two players and two bosses. Anything else, for example a boss skipped
        // during creation, discards the spawned bosses.
        if (playerTeam.size() != MAX_PLAYER_TEAM_SIZE
            || pokemonBossEntities.size() != POKEMON_BOSS_TEAM_SIZE_FOR_MULTI) {
            cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
            return;
        }
        List<PlayerBattleActor> playerActors = new ArrayList<>();
        for (ServerPlayer player : playerTeam) {
            PlayerPartyStore playerParty = Cobblemon.INSTANCE.getStorage().getParty(player);

            // A missing party or a party with no healthy Pokemon for either player aborts the
            // whole multi battle and removes both bosses. Actors already built for the first
            // player are then discarded.
            if (playerParty == null) {
                cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
                return;
            }

            List<BattlePokemon> playerBattleTeam = new ArrayList<>();
            for (BattlePokemon bp : playerParty.toBattleTeam(false, false, null)) {
                if (bp.getHealth() > 0) {
                    playerBattleTeam.add(bp);
                }
            }

            if (playerBattleTeam.isEmpty()) {
                cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
                return;
            }
            PlayerBattleActor playerActor = new PlayerBattleActor(
                    player.getUUID(), playerBattleTeam);
            playerActors.add(playerActor);
        }
        // Each boss gets its own actor so the multi format has one actor per slot
        List<WildTeamBattleActor> pokemonBossActors = new ArrayList<>();
        // The key differs from the singles/doubles key by the 2v2 segment, so the two battle kinds
        // use distinct lock keys for the same team.
        String battleLockKey = "pokemon_boss_team_battle:2v2:" + pokemonBossTeam.teamId();
        for (PokemonEntity pokemonBossEntity : pokemonBossEntities) {
            // Each boss actor wraps a single entity and gets its own TeamBossBattleAI instance.
            WildTeamBattleActor pokemonBossActor = WildTeamBattleActor.fromPokemonEntities(
                    Collections.singletonList(pokemonBossEntity),
                    new TeamBossBattleAI(),
                    Cobblemon.config.getDefaultFleeDistance(), pokemonBossTeam.teamId());
            pokemonBossActors.add(pokemonBossActor);
            pokemonBossEntity.getBusyLocks().add(battleLockKey);
        }
        BattleSide playerSide = new BattleSide(playerActors.toArray(new PlayerBattleActor[0]));
        BattleSide pokemonBossSide = new BattleSide(
                pokemonBossActors.toArray(new WildTeamBattleActor[0]));

        BattleStartResult result = BattleRegistry.startBattle(
                MULTI_BATTLE_FORMAT, playerSide, pokemonBossSide, false);

        if (result instanceof SuccessfulBattleStart successfulStart) {
            PokemonBattle battle = successfulStart.getBattle();
            UUID battleId = battle.getBattleId();
            cleanupListener.cacheBattleBossEntities(battleId, new ArrayList<>(pokemonBossEntities));
            pokemonBossEntities.forEach(entity -> entity.getEntityData()
                    .set(PokemonEntity.getBATTLE_ID(), Optional.of(battleId)));
            attachPokemonBossRuntimeCleanupOnBattleEnd(battle, pokemonBossEntities);
        } else if (result instanceof ErroredBattleStart) {
            pokemonBossEntities.forEach(entity -> entity.getBusyLocks().remove(battleLockKey));
            cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
        }
    }
    /**
     * The end handler only clears runtime data. Entity removal after the battle is left to
     * whatever uses the listener's cached entities.
     */
    private void attachPokemonBossRuntimeCleanupOnBattleEnd(PokemonBattle battle,
                                                            List<PokemonEntity> pokemonBossEntities) {
        if (battle == null || pokemonBossEntities == null || pokemonBossEntities.isEmpty()) {
            return;
        }
        // The lambda captures the same list the caller used, so the entities cleared are those
        // spawned for this battle.
        battle.getOnEndHandlers().add(b -> {
            pokemonBossRuntimeDataService.clearPokemonBossRuntimeData(pokemonBossEntities);
            return null;
        });
    }
    /**
     * Clears runtime data first and then passes the entities to the cleanup listener. Called on
     * every abort path once bosses have been spawned.
     */
    private void cleanupPokemonBossEntitiesAndRuntimeData(List<PokemonEntity> pokemonBossEntities) {
        pokemonBossRuntimeDataService.clearPokemonBossRuntimeData(pokemonBossEntities);
        cleanupListener.cleanupBossEntities(pokemonBossEntities);
    }
    /**
     * Players are taken in the order the world query returns them. The loop stops once the list
     * reaches two, so only the first eligible neighbour is kept.
     */
    private List<ServerPlayer> scanNearbyValidPlayers(ServerPlayer initiatingPlayer) {
        List<ServerPlayer> validPlayers = new ArrayList<>();
        validPlayers.add(initiatingPlayer);

        ServerLevel level = initiatingPlayer.serverLevel();
        AABB searchArea = new AABB(
                initiatingPlayer.getX() - PLAYER_SEARCH_RADIUS,
                initiatingPlayer.getY() - PLAYER_SEARCH_RADIUS,
                initiatingPlayer.getZ() - PLAYER_SEARCH_RADIUS,
                initiatingPlayer.getX() + PLAYER_SEARCH_RADIUS,
                initiatingPlayer.getY() + PLAYER_SEARCH_RADIUS,
                initiatingPlayer.getZ() + PLAYER_SEARCH_RADIUS
        );

        List<ServerPlayer> nearbyPlayers = level.getEntitiesOfClass(ServerPlayer.class, searchArea);

        for (ServerPlayer player : nearbyPlayers) {
            // The query box includes the triggering player, who is already in the list, so that
            // player is skipped here to avoid counting them twice.
            if (player.getUUID().equals(initiatingPlayer.getUUID())) {
                continue;
            }

            if (validPlayers.size() >= MAX_PLAYER_TEAM_SIZE) {
                break;
            }

            if (player.isRemoved() || player.isSpectator()) {
                continue;
            }

            // Players already taking part in any battle are excluded. Party health is not checked
            // here but later, by the trigger method.
            boolean isInBattle = BattleRegistry
                    .getBattleByParticipatingPlayer(player) != null;
            if (isInBattle) {
                continue;
            }

            validPlayers.add(player);
        }

        return validPlayers;
    }
    /**
     * Returns 0 when the party store is missing, which callers treat the same as a party with no
     * healthy Pokemon.
     */
    private int getPlayerAvailablePokemonCount(ServerPlayer player) {
        PlayerPartyStore playerParty = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (playerParty == null) {
            return 0;
        }

        int count = 0;
        for (BattlePokemon bp : playerParty.toBattleTeam(false, false, null)) {
            if (bp.getHealth() > 0) {
                count++;
            }
        }
        return count;
    }
    // Looks up to 10 blocks upward for a solid block with air above it; falls back to the given position
    private BlockPos findSafeSpawnPosition(ServerLevel level, BlockPos centerPos) {
        // Only positions from centerPos upward are checked. On flat ground the offset position is
        // the air block at the player's foot level, so no solid block is found and centerPos
        // itself is returned. If a solid block sits there with air above, the block one higher is
        // used instead, for example 65 when 64 is solid.
        for (int y = centerPos.getY(); y < centerPos.getY() + 10; y++) {
            BlockPos checkPos = new BlockPos(centerPos.getX(), y, centerPos.getZ());
            BlockPos abovePos = checkPos.above();

            if (level.getBlockState(checkPos).isSolid() &&
                level.getBlockState(abovePos).isAir()) {
                return abovePos;
            }
        }

        return centerPos;
    }
}
