// Stand-in for Cobblemon's PlayerBattleActor: a player (looked up by uuid on the running server) and their battle team.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.util.LocalizationUtilsKt;
import java.util.List;
import java.util.UUID;
import kotlin.Pair;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class PlayerBattleActor extends BattleActor implements EntityBackedBattleActor<ServerPlayer> {
    public PlayerBattleActor(UUID uuid, List<BattlePokemon> pokemonList) { super(uuid, pokemonList); }

    public ServerPlayer getEntity() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.getPlayerList().getPlayer(getUuid());
    }
    public Iterable<UUID> getPlayerUUIDs() { return List.of(getUuid()); }
    public ActorType getType() { return ActorType.PLAYER; }
    public MutableComponent getName() {
        ServerPlayer player = getEntity();
        return Component.literal(player != null ? player.getName().getString() : getUuid().toString());
    }
    public MutableComponent nameOwned(String name) { return LocalizationUtilsKt.battleLang("owned_pokemon", getName(), name); }
    public Pair<ServerLevel, Vec3> getWorldAndPosition() {
        ServerPlayer player = getEntity();
        return player == null ? null : new Pair<>(player.serverLevel(), player.position());
    }
}
