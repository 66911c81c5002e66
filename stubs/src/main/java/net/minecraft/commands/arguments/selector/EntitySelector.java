// Stand-in for Minecraft's EntitySelector: resolves a name, UUID or @-selector against the server's entities.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final char kind; // p, a, r, s, e; ' ' for a name or UUID
    private final String name;
    private final UUID uuid;
    private final boolean playersOnly;

    /** Stand-in constructor (the host builds selectors with its parser). */
    public EntitySelector(char kind, String nameOrUuid, boolean playersOnly) {
        this.kind = kind;
        UUID id = null;
        if (nameOrUuid != null && nameOrUuid.length() == 36) try { id = UUID.fromString(nameOrUuid); } catch (IllegalArgumentException ignored) {}
        this.uuid = id;
        this.name = id == null ? nameOrUuid : null;
        this.playersOnly = playersOnly;
    }

    public int getMaxResults() { return kind == 'a' || kind == 'e' ? Integer.MAX_VALUE : 1; }
    public boolean includesEntities() { return kind == 'e'; }
    public boolean usesSelector() { return kind != ' '; }

    private void checkPermissions(CommandSourceStack src) throws CommandSyntaxException {
        if (usesSelector() && !src.hasPermission(2)) throw new CommandSyntaxException(Component.translatable("argument.entity.selector.not_allowed").getString());
    }

    public List<? extends Entity> findEntities(CommandSourceStack src) throws CommandSyntaxException {
        checkPermissions(src);
        if (kind != 'e' && kind != 's' && kind != ' ') return findPlayers(src);
        List<Entity> out = new ArrayList<>();
        if (kind == 's') { if (src.getEntity() != null && (!playersOnly || src.getEntity() instanceof ServerPlayer)) out.add(src.getEntity()); return out; }
        if (name != null) { ServerPlayer p = src.getServer().getPlayerList().getPlayerByName(name); if (p != null) out.add(p); return out; }
        // For @e this stub gathers every living entity in every level, unsorted and unfiltered;
        // Minecraft also applies the selector's arguments, such as type, distance or tag, before
        // returning.
        for (ServerLevel level : src.getServer().getAllLevels()) {
            if (uuid != null) { Entity e = level.getEntity(uuid); if (e != null && !e.isRemoved()) { out.add(e); break; } }
            else for (Entity e : level.getAllEntities()) if (e.isAlive()) out.add(e);
        }
        if (playersOnly) out.removeIf(e -> !(e instanceof ServerPlayer));
        return out;
    }

    public Entity findSingleEntity(CommandSourceStack src) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(src);
        if (found.isEmpty()) throw new CommandSyntaxException(Component.translatable("argument.entity.notfound.entity").getString());
        if (found.size() > 1) throw new CommandSyntaxException(Component.translatable("argument.entity.toomany").getString());
        return found.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack src) throws CommandSyntaxException {
        checkPermissions(src);
        List<ServerPlayer> all = new ArrayList<>(src.getServer().getPlayerList().getPlayers());
        List<ServerPlayer> out = new ArrayList<>();
        switch (kind) {
            case 'a' -> out.addAll(all);
            case 's' -> { if (src.getEntity() instanceof ServerPlayer p) out.add(p); }
            case 'r' -> { if (!all.isEmpty()) out.add(all.get(src.getLevel() != null ? src.getLevel().random.nextInt(all.size()) : (int) (Math.random() * all.size()))); }
            case 'p' -> all.stream().filter(p -> src.getLevel() == null || p.serverLevel() == src.getLevel())
                .min(Comparator.comparingDouble(p -> p.position().distanceToSqr(src.getPosition()))).ifPresent(out::add);
            case 'e' -> { for (Entity e : findEntities(src)) if (e instanceof ServerPlayer p) out.add(p); }
            default -> {
                ServerPlayer p = name != null ? src.getServer().getPlayerList().getPlayerByName(name) : src.getServer().getPlayerList().getPlayer(uuid);
                if (p != null) out.add(p);
            }
        }
        return out;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack src) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(src);
        if (found.size() != 1) throw new CommandSyntaxException(Component.translatable("argument.entity.notfound.player").getString());
        return found.get(0);
    }
}
