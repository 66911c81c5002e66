package com.belnerel;

import com.belnerel.manager.ConfigManager;
import com.belnerel.manager.PokemonBossManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Test fixture: a stand-in server started as the host starts it, with one operator player at
 * (0, 64, 0). Until the mod's constructor compiles, each test hands in the part of the mod's
 * wiring that it needs.
 */
public final class TestServer {
    public final MinecraftServer server;
    public final ServerPlayer player;

    public TestServer(Path dataPack, Runnable wiring) {
        server = new MinecraftServer();
        if (dataPack != null) {
            server.addDataPack(dataPack);
        }
        ConfigManager.initialize(new ModContainer("cobblemonboss"));
        wiring.run();
        ServerLifecycleHooks.handleServerStarting(server);
        PokemonBossManager.getInstance().onResourceManagerReload(server.getResourceManager());
        ServerLifecycleHooks.handleServerStarted(server);
        player = new ServerPlayer(server, server.overworld(), "Steve");
        player.setPos(0, 64, 0);
        player.setPermissionLevel(4);
        server.getPlayerList().addPlayer(player);
        server.overworld().addFreshEntity(player);
    }

    /** Runs a command as the player and returns what the player was told meanwhile. */
    public List<String> run(String command) {
        int before = player.receivedMessages.size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return player.receivedMessages.subList(before, player.receivedMessages.size()).stream().map(Component::getString).toList();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }
}
