/*
 * Turns a one-on-one battle between a player and a wild boss Pokémon into a boss fight by hooking
 * the pre-start battle event. For each event it finds which side holds the boss and looks up the
 * boss's selected config from its persistent data. It cancels the battle if the player has too few
 * healthy party members. If the battle format does not fit the config's battle mode, it cancels
 * the battle and queues a restart with a rebuilt format on the server executor. When the battle
 * goes ahead, it swaps the boss actor's AI by reflection, fills several runtime registries keyed
 * by the boss's UUID, and adds an end handler that runs the lifecycle close hook.
 */
package com.belnerel.listener;

import com.belnerel.battle.BossBattleModeSupport;
import com.belnerel.battle.ai.BossBattleAI;
import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.manager.PokemonBossManager;
import com.belnerel.patch.BossAsymmetricRuntimeRegistry;
import com.belnerel.patch.BossBattleLifecycleHooks;
import com.belnerel.patch.BossBattleStatsRuntimeRegistry;
import com.belnerel.patch.BossMultiActionRuntimeRegistry;
import com.belnerel.patch.BossPhaseRuntimeRegistry;
import com.belnerel.utils.boss.PokemonBossUtils;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class PokemonBossAIListener {
    /**
     * Resolved once when the class loads and null if the field cannot be found; while it is null,
     * every pre-start event is ignored.
     */
    private static final Field BATTLE_AI_FIELD = resolveBattleAiField();
    /**
     * Holds the keys of battles whose restart is in progress. It is a concurrent set because keys
     * are removed inside the task handed to server.execute.
     */
    private static final Set<UUID> REBUILD_GUARD = ConcurrentHashMap.newKeySet();
    private static final String MSG_TOO_POWERFUL = "message.boss.challenge_too_powerful";
    private static final String MSG_ENCOUNTER_POWERFUL = "message.boss.encounter_powerful";

    public void register() {
        // The Kotlin event callback must return Unit, hence Unit.INSTANCE after the handler runs.
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.HIGH, event -> {
            handleBattleStartedPre(event);
            return Unit.INSTANCE;
        });
    }

    private void handleBattleStartedPre(BattleStartedEvent.Pre event) {
        PokemonBattle battle = event.getBattle();
        if (battle == null || BATTLE_AI_FIELD == null) {
            return;
        }

        BossBattleContext context = resolveBossContext(battle);
        if (context == null || context.selectedConfig() == null) {
            return;
        }

        // The party-size check runs before any rebuild, so a battle cancelled for too few Pokémon
        // is never restarted.
        if (cancelIfPlayerPokemonNotEnough(event, context)) {
            return;
        }
        boolean nativeMatch = BossBattleModeSupport.matches(battle, context.selectedConfig().battleMode());
        if (!nativeMatch) {
            // When the rebuild declines (guard already held, no format, cancel failed or no
            // server), control falls through and the boss AI is applied to the battle as it
            // stands. The restarted battle takes this path.
            boolean rebuilding = rebuildBattleIfNeeded(event, context);
            if (rebuilding) {
                return;
            }
        }

        applyBossAiAndRuntimeData(battle, context);
    }

    /**
     * The end handler returns null to satisfy its Kotlin function type. If setting the field
     * throws IllegalAccessException, the runtime data and end handler are skipped, because they
     * sit in the same try.
     */
    private void applyBossAiAndRuntimeData(PokemonBattle battle, BossBattleContext context) {
        try {
            BATTLE_AI_FIELD.set(context.bossActor(),
                    new BossBattleAI(context.bossBattlePokemon(), context.selectedConfig()));
            registerRuntimeData(battle, context.bossPokemon(), context.selectedConfig(), context.bossOnSide1());
            battle.getOnEndHandlers().add(endedBattle -> {
                BossBattleLifecycleHooks.onCloseBattle(endedBattle);
                return null;
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private boolean cancelIfPlayerPokemonNotEnough(BattleStartedEvent.Pre event, BossBattleContext context) {
        if (context == null || context.selectedConfig() == null) {
            return false;
        }
        PokemonBossDefinition.BattleMode battleMode = context.selectedConfig().battleMode();
        // A null mode, or playerSlots of zero or below, requires one Pokémon. For example,
        // playerSlots 2 with one healthy party member cancels the battle, and the message carries
        // 2.
        final int requiredCount = battleMode == null ? 1 : Math.max(1, battleMode.playerSlots());
        int availableCount = getAvailablePokemonCount(context.playerUuid());
        if (availableCount >= requiredCount) {
            return false;
        }

        MutableComponent message = Component.translatable(MSG_TOO_POWERFUL, requiredCount);
        try {
            event.setReason(message);
            event.cancel();
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when the original battle is cancelled and a restart task is queued. Each
     * early exit releases the guard, so a later battle is not blocked.
     */
    private boolean rebuildBattleIfNeeded(BattleStartedEvent.Pre event, BossBattleContext context) {
        // The guard lets the rebuilt battle pass through this listener without being rebuilt again
        UUID guardKey = context.playerUuid() != null ? context.playerUuid() : context.bossPokemon().getUuid();
        if (!REBUILD_GUARD.add(guardKey)) {
            return false;
        }

        BattleFormat rebuiltFormat = BossBattleModeSupport.buildFormat(context.battle(), context.selectedConfig().battleMode());
        if (rebuiltFormat == null) {
            REBUILD_GUARD.remove(guardKey);
            return false;
        }

        if (!cancelPreBattleForRebuild(event)) {
            REBUILD_GUARD.remove(guardKey);
            return false;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            REBUILD_GUARD.remove(guardKey);
            return false;
        }
        PokemonBattle originalBattle = context.battle();
        // The restart reuses both sides of the cancelled battle. The guard stays held until
        // startBattle returns, success or failure, so the new battle's own pre-start event sees
        // it.
        server.execute(() -> {
            try {
                BattleRegistry.startBattle(rebuiltFormat, originalBattle.getSide1(), originalBattle.getSide2(), true);
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                REBUILD_GUARD.remove(guardKey);
            }
        });
        return true;
    }

    /**
     * Any exception is swallowed and reported as false, so the caller keeps the original battle.
     */
    private boolean cancelPreBattleForRebuild(BattleStartedEvent.Pre event) {
        try {
            event.setReason(Component.translatable(MSG_ENCOUNTER_POWERFUL));
            event.cancel();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private void registerRuntimeData(PokemonBattle battle, Pokemon pokemon, PokemonBossDefinition.RandomBossConfig selectedConfig,
                                     boolean bossOnSide1) {
        // Clearing runs first so entries left by an earlier battle with the same Pokémon do not
        // mix with the new config.
        clearRuntimeData(pokemon);
        if (pokemon == null || selectedConfig == null) {
            return;
        }

        // A copy is passed so the registry does not share the config's list.
        List<String> baseMoves = selectedConfig.moves() != null ? new ArrayList<>(selectedConfig.moves()) : Collections.emptyList();
        if (selectedConfig.phaseSkills() != null && !selectedConfig.phaseSkills().isEmpty()) {
            BossPhaseRuntimeRegistry.register(pokemon.getUuid(), baseMoves, selectedConfig.phaseSkills());
        }
        if (selectedConfig.customBattleStats() != null) {
            BossBattleStatsRuntimeRegistry.register(pokemon.getUuid(), selectedConfig.customBattleStats());
        }

        // Slots depend on which side the boss stands on, so bossOnSide1 must match the context
        // that was resolved.
        List<Integer> sideSlots = BossBattleModeSupport.resolveSideSlots(selectedConfig.battleMode(), bossOnSide1);
        if (sideSlots != null && !sideSlots.isEmpty()) {
            BossAsymmetricRuntimeRegistry.register(pokemon.getUuid(), sideSlots);
        }
        // This registration is unconditional, unlike the phase, stats and slot entries.
        BossMultiActionRuntimeRegistry.register(pokemon.getUuid(), selectedConfig.actionsPerTurn());
        BossBattleLifecycleHooks.markTouched(battle, pokemon.getUuid());
    }

    private void clearRuntimeData(Pokemon pokemon) {
        if (pokemon == null) {
            return;
        }
        BossPhaseRuntimeRegistry.remove(pokemon.getUuid());
        BossBattleStatsRuntimeRegistry.remove(pokemon.getUuid());
        BossAsymmetricRuntimeRegistry.remove(pokemon.getUuid());
        BossMultiActionRuntimeRegistry.remove(pokemon.getUuid());
    }

    /**
     * Accepts only battles with exactly one actor per side. It tries player on side 1 against boss
     * on side 2 first, then the reverse with bossOnSide1 true.
     */
    private BossBattleContext resolveBossContext(PokemonBattle battle) {
        if (battle == null || battle.getSide1() == null || battle.getSide2() == null) {
            return null;
        }

        BattleActor[] side1Actors = battle.getSide1().getActors();
        BattleActor[] side2Actors = battle.getSide2().getActors();
        if (side1Actors == null || side2Actors == null || side1Actors.length != 1 || side2Actors.length != 1) {
            return null;
        }

        BossBattleContext leftPlayerVsRightBoss = buildContext(battle, side1Actors[0], side2Actors[0], false);
        if (leftPlayerVsRightBoss != null) {
            return leftPlayerVsRightBoss;
        }
        return buildContext(battle, side2Actors[0], side1Actors[0], true);
    }

    /**
     * Yields null unless the player-side actor is a PLAYER PlayerBattleActor and the other is a
     * WILD PokemonBattleActor whose effected Pokémon is a boss with a resolvable config.
     */
    private BossBattleContext buildContext(PokemonBattle battle, BattleActor playerSideActor, BattleActor bossSideActor,
                                           boolean bossOnSide1) {
        if (!(playerSideActor instanceof PlayerBattleActor playerActor)) {
            return null;
        }
        if (!(bossSideActor instanceof PokemonBattleActor bossActor)) {
            return null;
        }
        if (playerActor.getType() != ActorType.PLAYER || bossActor.getType() != ActorType.WILD) {
            return null;
        }

        BattlePokemon bossBattlePokemon = bossActor.getPokemon();
        if (bossBattlePokemon == null || bossBattlePokemon.getEffectedPokemon() == null) {
            return null;
        }
        Pokemon bossPokemon = bossBattlePokemon.getEffectedPokemon();
        if (!PokemonBossUtils.isBoss(bossPokemon)) {
            return null;
        }

        PokemonBossDefinition.RandomBossConfig selectedConfig = resolveSelectedConfig(bossPokemon);
        if (selectedConfig == null) {
            return null;
        }

        // Only the first player UUID is kept, and it may be null. Later steps treat a null UUID as
        // zero available Pokémon and as a reason to key the guard by the boss.
        UUID playerUuid = firstUuid(playerActor.getPlayerUUIDs());
        return new BossBattleContext(
                battle,
                playerUuid,
                bossActor,
                bossBattlePokemon,
                bossPokemon,
                selectedConfig,
                bossOnSide1
        );
    }

    private static Field resolveBattleAiField() {
        try {
            Field field = AIBattleActor.class.getDeclaredField("battleAI");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first element, or null for a null or empty iterable.
     */
    private UUID firstUuid(Iterable<UUID> uuids) {
        if (uuids == null) {
            return null;
        }
        Iterator<UUID> iterator = uuids.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    /**
     * Counts battle-team members with health above zero. A missing player, server or party yields
     * 0, which makes the caller cancel the battle. For example, a party of six with four fainted
     * gives 2.
     */
    private int getAvailablePokemonCount(UUID playerUuid) {
        if (playerUuid == null) {
            return 0;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return 0;
        }
        ServerPlayer player = server.getPlayerList().getPlayer(playerUuid);
        if (player == null) {
            return 0;
        }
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

    /**
     * Both persistent keys must be present. The index is bounds-checked against the definition's
     * config list, so index 3 with three configs, or any negative index, yields null.
     */
    private PokemonBossDefinition.RandomBossConfig resolveSelectedConfig(Pokemon pokemon) {
        if (pokemon == null) {
            return null;
        }

        if (pokemon.getPersistentData().contains("boss_unique_id") &&
                pokemon.getPersistentData().contains("boss_config_index")) {
            String uniqueId = pokemon.getPersistentData().getString("boss_unique_id");
            int configIndex = pokemon.getPersistentData().getInt("boss_config_index");
            var definition = PokemonBossManager.getPokemonBossByUniqueId(uniqueId);
            if (definition == null || definition.randomConfigs() == null) {
                return null;
            }
            if (configIndex < 0 || configIndex >= definition.randomConfigs().size()) {
                return null;
            }
            return definition.randomConfigs().get(configIndex);
        }
        return null;
    }

    /**
     * Bundles everything the handler needs, resolved once, so later steps need not search the
     * sides again.
     */
    private record BossBattleContext(
            PokemonBattle battle,
            UUID playerUuid,
            PokemonBattleActor bossActor,
            BattlePokemon bossBattlePokemon,
            Pokemon bossPokemon,
            PokemonBossDefinition.RandomBossConfig selectedConfig,
            boolean bossOnSide1
    ) {
    }
}
