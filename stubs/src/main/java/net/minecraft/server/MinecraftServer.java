// Stand-in for Minecraft's MinecraftServer: levels, players, commands, data resources and a manual tick loop.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource, Executor {
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final MultiPackResourceManager resourceManager = new MultiPackResourceManager(PackType.SERVER_DATA);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private int tickCount;

    /** Stand-in: a server whose world folder is a new temporary directory. */
    public MinecraftServer() { this(tempDir()); }

    /** Stand-in: a server with the overworld (MC-WORLD's default terrain) whose saved data lives under worldPath. */
    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        createLevel(Level.OVERWORLD);
    }

    private static Path tempDir() {
        try { return Files.createTempDirectory("world"); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Stand-in: creates and adds a level for another dimension (e.g. Level.NETHER). */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(this, dimension);
        levels.put(dimension, level);
        return level;
    }

    /** Stand-in: the world folder. */
    public Path getWorldPath() { return worldPath; }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public MultiPackResourceManager getResourceManager() { return resourceManager; }
    /** Stand-in: adds a data-pack folder (holding data/<namespace>/...) to getResourceManager(). */
    public void addDataPack(Path folder) { resourceManager.addDataPack(folder); }
    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.BUILTIN; }
    public boolean isRunning() { return running; }
    public int getTickCount() { return tickCount; }

    /** Stand-in stop: marks the server stopped and saves every level's dirty saved data. */
    public void stopServer() {
        running = false;
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
    }

    /** Queues a task; queued tasks run at the start of the next tickServer(). */
    public void execute(Runnable task) { tasks.add(task); }
    public int getPendingTasksCount() { return tasks.size(); }

    /** One tick: queued tasks, ServerTickEvent.Pre, each level's tick, ServerTickEvent.Post. */
    public void tickServer() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable r = tasks.poll();
            if (r == null) break;
            r.run();
        }
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** The console: permission level 4, at the overworld's origin. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, Vec3.ZERO, new Vec2(0, 0), overworld(), 4, "Server", Component.literal("Server"), this, null);
    }

    public void sendSystemMessage(Component message) { System.out.println(message.getString()); }
    public boolean acceptsSuccess() { return true; }
    public boolean acceptsFailure() { return true; }
    public boolean shouldInformAdmins() { return true; }
}
