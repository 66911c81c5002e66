// Stand-in for Minecraft's ServerPlayer: a player on the server; records every message it receives.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player implements CommandSource {
    /** Stand-in only: receives the resolved text of every message sent to any player ("[actionbar] " prefixed). */
    public static Consumer<String> messageSink = s -> {};
    /** Stand-in only: every message this player received, in order. */
    public final List<Component> receivedMessages = new ArrayList<>();
    private final MinecraftServer server;
    private int permissionLevel;
    private GameType gameMode = GameType.SURVIVAL;

    /** Adds itself to nothing: the caller adds it to the player list and the level. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }

    /** Stand-in only (the host reads the op list). */
    public void setPermissionLevel(int level) { permissionLevel = level; }
    @Override public int getPermissionLevel() { return permissionLevel; }

    public boolean setGameMode(GameType mode) { boolean changed = mode != gameMode; gameMode = mode; return changed; }
    public GameType getGameMode() { return gameMode; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
        messageSink.accept((actionBar ? "[actionbar] " : "") + message.getString());
    }

    @Override public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }
    public boolean acceptsSuccess() { return true; }
    public boolean acceptsFailure() { return true; }
    public boolean shouldInformAdmins() { return true; }

    @Override
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), getRotationVector(), serverLevel(), permissionLevel,
                getName().getString(), getDisplayName(), server, this);
    }
}
