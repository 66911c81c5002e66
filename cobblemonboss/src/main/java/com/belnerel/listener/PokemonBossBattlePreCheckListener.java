/*
 * Vets every player in a battle that includes a boss Pokémon just before the battle starts, and
 * cancels the battle with a translated reason if a player's party breaks the configured bans. The
 * handler runs only when battle checks are enabled in the config. It checks banned species, then
 * held items, then moves, each behind its own config switch. Each check scans the first six party
 * slots and matches either a registry id string or a readable name against a config list. The
 * first violation found cancels the battle, and no further players are checked.
 */
package com.belnerel.listener;

import com.belnerel.manager.ConfigManager;
import com.belnerel.utils.boss.PokemonBossUtils;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 宝可梦首领战前置校验监听器
 * 功能：对参与首领战的玩家宝可梦进行禁用检测
 * 检测维度：禁用宝可梦名称、禁用携带道具、禁用技能招式
 *
 */
public class PokemonBossBattlePreCheckListener {

    /**
     * 提示文本常量定义（多语言翻译键）
     */
    private static final Component BANNED_POKEMON_TIP = Component.translatable("boss.battle.banned.pokemon");
    private static final Component BANNED_ITEM_TIP = Component.translatable("boss.battle.banned.item");
    private static final Component BANNED_MOVE_TIP = Component.translatable("boss.battle.banned.move");

    /**
     * 注册监听器到Cobblemon事件系统
     * 监听战斗开始前置事件，最高优先级执行
     */
    public void register() {
        // At HIGHEST priority this handler runs ahead of lower-priority BATTLE_STARTED_PRE
        // subscribers, so a cancelled battle is already marked when they see it.
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.HIGHEST, event -> {
            if (!ConfigManager.isBattleCheckEnabled()) {
                return Unit.INSTANCE;
            }
            List<BattleActor> actors = new ArrayList<>();
            // getActors is copied into a list so it can be both streamed here and iterated again
            // in the player check.
            event.getBattle().getActors().forEach(actors::add);
            // The battle counts as a boss battle if any Pokémon on any side is a boss, according
            // to PokemonBossUtils.
            boolean hasBoss = actors.stream()
                    .flatMap(actor -> actor.getPokemonList().stream())
                    .anyMatch(battlePokemon -> PokemonBossUtils.isBoss(battlePokemon.getOriginalPokemon()));
            if (hasBoss) {
                checkAllPlayersForBannedContent(event, actors);
            }
            return Unit.INSTANCE;
        });
    }


    /**
     * 检查所有参与战斗的玩家是否有禁用内容
     */
    private void checkAllPlayersForBannedContent(BattleStartedEvent.Pre event, List<BattleActor> actors) {
        for (BattleActor actor : actors) {
            // An actor may carry several player UUIDs. Each is matched to a ServerPlayer in the
            // battle, and a UUID with no matching player is skipped.
            for (UUID playerUuid : actor.getPlayerUUIDs()) {
                ServerPlayer player = event.getBattle().getPlayers().stream()
                        .filter(p -> p.getUUID().equals(playerUuid))
                        .findFirst()
                        .orElse(null);
                if (player == null) {
                    continue;
                }
                // Species, item and move are checked in that order. The return after the first hit
                // means only one reason is set and later players are not examined.
                if (ConfigManager.isPokemonCheckEnabled() && hasBannedPokemon(player)) {
                    handleBattleCancel(event, player, BANNED_POKEMON_TIP);
                    return;
                }
                if (ConfigManager.isItemCheckEnabled() && hasBannedHoldItem(player)) {
                    handleBattleCancel(event, player, BANNED_ITEM_TIP);
                    return;
                }
                if (ConfigManager.isMoveCheckEnabled() && hasBannedMove(player)) {
                    handleBattleCancel(event, player, BANNED_MOVE_TIP);
                    return;
                }
            }
        }
    }

    /**
     * 处理战斗取消逻辑（取消事件并设置取消原因）
     * 逻辑说明：
     * 如果事件已取消（isCanceled=true），不重复处理
     *
     * @param event            战斗开始前事件
     * @param triggeringPlayer 触发战斗的玩家
     * @param message          提示消息（多语言Component）
     */
    private void handleBattleCancel(BattleStartedEvent.Pre event, ServerPlayer triggeringPlayer, Component message) {
        // Only the first cancellation's reason is kept. The cast holds because
        // Component.translatable returns a MutableComponent.
        if (!event.isCanceled()) {
            event.cancel();
            event.setReason((MutableComponent) message);
        }
    }


    /**
     * 检测玩家宝可梦队伍（靠前6只）是否包含禁用宝可梦
     */
    private boolean hasBannedPokemon(ServerPlayer player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (party == null) return false;
        List<String> bannedPokemonList = ConfigManager.getBannedPokemonList();
        if (bannedPokemonList.isEmpty()) return false;

        // This scans party slots 0 to 5, and empty slots come back null.
        for (int i = 0; i < 6; i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon == null) continue;

            Species species = pokemon.getSpecies();
            ResourceLocation speciesId = species.getResourceIdentifier();
            String speciesName = species.getName();
            // A ban entry matches either the full species id, in namespace:path form, or the
            // species name.
            if (bannedPokemonList.contains(speciesId.toString()) || bannedPokemonList.contains(speciesName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测玩家宝可梦队伍（靠前6只）是否携带禁用持有物品
     */
    private boolean hasBannedHoldItem(ServerPlayer player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (party == null) return false;
        List<String> bannedItemsList = ConfigManager.getBannedItemsList();
        if (bannedItemsList.isEmpty()) return false;

        for (int i = 0; i < 6; i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon == null) continue;

            ItemStack heldItem = pokemon.heldItem();
            if (heldItem == null || heldItem.isEmpty()) continue;

            Item item = heldItem.getItem();
            // Item bans match either the registry key, in namespace:path form, or the stack's
            // display name as text.
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
            if (itemId == null) continue;
            String itemIdStr = itemId.toString();
            String itemName = heldItem.getDisplayName().getString();
            if (bannedItemsList.contains(itemIdStr) || bannedItemsList.contains(itemName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测玩家宝可梦队伍（靠前6只）是否包含禁用招式
     */
    private boolean hasBannedMove(ServerPlayer player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (party == null) return false;
        List<String> bannedMovesList = ConfigManager.getBannedMovesList();
        if (bannedMovesList.isEmpty()) return false;

        for (int i = 0; i < 6; i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon == null) continue;

            for (Move move : pokemon.getMoveSet()) {
                if (move == null) continue;

                MoveTemplate moveTemplate = move.getTemplate();
                if (moveTemplate == null) continue;

                String moveShowdownId = moveTemplate.getName();
                String moveDisplayName = moveTemplate.getDisplayName().getString();
                // Move bans match either the template's name or its display name as text, for
                // every move in the moveset.
                if (bannedMovesList.contains(moveShowdownId) || bannedMovesList.contains(moveDisplayName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
