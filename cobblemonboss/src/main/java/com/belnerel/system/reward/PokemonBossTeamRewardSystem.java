/*
 * Grants configured loot when a battle ends with a boss team among the losers. The constructor
 * subscribes a handler to Cobblemon's battle-victory event, so rewards flow only once getInstance
 * has been called. The handler takes the first losing WildTeamBattleActor that has a known team
 * definition and at least one winning player, and computes that team's average level to set a
 * level-based drop rate. For each winning player it rolls every configured reward separately. Hits
 * are split into item stacks, which go to the inventory or drop at the player, and server
 * commands, which run with {player} replaced.
 */
package com.belnerel.system.reward;

import com.belnerel.battle.actor.WildTeamBattleActor;
import com.belnerel.data.PokemonBossTeamDefinition;
import com.belnerel.manager.ConfigManager;
import com.belnerel.manager.PokemonBossTeamManager;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * 宝可梦Boss队伍奖励系统
 * 在队伍战斗被击败时给予配置的奖励
 */
public class PokemonBossTeamRewardSystem {

    /**
     * Created on the first getInstance call. Construction also registers the event handler, so
     * keeping a single instance keeps a single handler on the event.
     */
    private static PokemonBossTeamRewardSystem instance;
    /**
     * One shared generator for every drop roll in calculateRewards, across all players and
     * battles.
     */
    private final Random random = new Random();

    // 私有构造函数，确保单例
    private PokemonBossTeamRewardSystem() {
        // 注册战斗事件监听
        registerBattleListener();
    }

    /**
     * 获取单例实例
     */
    public static PokemonBossTeamRewardSystem getInstance() {
        if (instance == null) {
            instance = new PokemonBossTeamRewardSystem();
        }
        return instance;
    }

    /**
     * 注册战斗事件监听
     */
    private void registerBattleListener() {
        // The event API takes a Kotlin function, so the handler is wrapped in a Function1 that
        // returns Unit.INSTANCE after delegating.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, new Function1<BattleVictoryEvent, Unit>() {
            @Override
            public Unit invoke(BattleVictoryEvent event) {
                PokemonBossTeamRewardSystem.this.handleBossTeamDefeat(event);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * 处理Boss队伍被击败事件
     */
    private void handleBossTeamDefeat(BattleVictoryEvent event) {
        // 检查是否有Boss队伍输了（被击败）
        boolean rewardGiven = false;

        // Losers are scanned in order, and only the first boss team that resolves to an id, a
        // definition and winners pays out. Losers that are not team actors, or that fail a check,
        // are skipped and the scan goes on.
        for (BattleActor loser : event.getLosers()) {
            if (rewardGiven) {
                break; // 只给一次奖励
            }

            // 检查是否是Boss队伍
            if (loser instanceof WildTeamBattleActor teamActor) {
                // 获取Boss队伍ID
                ResourceLocation teamId = teamActor.getBossTeamId();
                // A team actor without a boss id is not tied to any definition, so it yields
                // nothing.
                if (teamId == null) {
                    continue;
                }

                // 获取队伍定义
                PokemonBossTeamDefinition teamDef = PokemonBossTeamManager.getBossTeamDefinition(teamId);
                // An id that is not in the manager, for example after its definition was removed
                // from config, is skipped instead of failing.
                if (teamDef == null) {
                    continue;
                }

                // 获取队伍平均等级，用于奖励计算
                int teamAvgLevel = getTeamAverageLevel(teamActor);
                // 获取赢得战斗的玩家（可能有多个）
                List<ServerPlayer> winningPlayers = findWinningPlayers(event);
                // The winner list comes from the event, not from this loser, so if it is empty
                // here it is empty for every loser. Continuing only finishes the scan without
                // paying out.
                if (winningPlayers.isEmpty()) {
                    continue; // 没有玩家赢得战斗，不给予奖励
                }

                // 给所有赢得战斗的玩家发放奖励
                for (ServerPlayer player : winningPlayers) {
                    // Each player gets a separate call, so each gets independent rolls, and two
                    // winners of the same battle can receive different items.
                    giveTeamRewards(player, teamDef, teamAvgLevel);
                }

                // Set only after payout, which ends the outer loop on its next pass.
                rewardGiven = true; // 已给出奖励，停止处理其他Boss队伍
            }
        }
    }

    /**
     * 获取Boss队伍的平均等级
     */
    private int getTeamAverageLevel(WildTeamBattleActor teamActor) {
        // The average divides by the list size even when an entry has no original Pokémon. Such
        // entries add 0 but still count: levels 60 and 40 plus one missing entry give 100 / 3 =
        // 33.
        List<BattlePokemon> battlePokemons = teamActor.getPokemonList();
        if (battlePokemons.isEmpty()) {
            // A team with no Pokémon is treated as level 50 for drop-rate purposes.
            return 50; // 默认等级
        }

        int totalLevel = 0;
        for (BattlePokemon battlePokemon : battlePokemons) {
            Pokemon pokemon = battlePokemon.getOriginalPokemon();
            if (pokemon != null) {
                totalLevel += pokemon.getLevel();
            }
        }

        // Integer division truncates, and the floor of 1 keeps an all-missing team from reporting
        // level 0.
        return Math.max(1, totalLevel / battlePokemons.size()); // 确保至少为1
    }

    /**
     * 找到赢得战斗的玩家
     */
    private List<ServerPlayer> findWinningPlayers(BattleVictoryEvent event) {
        List<ServerPlayer> players = new ArrayList<>();

        // 从赢家中找到玩家
        for (BattleActor winner : event.getWinners()) {
            // Only player actors count as winners; AI actors on the winning side are ignored.
            if (winner instanceof PlayerBattleActor playerActor) {
                // 获取关联的服务端玩家
                ServerPlayer player = playerActor.getEntity();
                if (player != null) {
                    players.add(player);
                }
            }
        }

        // 去重，防止同一个玩家被添加多次
        return players.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 向玩家发放队伍奖励
     */
    private void giveTeamRewards(ServerPlayer player, PokemonBossTeamDefinition teamDef, int teamAvgLevel) {
        // Returns before rolling anything when the team has no reward block or an empty reward
        // list.
        if (teamDef.defeatRewards() == null || teamDef.defeatRewards().getRewardItems().isEmpty()) {
            return; // 没有配置奖励
        }

        // 准备存放物品奖励和指令奖励的列表
        List<ItemStack> itemRewards = new ArrayList<>();
        // calculateRewards fills both lists as out-parameters, and each list is only acted on when
        // it has entries.
        List<String> commandRewards = new ArrayList<>();

        // 计算奖励，传入空列表用于存放物品奖励和指令奖励
        calculateRewards(teamAvgLevel, teamDef, itemRewards, commandRewards);

        // 给物品奖励
        if (!itemRewards.isEmpty()) {
            giveRewardItems(player, itemRewards);
        }

        // 执行指令奖励
        if (!commandRewards.isEmpty()) {
            executeCommandRewards(player, commandRewards);
        }
    }

    /**
     * 计算奖励（物品和指令分开）
     */
    private void calculateRewards(int teamAvgLevel, PokemonBossTeamDefinition teamDef, List<ItemStack> itemRewards, List<String> commandRewards) {
        // 获取配置参数
        double minDropRate = ConfigManager.getMinDropRate();
        double maxDropRate = ConfigManager.getMaxDropRate();
        // The level-based rate rises linearly from minDropRate at level 0 to maxDropRate at
        // levelScale, then stays at maxDropRate. With min 0.1, max 0.5 and scale 100, a team of
        // average level 50 gets 0.3 and a team of level 120 gets 0.5.
        int levelScale = ConfigManager.getLevelScale();

        // 计算基础概率
        double levelDropRate = calculateLevelDropRate(teamAvgLevel, levelScale, minDropRate, maxDropRate);

        // 应用概率计算每个奖励
        for (PokemonBossTeamDefinition.RewardItem rewardItem : teamDef.defeatRewards().getRewardItems()) {
            // 优先使用配置的chance，如果为0或未指定，则使用等级计算的概率
            double dropRate = rewardItem.getChance() > 0 ? rewardItem.getChance() : levelDropRate;
            // A configured chance above 1 is clamped to 1, so that reward always drops. Only a
            // chance of 0 or less falls back to the level-based rate.
            dropRate = Math.max(0, Math.min(1, dropRate)); // 确保概率在0-1之间

            // nextDouble is below 1, so a rate of 1 always passes. Each reward rolls
            // independently, so one battle can grant several rewards or none.
            if (random.nextDouble() <= dropRate) {
                // A reward that is neither an item nor a command still rolls, but a hit adds
                // nothing.
                if (rewardItem.isItemReward()) {
                    // 如果是物品奖励，创建对应的ItemStack
                    ResourceLocation itemId = rewardItem.getItemId();
                    int count = rewardItem.getCount();

                    // 创建物品堆
                    ItemStack stack = createItemStack(itemId, count);
                    // Ids that do not resolve to an item give an empty stack and are dropped
                    // without notice.
                    if (!stack.isEmpty()) {
                        itemRewards.add(stack);
                    }
                } else if (rewardItem.isCommandReward()) {
                    // 如果是指令奖励，将指令添加到指令列表
                    commandRewards.add(rewardItem.getCommand());
                }
            }
        }
    }

    /**
     * 执行指令奖励
     */
    private void executeCommandRewards(ServerPlayer player, List<String> commands) {
        // Commands need the server's dispatcher; without a server, the whole command list is
        // dropped.
        MinecraftServer server = player.getServer();
        if (server == null) return;
        for (String command : commands) {
            // Null or blank entries are skipped so that the dispatcher never receives an empty
            // command.
            if (command == null || command.isBlank()) continue;
            // Every "{player}" occurrence becomes the player's plain name. With "give {player}
            // diamond", a player named Ash yields "give Ash diamond".
            String finalCommand = command.replace("{player}", player.getName().getString());
            // The source runs at permission level 4 with the player as executing entity, at the
            // player's position, rotation and level. Commands can therefore target @s or use
            // relative coordinates. withSuppressedOutput keeps feedback out of chat.
            CommandSourceStack commandSource = new CommandSourceStack(
                    player.createCommandSourceStack().source,
                    player.position(),
                    new Vec2(player.getXRot(), player.getYRot()),
                    player.serverLevel(),
                    4,
                    player.getName().getString(),
                    player.getDisplayName(),
                    server,
                    player
            ).withSuppressedOutput();
            try {
                // A syntax error skips only this command; the later commands in the list still run.
                server.getCommands().getDispatcher().execute(
                        finalCommand,
                        commandSource);
            } catch (CommandSyntaxException e) {
                // The failure goes to standard error with the substituted command text, and the
                // loop moves on to the next command.
                System.err.println("Failed to run boss team reward command: " + finalCommand + ", error: " + e.getMessage());
            }
        }
    }

    /**
     * 根据等级计算掉落概率（线性插值）
     */
    private double calculateLevelDropRate(int teamLevel, int levelScale, double minDropRate, double maxDropRate) {
        // 限制等级在levelScale以内
        double levelRatio = (double) Math.min(teamLevel, levelScale) / levelScale;
        // 线性插值计算当前概率
        return minDropRate + (maxDropRate - minDropRate) * levelRatio;
    }

    /**
     * 创建物品堆
     */
    private ItemStack createItemStack(ResourceLocation itemId, int count) {
        // An id missing from the item registry resolves to air, so the AIR check is what filters
        // unknown ids.
        Item item = BuiltInRegistries.ITEM.get(itemId);
        if (item == null || item == Items.AIR) {
            return ItemStack.EMPTY;
        }

        // 确保数量大于0
        int validCount = Math.max(1, count);
        // A zero or negative configured count is raised to 1, so a reward that hits always gives
        // at least one item.
        return new ItemStack(item, validCount);
    }

    /**
     * 直接将物品放入玩家背包，背包满则掉落
     */
    private void giveRewardItems(ServerPlayer player, List<ItemStack> rewards) {
        ServerLevel level = player.serverLevel();
        boolean inventoryFull = false;

        for (ItemStack reward : rewards) {
            // 跳过空物品堆
            if (reward.isEmpty()) continue;

            // 尝试直接添加到玩家背包
            boolean added = player.getInventory().add(reward);

            // A stack the inventory does not accept is spawned as a world entity, one block above
            // the player's position, using the same stack object.
            if (!added) {
                // 如果背包已满，在玩家位置生成物品实体
                Vec3 pos = player.position();
                ItemEntity itemEntity = new ItemEntity(
                        level,
                        pos.x,
                        pos.y + 1, // 生成在玩家头顶一点
                        pos.z,
                        reward
                );

                // 添加到世界中
                level.addFreshEntity(itemEntity);
                // The flag gathers across all rewards, so at most one notice is sent per call,
                // however many stacks were dropped.
                inventoryFull = true;
            }
        }

        // 如果有物品掉落，发送提示消息
        if (inventoryFull) {
            sendInventoryFullMessage(player);
        }
    }

    /**
     * 发送背包满提示消息
     */
    private void sendInventoryFullMessage(ServerPlayer player) {
        String messageKey = "boss.rewards.inventory_full";
        Component message = getTranslatedMessage(player, messageKey);
        player.sendSystemMessage(message);
    }

    /**
     * 获取翻译后的消息
     */
    private Component getTranslatedMessage(ServerPlayer player, String key) {
        // A translatable component carries only the key; the receiving client resolves it in its
        // own language.
        return Component.translatable(key);
    }
}
