/*
 * Grants loot when a boss Pokémon loses a battle. The singleton subscribes to Cobblemon's battle
 * victory event when it is first created. For each losing Pokémon actor whose display name matches
 * a boss definition, every distinct winning player rolls that boss's reward list separately. A
 * winning player is either a player actor or the owner of a winning Pokémon. Each entry drops at
 * its own chance or at a level-scaled rate between configured bounds. Items go to the inventory
 * and overflow is dropped at the player's feet, while command rewards run as the player at
 * permission level 4.
 */
package com.belnerel.system.reward;

import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.manager.ConfigManager;
import com.belnerel.manager.PokemonBossManager;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class PokemonBossRewardSystem {

    /**
     * Created lazily by getInstance. Creating it registers the battle listener, so rewards are
     * only handed out after getInstance has been called once.
     */
    private static PokemonBossRewardSystem instance;
    /**
     * One generator is shared by every reward roll for every player.
     */
    private final Random random = new Random();
    
    public static PokemonBossRewardSystem getInstance() {
        if (instance == null) {
            instance = new PokemonBossRewardSystem();
        }
        return instance;
    }

    private PokemonBossRewardSystem() {
        registerBattleListener();
    }

    private void registerBattleListener() {
        // The event API takes a Kotlin Function1 returning Unit, so the handler is wrapped and
        // returns Unit.INSTANCE.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, new Function1<BattleVictoryEvent, Unit>() {
            @Override
            public Unit invoke(BattleVictoryEvent event) {
                handleBossDefeat(event);
                return Unit.INSTANCE;
            }
        });
    }

    private void handleBossDefeat(BattleVictoryEvent event) {
        // Player actors among the losers are skipped. Each losing Pokémon that maps to a boss gets
        // its own reward pass, so two boss losers in one battle pay out twice.
        for (BattleActor loser : event.getLosers()) {
            if (!(loser instanceof PokemonBattleActor pokemonActor)) {
                continue;
            }
            
            BattlePokemon battlePokemon = pokemonActor.getPokemon();
            if (battlePokemon == null) {
                continue;
            }
            
            // The boss lookup compares the original Pokémon's display name.
            Pokemon defeatedPokemon = battlePokemon.getOriginalPokemon();
            if (defeatedPokemon == null) {
                continue;
            }
            
            PokemonBossDefinition bossDef = getBossDefinitionFromPokemon(defeatedPokemon);
            if (bossDef == null) {
                continue;
            }
            
            // 获取击败玩家
            List<ServerPlayer> defeatingPlayers = findDefeatingPlayers(event);
            // With no winning player, including when only unowned Pokémon won, nothing is given.
            if (!defeatingPlayers.isEmpty()) {
                // 给每个击败Boss的玩家发奖励
                for (ServerPlayer player : defeatingPlayers) {
                    giveRewards(player, defeatedPokemon, bossDef);
                }
            }
            // 如果没有玩家击败，不给任何奖励
        }
    }

    private List<ServerPlayer> findDefeatingPlayers(BattleVictoryEvent event) {
        List<ServerPlayer> players = new ArrayList<>();
        
        for (BattleActor winner : event.getWinners()) {
            if (winner instanceof PlayerBattleActor playerActor) {
                ServerPlayer player = playerActor.getEntity();
                if (player != null) {
                    players.add(player);
                }
            } else if (winner instanceof PokemonBattleActor pokemonActor) {
                BattlePokemon battlePokemon = pokemonActor.getPokemon();
                if (battlePokemon != null) {
                    Pokemon pokemon = battlePokemon.getOriginalPokemon();
                    if (pokemon != null) {
                        ServerPlayer owner = pokemon.getOwnerPlayer();
                        if (owner != null) {
                            players.add(owner);
                        }
                    }
                }
            }
        }
        
        // distinct removes a player counted twice, for example as a player actor and as owner of a
        // winning Pokémon actor, so each player is rewarded once per boss.
        return players.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Bosses are matched only by display-name text, so any Pokémon whose name equals a registered
     * boss display name gets that boss's rewards.
     */
    private PokemonBossDefinition getBossDefinitionFromPokemon(Pokemon pokemon) {
        if (pokemon == null) {
            return null;
        }
        
        String displayName = pokemon.getDisplayName(false).getString();
        return PokemonBossManager.getPokemonBossByDisplayName(displayName);
    }

    private void giveRewards(ServerPlayer player, Pokemon bossPokemon, PokemonBossDefinition bossDef) {
        int bossLevel = bossPokemon.getLevel();
        
        List<PokemonBossDefinition.RewardItem> allRewardItems = bossDef.rewardRule().rewardItems();

        if (allRewardItems == null || allRewardItems.isEmpty()) {
            return;
        }

        double minDropRate = ConfigManager.getMinDropRate();
        double maxDropRate = ConfigManager.getMaxDropRate();
        int levelScale = ConfigManager.getLevelScale();
        // The level rate is computed once per player, then every entry is rolled independently
        // against its own rate.
        double levelDropRate = calculateLevelDropRate(bossLevel, levelScale, minDropRate, maxDropRate);
        
        List<ItemStack> itemRewards = new ArrayList<>();

        for (PokemonBossDefinition.RewardItem rewardItem : allRewardItems) {
            double dropRate = rewardItem.useCustomChance() ? rewardItem.chance() : levelDropRate;

            // Clamps to [0, 1]; for example a chance of 1.5 becomes 1.0, which always passes the
            // roll.
            dropRate = Math.max(0.0, Math.min(1.0, dropRate));

            if (random.nextDouble() <= dropRate) {
                // An entry that is neither an item nor a command reward passes the roll but gives
                // nothing.
                if (rewardItem.isItemReward()) {
                    ItemStack itemStack = createItemStack(rewardItem.itemId(), rewardItem.count());
                    if (!itemStack.isEmpty()) {
                        itemRewards.add(itemStack);
                    }
                } else if (rewardItem.isCommandReward()) {
                    executeCommandReward(player, rewardItem.command());
                }
            }
        }

        if (!itemRewards.isEmpty()) {
            giveRewardItems(player, itemRewards);
        }
    }
    
    /**
     * Blank or null commands are ignored. Because {player} is replaced per call, each winning
     * player gets their own run of the command.
     */
    private void executeCommandReward(ServerPlayer player, String command) {
        if (command == null || command.isBlank()) {
            return;
        }
        
        ServerLevel level = player.serverLevel();
        // 替换命令中的{player}占位符为当前玩家名（每个玩家单独执行）
        String finalCommand = command.replace("{player}", player.getName().getString());
        
        // 获取服务器命令源
        CommandSource serverCommandSource = level.getServer().createCommandSourceStack().source;
        
        // 创建以玩家为发送者的命令源
        CommandSourceStack commandSource = new CommandSourceStack(
                serverCommandSource,
                player.position(),
                new Vec2(player.getXRot(), player.getYRot()),
                level,
                4,
                player.getName().getString(),
                player.getDisplayName(),
                level.getServer(),
                player
        ).withSuppressedOutput();
        
        // 执行命令
        try {
            // Permission level 4 in the stack above lets the command run whatever the player's own
            // permissions are. Position, rotation, level and entity come from the player, so
            // relative coordinates and @s resolve to them. A syntax error is only logged, and the
            // remaining rewards still run.
            level.getServer().getCommands().getDispatcher().execute(finalCommand, commandSource);
        } catch (CommandSyntaxException e) {
            System.err.println("Failed to run boss reward command: " + finalCommand + ", error: " + e.getMessage());
        }
    }

    /**
     * Linear between the bounds, capped at levelScale. With min 0.1, max 0.5 and scale 100, level
     * 50 gives ratio 0.5 and rate 0.3, and level 150 is capped to ratio 1, giving rate 0.5.
     */
    private double calculateLevelDropRate(int bossLevel, int levelScale, double minDropRate, double maxDropRate) {
        double levelRatio = (double) Math.min(bossLevel, levelScale) / levelScale;
        return minDropRate + (maxDropRate - minDropRate) * levelRatio;
    }

    /**
     * A null or air item gives an empty stack, which the caller drops from the list. A count below
     * 1 is raised to 1.
     */
    private ItemStack createItemStack(ResourceLocation itemId, int count) {
        Item item = BuiltInRegistries.ITEM.get(itemId);
        if (item == null || item == Items.AIR) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(item, Math.max(1, count));
    }

    private void giveRewardItems(ServerPlayer player, List<ItemStack> rewards) {
        ServerLevel level = player.serverLevel();
        boolean inventoryFull = false;

        for (ItemStack reward : rewards) {
            if (reward.isEmpty()) {
                continue;
            }

            // 尝试添加到背包
            boolean addedToInventory = player.getInventory().add(reward);

            if (!addedToInventory) {
                // 如果添加失败，说明背包满了
                inventoryFull = true;

                // 生成物品实体
                Vec3 pos = player.position();
                ItemEntity itemEntity = new ItemEntity(level, pos.x, pos.y, pos.z, reward);
                level.addFreshEntity(itemEntity);
            }
        }

        // 如果有物品掉落到地面，发送消息
        if (inventoryFull) {
            sendInventoryFullMessage(player);
        }
    }

    private void sendInventoryFullMessage(ServerPlayer player) {
        String messageKey = "boss.rewards.inventory_full";
        Component message = getTranslatedMessage(player, messageKey);

        player.sendSystemMessage(message);
    }

    /**
     * Returns a translatable component, so the client resolves the key into text.
     */
    private Component getTranslatedMessage(ServerPlayer player, String key) {
        return Component.translatable(key);
    }
}
