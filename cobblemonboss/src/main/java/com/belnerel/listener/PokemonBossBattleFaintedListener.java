/*
 * Records which player-owned Pokémon faint in each battle, and when the battle ends by victory or
 * flee it punishes those Pokémon for a losing player, but only if a wild Pokémon in the battle
 * matches a boss definition by display name. Faint events fill a per-battle, per-player list. The
 * end handler reads that list, rolls a chance for every punish item and fainted Pokémon pair, and
 * applies level, EV and IV reductions or a server command. It then notifies the party store and
 * sends the player one message. A battle id is settled at most once, and its fainted records are
 * dropped after the end handler runs.
 */
package com.belnerel.listener;

import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.manager.ConfigManager;
import com.belnerel.manager.PokemonBossManager;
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
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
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

/**
 * 处理首领战中宝可梦濒死后的惩罚逻辑
 */
public final class PokemonBossBattleFaintedListener {

    /**
     * Ids of battles whose result has been handled; add returning false turns a second victory or
     * flee event for the same battle into a no-op. Nothing in this class removes entries.
     */
    private final Set<UUID> processedBattles = ConcurrentHashMap.newKeySet();
    /**
     * Maps battle id to player UUID to the fainted BattlePokemon, in the order the faint events
     * arrived. A Pokémon that faints twice in one battle appears twice and is rolled twice.
     */
    private final Map<UUID, Map<UUID, List<BattlePokemon>>> faintedPokemonInBattle =
            new ConcurrentHashMap<>();

    private static PokemonBossBattleFaintedListener INSTANCE;

    private static final String PENALTY_MESSAGE_KEY = "boss.penalty.injured";

    /**
     * One generator is shared by every penalty roll.
     */
    private final Random random = new Random();

    private PokemonBossBattleFaintedListener() {
        registerBattleListeners();
    }

    /**
     * The first call constructs the instance, and that is what subscribes the three battle
     * handlers to Cobblemon's events.
     */
    public static PokemonBossBattleFaintedListener getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PokemonBossBattleFaintedListener();
        }
        return INSTANCE;
    }

    private void registerBattleListeners() {
        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL, this::recordFaintedPokemon);
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, this::onBattleVictory);
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, this::onBattleFled);
    }

    private void onBattleVictory(BattleVictoryEvent event) {
        handleBattleResult(event.getBattle(), event.getLosers());
    }

    private void onBattleFled(BattleFledEvent event) {
        PokemonBattle battle = event.getBattle();
        if (battle == null) {
            return;
        }

        // A flee counts as a loss for the fleeing actor alone; if that actor is not a player, the
        // loop in handleBattleResult skips it.
        List<BattleActor> losers = Collections.singletonList(event.getPlayer());
        handleBattleResult(battle, losers);
    }

    private void handleBattleResult(PokemonBattle battle, List<BattleActor> losers) {
        UUID battleId = getBattleId(battle);
        // The battle is marked before the config and boss checks, so a battle that earns no
        // penalty is still marked as handled.
        if (battleId == null || !processedBattles.add(battleId)) {
            return;
        }

        // The finally block removes the fainted records on every exit past this point, including
        // the early returns for disabled penalties or a non-boss battle.
        try {
            if (!ConfigManager.isPenaltyEnabled()) {
                return;
            }

            PokemonBossDefinition bossDef = getBossDefinitionFromBattle(battle);
            if (bossDef == null || !bossDef.hasPunishRule()) {
                return;
            }

            for (BattleActor loser : losers) {
                // Only player actors are punished; wild or NPC losers on the losing side are
                // ignored.
                if (loser instanceof PlayerBattleActor playerActor) {
                    ServerPlayer player = playerActor.getEntity();
                    if (player == null) {
                        continue;
                    }

                    List<BattlePokemon> faintedPokemons =
                            getFaintedPokemons(battleId, player.getUUID());

                    if (faintedPokemons.isEmpty()) {
                        continue;
                    }

                    boolean hasPenalty = handlePlayerFaintedPokemon(player, faintedPokemons, bossDef);

                    if (hasPenalty) {
                        sendPenaltyMessage(player);
                    }
                }
            }
        } finally {
            cleanBattleData(battleId);
        }
    }

    private UUID getBattleId(PokemonBattle battle) {
        return battle != null ? battle.getBattleId() : null;
    }

    private List<BattlePokemon> getFaintedPokemons(UUID battleId, UUID playerId) {
        Map<UUID, List<BattlePokemon>> playerFaintedMap = faintedPokemonInBattle.get(battleId);
        if (playerFaintedMap == null) {
            return Collections.emptyList();
        }
        List<BattlePokemon> list = playerFaintedMap.get(playerId);
        return list != null ? list : Collections.emptyList();
    }

    private PokemonBossDefinition getBossDefinitionFromBattle(PokemonBattle battle) {
        if (battle == null) {
            return null;
        }

        // The first Pokémon actor whose original Pokémon's display name resolves to a boss decides
        // the rules. Player actors are not looked at here.
        for (BattleActor actor : battle.getActors()) {
            if (actor instanceof PokemonBattleActor pokemonActor) {
                BattlePokemon battlePokemon = pokemonActor.getPokemon();
                if (battlePokemon == null) {
                    continue;
                }

                Pokemon pokemon = battlePokemon.getOriginalPokemon();
                if (pokemon == null) {
                    continue;
                }

                String displayName = pokemon.getDisplayName(false).getString();
                PokemonBossDefinition bossDef = PokemonBossManager.getPokemonBossByDisplayName(displayName);
                if (bossDef != null) {
                    return bossDef;
                }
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

        BattleActor owner = faintedPokemon.actor;

        // Only player-owned faints are kept, and they are kept in every battle, because whether it
        // was a boss battle is decided only when it ends.
        if (owner instanceof PlayerBattleActor playerActor) {
            ServerPlayer player = playerActor.getEntity();
            if (player == null) {
                return;
            }

            // The nested computeIfAbsent calls create the battle map and the player list on the
            // first faint.
            faintedPokemonInBattle
                    .computeIfAbsent(battleId, ignored -> new ConcurrentHashMap<>())
                    .computeIfAbsent(player.getUUID(), ignored -> new ArrayList<>())
                    .add(faintedPokemon);
        }
    }

    private boolean handlePlayerFaintedPokemon(ServerPlayer player,
                                               List<BattlePokemon> faintedPokemons,
                                               PokemonBossDefinition bossDef) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (party == null || faintedPokemons.isEmpty() || bossDef.getPunishRule() == null) {
            return false;
        }

        boolean hasPenalty = false;

        // Punish items form the outer loop and fainted Pokémon the inner one. For example, 2 items
        // and 3 fainted Pokémon give 6 independent rolls, and any single success makes this return
        // true, which yields one message.
        for (PokemonBossDefinition.PunishItem punishItem : bossDef.getPunishRule().punishItems()) {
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

    private boolean applyPunishItemToPokemon(ServerPlayer player,
                                             PlayerPartyStore party,
                                             Pokemon pokemon,
                                             PokemonBossDefinition.PunishItem punishItem) {
        double finalChance = resolvePenaltyChance(pokemon, punishItem);
        // nextDouble is in [0, 1), so a chance of 1 always passes and a chance of 0.3 passes when
        // the draw is at most 0.3, roughly 30% of the time.
        if (random.nextDouble() > finalChance) {
            return false;
        }

        boolean changed = false;
        // The non-short-circuit |= lets all three stat penalties run even after an earlier one has
        // changed something.
        changed |= applyLevelPenalty(pokemon, punishItem);
        changed |= applyEffortPenalty(pokemon, punishItem);
        changed |= applyIndividualPenalty(pokemon, punishItem);

        if (punishItem.isCommandPunish()) {
            executePunishCommand(player, punishItem.command());
            // A command punish counts as a change even if the command is blank or fails to parse,
            // which still triggers the party update and the message.
            changed = true;
        }

        if (changed) {
            persistPokemon(player, party, pokemon);
        }

        return changed;
    }

    private double resolvePenaltyChance(Pokemon pokemon, PokemonBossDefinition.PunishItem punishItem) {
        if (punishItem.useCustomChance()) {
            return clampChance(punishItem.chance());
        }

        // The level-based chance from PenaltyChanceCalculator uses the configured minimum, maximum
        // and scale. Unlike a custom chance, it is not passed through clampChance here.
        return PenaltyChanceCalculator.calculate(
                pokemon.getLevel(),
                ConfigManager.getMinPenaltyChance(),
                ConfigManager.getMaxPenaltyChance(),
                ConfigManager.getPenaltyLevelScale()
        );
    }

    private boolean applyLevelPenalty(Pokemon pokemon, PokemonBossDefinition.PunishItem punishItem) {
        if (!punishItem.hasLevelPenalty()) {
            return false;
        }

        int originalLevel = pokemon.getLevel();
        // Levels floor at 1. For example, level 5 with a penalty of 10 becomes max(1, -5) = 1.
        int newLevel = Math.max(1, originalLevel - punishItem.level());

        // A Pokémon already at level 1, or a penalty of zero or less, leaves the level unchanged
        // and reports no change.
        if (newLevel >= originalLevel) {
            return false;
        }

        pokemon.setLevel(newLevel);
        return true;
    }

    private boolean applyEffortPenalty(Pokemon pokemon, PokemonBossDefinition.PunishItem punishItem) {
        if (!punishItem.hasEffortPenalty()) {
            return false;
        }

        boolean changed = false;
        var evs = pokemon.getEvs();

        for (var entry : punishItem.evs().entrySet()) {
            var stat = mapEffortValueTypeToStat(entry.getKey());
            int penalty = entry.getValue();
            if (stat == null || penalty <= 0) {
                continue;
            }

            int currentEv = evs.get(stat);
            // EVs floor at 0. For example, 30 attack EVs with a penalty of 50 become 0, while a
            // stat already at 0 reports no change.
            int newEv = Math.max(0, currentEv - penalty);

            if (newEv < currentEv) {
                evs.set(stat, newEv);
                changed = true;
            }
        }

        return changed;
    }

    private boolean applyIndividualPenalty(Pokemon pokemon, PokemonBossDefinition.PunishItem punishItem) {
        if (!punishItem.hasIndividualPenalty()) {
            return false;
        }

        boolean changed = false;
        var ivs = pokemon.getIvs();

        for (var entry : punishItem.ivs().entrySet()) {
            var stat = mapIndividualValueTypeToStat(entry.getKey());
            int penalty = entry.getValue();
            if (stat == null || penalty <= 0) {
                continue;
            }

            int currentIv = ivs.get(stat);
            // This works the same way as the EV penalty: an IV of 12 with a penalty of 5 becomes
            // 7, and one already at 0 is left as is.
            int newIv = Math.max(0, currentIv - penalty);

            if (newIv < currentIv) {
                ivs.set(stat, newIv);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * The level and stat edits have already been made on the Pokémon object itself. This step
     * serializes it and reports the change to the party store so the edits are stored.
     */
    private void persistPokemon(ServerPlayer player, PlayerPartyStore party, Pokemon pokemon) {
        try {
            MinecraftServer server = player.serverLevel().getServer();
            pokemon.saveToNBT(server.registryAccess(), new CompoundTag());
            party.onPokemonChanged(pokemon);
        } catch (Exception ignored) {
            // 忽略持续化异常，避免影响主逻辑
        }
    }

    private Stats mapEffortValueTypeToStat(
            PokemonBossDefinition.EffortValueType type) {
        // The switch is exhaustive over the enum and maps its six names to Cobblemon's Stats,
        // including the DEFENCE spelling.
        return switch (type) {
            case hp -> Stats.HP;
            case attack -> Stats.ATTACK;
            case defense -> Stats.DEFENCE;
            case special_attack -> Stats.SPECIAL_ATTACK;
            case special_defense -> Stats.SPECIAL_DEFENCE;
            case speed -> Stats.SPEED;
        };
    }

    private Stats mapIndividualValueTypeToStat(
            PokemonBossDefinition.IndividualValueType type) {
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

        ServerLevel level = player.serverLevel();
        MinecraftServer server = level.getServer();

        // Each literal {player} placeholder is replaced with the player's plain name before
        // dispatch.
        String finalCommand = command.replace("{player}", player.getName().getString());

        // The command runs at permission level 4, at the player's position, rotation and level,
        // with the player as the source entity so @s refers to them. withSuppressedOutput keeps
        // the command's feedback from being broadcast.
        CommandSourceStack commandSource = new CommandSourceStack(
                server.createCommandSourceStack().source,
                player.position(),
                player.getRotationVector(),
                level,
                4,
                player.getName().getString(),
                player.getDisplayName(),
                server,
                player
        ).withSuppressedOutput();

        try {
            server.getCommands().getDispatcher().execute(finalCommand, commandSource);
        } catch (CommandSyntaxException ignored) {
            // 忽略命令执行失败，避免影响主逻辑
        }
    }

    private void cleanBattleData(UUID battleId) {
        faintedPokemonInBattle.remove(battleId);
    }

    private void sendPenaltyMessage(ServerPlayer player) {
        player.sendSystemMessage(Component.translatable(PENALTY_MESSAGE_KEY));
    }

    /**
     * Bounds a configured chance to [0, 1]; for example 1.5 becomes 1.0 and -0.2 becomes 0.0.
     */
    private double clampChance(double chance) {
        return Math.max(0D, Math.min(1D, chance));
    }
}
