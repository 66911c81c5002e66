/*
 * Applies a boss team's punishment to players who lose to, or flee from, a battle against a wild
 * boss team. Fainting events fill faintedPokemonInBattle per battle and per player; when the
 * battle ends in victory or flight, each losing player's recorded Pokémon are rolled against every
 * punish item in the team's rule, and changed Pokémon are reported to the party. processedBattles
 * lets only the first end event of a battle be handled, and the fainted records are dropped once
 * that event is handled. The single instance subscribes to the three Cobblemon events when first
 * built.
 */
package com.belnerel.listener;

import com.belnerel.battle.actor.WildTeamBattleActor;
import com.belnerel.data.PokemonBossTeamDefinition;
import com.belnerel.manager.ConfigManager;
import com.belnerel.manager.PokemonBossTeamManager;
import com.belnerel.utils.boss.PenaltyChanceCalculator;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec2;

public final class PokemonBossTeamBattleFaintedListener {

    /**
     * Battle ids whose end was already handled; ids are only ever added, so any later victory or
     * flee event for the same id is ignored.
     */
    private final Set<UUID> processedBattles = ConcurrentHashMap.newKeySet();

    /**
     * Battle id to player UUID to that player's fainted battle Pokémon, in the order the events
     * arrived; the two map levels are concurrent.
     */
    private final Map<UUID, Map<UUID, List<BattlePokemon>>> faintedPokemonInBattle = new ConcurrentHashMap<>();

    private static PokemonBossTeamBattleFaintedListener INSTANCE;
    private static final String PENALTY_MESSAGE_KEY = "boss.penalty.injured";

    private final Random random = new Random();

    private PokemonBossTeamBattleFaintedListener() {
        registerBattleListeners();
    }

    /**
     * Created lazily on first call, and construction registers the event listeners, so this call
     * is what turns punishments on; later calls return the same instance without subscribing
     * again.
     */
    public static PokemonBossTeamBattleFaintedListener getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PokemonBossTeamBattleFaintedListener();
        }
        return INSTANCE;
    }

    private void registerBattleListeners() {
        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL, this::recordFaintedPokemon);
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, this::handleBattleVictory);
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, this::handleBattleFled);
    }

    private void handleBattleVictory(BattleVictoryEvent event) {
        PokemonBattle battle = event.getBattle();
        UUID battleId = getBattleId(battle);

        // add returns false for an id already handled, so whichever of victory or flee arrives
        // first is the only one processed; the finally below drops the fainted records even when
        // an early return skips punishment.
        if (battleId == null || !processedBattles.add(battleId)) {
            return;
        }
        try {
            if (!ConfigManager.isPenaltyEnabled()) {
                return;
            }
            // Punishment applies only when a wild team actor is among the winners; its team id
            // selects the definition and its rule.
            WildTeamBattleActor teamWinner = findTeamActor(event.getWinners());
            if (teamWinner == null) {
                return;
            }
            PokemonBossTeamDefinition teamDef = getTeamDefinition(teamWinner);
            if (teamDef == null || !teamDef.hasPunishRule()) {
                return;
            }

            handleLoserPlayersPunish(battleId, event.getLosers(), teamDef);
        } finally {
            cleanBattleData(battleId);
        }
    }

    private void handleBattleFled(BattleFledEvent event) {
        PokemonBattle battle = event.getBattle();
        UUID battleId = getBattleId(battle);

        if (battleId == null || !processedBattles.add(battleId)) {
            return;
        }
        try {
            if (!ConfigManager.isPenaltyEnabled()) {
                return;
            }
            // For a flee the team actor is searched among all actors, and only the fleeing player
            // is treated as a loser.
            WildTeamBattleActor teamActor = findTeamActor(battle.getActors());
            if (teamActor == null) {
                return;
            }
            PokemonBossTeamDefinition teamDef = getTeamDefinition(teamActor);
            if (teamDef == null || !teamDef.hasPunishRule()) {
                return;
            }
            List<BattleActor> losers = Collections.singletonList(event.getPlayer());
            handleLoserPlayersPunish(battleId, losers, teamDef);
        } finally {
            cleanBattleData(battleId);
        }
    }

    private void handleLoserPlayersPunish(UUID battleId, List<BattleActor> losers, PokemonBossTeamDefinition teamDef) {
        for (BattleActor loser : losers) {
            // Non-player losers, players without an entity and players with no recorded faints get
            // nothing; one message is sent per player, however many penalties landed.
            if (!(loser instanceof PlayerBattleActor playerActor)) {
                continue;
            }

            ServerPlayer player = playerActor.getEntity();
            if (player == null) {
                continue;
            }
            List<BattlePokemon> faintedPokemons = getFaintedPokemons(battleId, player.getUUID());
            if (faintedPokemons.isEmpty()) {
                continue;
            }
            boolean hasPenalty = handlePlayerFaintedPokemon(player, faintedPokemons, teamDef);

            if (hasPenalty) {
                sendPenaltyMessage(player);
            }
        }
    }

    private UUID getBattleId(PokemonBattle battle) {
        return battle != null ? battle.getBattleId() : null;
    }

    /**
     * Missing battle or player entries yield an empty list rather than null.
     */
    private List<BattlePokemon> getFaintedPokemons(UUID battleId, UUID playerId) {
        Map<UUID, List<BattlePokemon>> playerFaintedMap = faintedPokemonInBattle.get(battleId);

        if (playerFaintedMap == null) {
            return Collections.emptyList();
        }

        List<BattlePokemon> list = playerFaintedMap.get(playerId);
        return list != null ? list : Collections.emptyList();
    }

    private PokemonBossTeamDefinition getTeamDefinition(WildTeamBattleActor teamActor) {
        if (teamActor == null || teamActor.getBossTeamId() == null) {
            return null;
        }
        return PokemonBossTeamManager.getBossTeamDefinition(teamActor.getBossTeamId());
    }

    /**
     * Returns the first wild team actor found, or null; any later team actors are not considered.
     */
    private WildTeamBattleActor findTeamActor(Iterable<BattleActor> actors) {
        for (BattleActor actor : actors) {
            if (actor instanceof WildTeamBattleActor teamActor) {
                return teamActor;
            }
        }
        return null;
    }

    private void recordFaintedPokemon(BattleFaintedEvent event) {
        PokemonBattle battle = event.getBattle();
        UUID battleId = getBattleId(battle);

        if (battleId == null) {
            return;
        }

        BattlePokemon faintedPokemon = event.getKilled();
        if (faintedPokemon == null) {
            return;
        }

        // Only faints of Pokémon owned by a player actor are recorded, since only those players
        // can be punished.
        BattleActor owner = faintedPokemon.actor;
        if (!(owner instanceof PlayerBattleActor playerActor)) {
            return;
        }

        ServerPlayer player = playerActor.getEntity();
        if (player == null) {
            return;
        }

        // Both map levels are created on first use for this battle and player.
        faintedPokemonInBattle
                .computeIfAbsent(battleId, ignored -> new ConcurrentHashMap<>())
                .computeIfAbsent(player.getUUID(), ignored -> new ArrayList<>())
                .add(faintedPokemon);
    }

    private boolean handlePlayerFaintedPokemon(
            ServerPlayer player,
            List<BattlePokemon> faintedPokemons,
            PokemonBossTeamDefinition teamDef
    ) {

        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (party == null || faintedPokemons.isEmpty() || teamDef.getPunishRule() == null) {
            return false;
        }

        boolean hasPenalty = false;
        // Every punish item is rolled separately for every fainted Pokémon, so 2 items and 3
        // fainted Pokémon make 6 independent rolls; the result is true if any roll changed
        // something.
        for (PokemonBossTeamDefinition.PunishItem punishItem : teamDef.getPunishRule().punishItems()) {
            for (BattlePokemon battlePokemon : faintedPokemons) {
                Pokemon pokemon = battlePokemon.getOriginalPokemon();
                if (pokemon == null) {
                    continue;
                }
                if (applyPunishItemToPokemon(player, party, pokemon, punishItem)) {
                    hasPenalty = true;
                }
            }
        }

        return hasPenalty;
    }


    private boolean applyPunishItemToPokemon(
            ServerPlayer player,
            PlayerPartyStore party,
            Pokemon pokemon,
            PokemonBossTeamDefinition.PunishItem punishItem
    ) {

        double finalChance = resolvePenaltyChance(pokemon, punishItem);
        // nextDouble is in [0, 1) and the item is skipped only when the roll exceeds the chance:
        // with chance 0.25, a roll of 0.30 skips and 0.20 applies; a chance of 1 always applies.
        if (random.nextDouble() > finalChance) {
            return false;
        }

        boolean changed = false;
        // The non-short-circuit |= makes all three penalties run even after one has already
        // changed the Pokémon.
        changed |= applyLevelPenalty(pokemon, punishItem);
        changed |= applyEffortPenalty(pokemon, punishItem);
        changed |= applyIndividualPenalty(pokemon, punishItem);

        // A command punish counts as a change whether or not the command runs, so it triggers the
        // party update and the penalty message; with 3 fainted Pokémon the command can run up to 3
        // times.
        if (punishItem.isCommandPunish()) {
            executePunishCommand(player, punishItem.command());
            changed = true;
        }

        if (changed) {
            persistPokemon(player, party, pokemon);
        }

        return changed;
    }

    private double resolvePenaltyChance(Pokemon pokemon, PokemonBossTeamDefinition.PunishItem punishItem) {
        if (punishItem.useCustomChance()) {
            // A custom chance is clamped into [0, 1], so 1.5 acts as 1 and -0.2 as 0; otherwise
            // the chance comes from the Pokémon's level and the configured minimum, maximum and
            // level scale.
            return clampChance(punishItem.chance());
        }
        return PenaltyChanceCalculator.calculate(
                pokemon.getLevel(),
                ConfigManager.getMinPenaltyChance(),
                ConfigManager.getMaxPenaltyChance(),
                ConfigManager.getPenaltyLevelScale()
        );
    }

    private boolean applyLevelPenalty(Pokemon pokemon, PokemonBossTeamDefinition.PunishItem punishItem) {
        if (!punishItem.hasLevelPenalty()) {
            return false;
        }
        int originalLevel = pokemon.getLevel();
        // Level never drops below 1: at level 5 a penalty of 10 gives max(1, -5) = 1. A Pokémon
        // already at 1, or a penalty of zero or below, leaves the level unchanged and returns
        // false.
        int newLevel = Math.max(1, originalLevel - punishItem.level());

        if (newLevel >= originalLevel) {
            return false;
        }
        pokemon.setLevel(newLevel);
        return true;
    }

    private boolean applyEffortPenalty(Pokemon pokemon, PokemonBossTeamDefinition.PunishItem punishItem) {
        if (!punishItem.hasEffortPenalty()) {
            return false;
        }

        boolean changed = false;
        EVs evs = pokemon.getEvs();

        for (Map.Entry<PokemonBossTeamDefinition.EffortValueType, Integer> entry : punishItem.evs().entrySet()) {
            Stats stat = mapEffortValueTypeToStat(entry.getKey());
            int penalty = entry.getValue();

            if (stat != null && penalty > 0) {
                int currentEv = evs.get(stat);
                // Each listed EV loses the penalty, floored at 0, so 30 minus 50 becomes 0; zero
                // or negative penalties and EVs already at 0 are skipped and do not count as a
                // change.
                int newEv = Math.max(0, currentEv - penalty);
                if (newEv < currentEv) {
                    evs.set(stat, newEv);
                    changed = true;
                }
            }
        }
        return changed;
    }

    private boolean applyIndividualPenalty(Pokemon pokemon, PokemonBossTeamDefinition.PunishItem punishItem) {
        if (!punishItem.hasIndividualPenalty()) {
            return false;
        }
        boolean changed = false;
        IVs ivs = pokemon.getIvs();
        for (Map.Entry<PokemonBossTeamDefinition.IndividualValueType, Integer> entry : punishItem.ivs().entrySet()) {
            Stats stat = mapIndividualValueTypeToStat(entry.getKey());
            int penalty = entry.getValue();

            if (stat != null && penalty > 0) {
                int currentIv = ivs.get(stat);
                // Same rule for IVs: an IV of 12 with a penalty of 5 becomes 7, and nothing goes
                // below 0.
                int newIv = Math.max(0, currentIv - penalty);
                if (newIv < currentIv) {
                    ivs.set(stat, newIv);
                    changed = true;
                }
            }
        }

        return changed;
    }


    private void persistPokemon(ServerPlayer player, PlayerPartyStore party, Pokemon pokemon) {
        try {
            MinecraftServer server = player.getServer();
            if (server == null) {
                return;
            }

            // The Pokémon is written to a new tag, never to its own persistent data, which the save
            // includes, and then the party is told it changed. Failures are dropped.
            pokemon.saveToNBT(server.registryAccess(), new CompoundTag());
            party.onPokemonChanged(pokemon);
        } catch (Exception ignored) {
        }
    }


    private Stats mapEffortValueTypeToStat(PokemonBossTeamDefinition.EffortValueType type) {
        // The switch expression must cover every enum constant, so a new EV type needs a case here
        // before the code compiles; the IV mapping below follows the same rule.
        return switch (type) {
            case hp -> Stats.HP;
            case attack -> Stats.ATTACK;
            case defense -> Stats.DEFENCE;
            case special_attack -> Stats.SPECIAL_ATTACK;
            case special_defense -> Stats.SPECIAL_DEFENCE;
            case speed -> Stats.SPEED;
        };
    }

    private Stats mapIndividualValueTypeToStat(PokemonBossTeamDefinition.IndividualValueType type) {
        return switch (type) {
            case hp -> Stats.HP;
            case attack -> Stats.ATTACK;
            case defense -> Stats.DEFENCE;
            case special_attack -> Stats.SPECIAL_ATTACK;
            case special_defense -> Stats.SPECIAL_DEFENCE;
            case speed -> Stats.SPEED;
        };
    }

    private void executePunishCommand(ServerPlayer player, String command) {
        if (command == null || command.isBlank()) {
            return;
        }

        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }

        ServerLevel level = player.serverLevel();

        // Every {player} in the command is replaced with the player's plain name before parsing.
        String finalCommand = command.replace("{player}", player.getName().getString());

        // The source takes the player's position, rotation, level and entity but permission level
        // 4, the highest vanilla level, so the command can do things the player could not; output
        // is suppressed so command feedback does not reach chat.
        CommandSourceStack commandSource = new CommandSourceStack(
                player.createCommandSourceStack().source,
                player.position(),
                new Vec2(player.getXRot(), player.getYRot()),
                level,
                4,
                player.getName().getString(),
                player.getDisplayName(),
                server,
                player
        ).withSuppressedOutput();

        try {
            // Only syntax errors from the dispatcher are caught here, and they are dropped; a
            // blank command or a missing server returns before this point.
            server.getCommands().getDispatcher().execute(finalCommand, commandSource);
        } catch (CommandSyntaxException e) {
        }
    }


    private void cleanBattleData(UUID battleId) {
        faintedPokemonInBattle.remove(battleId);
    }

    private void sendPenaltyMessage(ServerPlayer player) {
        player.sendSystemMessage(Component.translatable(PENALTY_MESSAGE_KEY));
    }


    private double clampChance(double chance) {
        return Math.max(0.0, Math.min(1.0, chance));
    }
}
