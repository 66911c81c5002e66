package com.belnerel;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Test fixture: a stand-in server that loads the mod and starts as the host starts it, with one
 * operator player at (0, 64, 0).
 */
public final class TestServer {
    private static boolean modLoaded;
    public final MinecraftServer server;
    public final ServerPlayer player;

    public TestServer(Path dataPack) {
        server = new MinecraftServer();
        if (dataPack != null) {
            server.addDataPack(dataPack);
        }
        if (!modLoaded) {
            // The host loads a mod once per game, however many servers it starts.
            new CobblemonBoss(BusBuilder.builder().build(), new ModContainer(CobblemonBoss.MODID));
            modLoaded = true;
        }
        ServerLifecycleHooks.handleServerStarting(server);
        ServerLifecycleHooks.handleServerStarted(server);
        // The mod hands its start-up cleanup to the server thread from another thread; a host's
        // first tick comes well after that, so wait until it is queued for this server's first tick.
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (server.getPendingTasksCount() == 0 && System.nanoTime() < deadline) {
            Thread.onSpinWait();
        }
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
