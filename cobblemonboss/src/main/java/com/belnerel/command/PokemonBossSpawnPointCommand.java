/*
 * Registers an operator-only chat command whose subcommands create, edit, inspect, fire and delete
 * fixed boss spawn points. Each point holds a dimension and position, a boss level, a respawn
 * delay, optional hologram text and a weighted pool of boss ids. Every handler loads the server's
 * PokemonBossSpawnPointData and looks up the point by id. If the point is missing, the handler
 * sends a red translatable failure and returns 0. Otherwise it stores the changed point through
 * data.update (or data.remove) and then resynchronises the point's hologram through
 * BossSpawnHologramService. The list and info handlers only read data and build chat lines with
 * the shared labeledValue, positionLine and separator helpers, while tab completion draws on the
 * stored points and the loaded boss definitions.
 */
package com.belnerel.command;

import com.belnerel.data.PokemonBossDefinition;
import com.belnerel.data.spawn.PokemonBossSpawnEntry;
import com.belnerel.data.spawn.PokemonBossSpawnPoint;
import com.belnerel.data.spawn.PokemonBossSpawnPointData;
import com.belnerel.manager.PokemonBossManager;
import com.belnerel.service.spawn.BossSpawnHologramService;
import com.belnerel.service.spawn.BossSpawnTextFormatter;
import com.belnerel.service.spawn.FixedBossSpawnExecutor;
import com.belnerel.utils.boss.PokemonBossCreator;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;

/**
 * Holds only static members: the command tree, its handlers and the formatting helpers. The
 * private constructor stops callers from creating instances.
 */
public final class PokemonBossSpawnPointCommand {
    private PokemonBossSpawnPointCommand() {
    }

    /**
     * Adds the whole "spawnpokemonbossat" tree to the given dispatcher in a single register call.
     * Each branch ends in an executes lambda that pulls the parsed arguments by name and forwards
     * them to one handler. The names used in the getters must match the names given to
     * Commands.argument, or parsing fails at run time.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only sources with permission level 2 or higher can see or run any branch. The create
        // branch executes either at respawnSeconds, passing null text, or after a trailing greedy
        // text argument that takes the rest of the input, spaces included. Level is bounded by
        // PokemonBossCreator.MIN_LEVEL and MAX_LEVEL, and respawnSeconds must be at least 1, so
        // Brigadier rejects out-of-range numbers before create runs. Ids use word(), so a spawn
        // point id cannot contain spaces.
        dispatcher.register(Commands.literal("spawnpokemonbossat")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("create")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("dimension", DimensionArgument.dimension())
                                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                                .then(Commands.argument("y", IntegerArgumentType.integer())
                                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                                .then(Commands.argument("level", IntegerArgumentType.integer(PokemonBossCreator.MIN_LEVEL, PokemonBossCreator.MAX_LEVEL))
                                                                        .then(Commands.argument("respawnSeconds", IntegerArgumentType.integer(1))
                                                                                .executes(ctx -> create(
                                                                                        ctx.getSource(),
                                                                                        StringArgumentType.getString(ctx, "id"),
                                                                                        DimensionArgument.getDimension(ctx, "dimension"),
                                                                                        IntegerArgumentType.getInteger(ctx, "x"),
                                                                                        IntegerArgumentType.getInteger(ctx, "y"),
                                                                                        IntegerArgumentType.getInteger(ctx, "z"),
                                                                                        IntegerArgumentType.getInteger(ctx, "level"),
                                                                                        IntegerArgumentType.getInteger(ctx, "respawnSeconds"),
                                                                                        null
                                                                                ))
                                                                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                                                                        .executes(ctx -> create(
                                                                                                ctx.getSource(),
                                                                                                StringArgumentType.getString(ctx, "id"),
                                                                                                DimensionArgument.getDimension(ctx, "dimension"),
                                                                                                IntegerArgumentType.getInteger(ctx, "x"),
                                                                                                IntegerArgumentType.getInteger(ctx, "y"),
                                                                                                IntegerArgumentType.getInteger(ctx, "z"),
                                                                                                IntegerArgumentType.getInteger(ctx, "level"),
                                                                                                IntegerArgumentType.getInteger(ctx, "respawnSeconds"),
                                                                                                StringArgumentType.getString(ctx, "text")
                                                                                        ))
                                                                                )
                                                                        )
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
                )
                .then(Commands.literal("addboss")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Offers every stored spawn point id, read fresh from the
                                    // server data each time completion is requested, so new or
                                    // removed points show up at once.
                                    suggestSpawnPointIds(ctx.getSource(), builder);
                                    // buildFuture returns the collected suggestions as an already
                                    // completed future, which the suggests callback must return.
                                    return builder.buildFuture();
                                })
                                .then(Commands.argument("bossUniqueId", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Completes from every loaded boss definition, not
                                            // only from the point's pool, because addboss adds a
                                            // boss that is not in the pool yet. The weight
                                            // argument that follows accepts 1 to 1,000,000.
                                            suggestAllBossIds(builder);
                                            return builder.buildFuture();
                                        })
                                        .then(Commands.argument("weight", IntegerArgumentType.integer(1, 1_000_000))
                                                .executes(ctx -> addBoss(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        StringArgumentType.getString(ctx, "bossUniqueId"),
                                                        IntegerArgumentType.getInteger(ctx, "weight")
                                                ))
                                        )
                                )
                        )
                )
                .then(Commands.literal("removeboss")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // removeboss takes the same spawn point completion as the
                                    // other id arguments.
                                    suggestSpawnPointIds(ctx.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .then(Commands.argument("bossUniqueId", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Reads the id argument the player has already typed
                                            // and offers only the bosses in that point's pool. An
                                            // unknown id yields no suggestions rather than an
                                            // error.
                                            suggestConfiguredBossIds(
                                                    ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "id"),
                                                    builder
                                            );
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> removeBoss(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"),
                                                StringArgumentType.getString(ctx, "bossUniqueId")
                                        ))
                                )
                        )
                )
                .then(Commands.literal("setweight")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // setweight's first argument completes spawn point ids like
                                    // the other branches.
                                    suggestSpawnPointIds(ctx.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .then(Commands.argument("bossUniqueId", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Offers only pool entries, as for removeboss, because
                                            // a weight can only be changed on an entry that
                                            // already exists.
                                            suggestConfiguredBossIds(
                                                    ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "id"),
                                                    builder
                                            );
                                            return builder.buildFuture();
                                        })
                                        .then(Commands.argument("weight", IntegerArgumentType.integer(1, 1_000_000))
                                                .executes(ctx -> setWeight(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        StringArgumentType.getString(ctx, "bossUniqueId"),
                                                        IntegerArgumentType.getInteger(ctx, "weight")
                                                ))
                                        )
                                )
                        )
                )
                .then(Commands.literal("remove")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // remove takes a single id and deletes the whole point,
                                    // including its hologram and any active boss.
                                    suggestSpawnPointIds(ctx.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> remove(ctx.getSource(), StringArgumentType.getString(ctx, "id")))
                        )
                )
                .then(Commands.literal("list")
                        .executes(ctx -> list(ctx.getSource()))
                )
                .then(Commands.literal("info")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // info completes ids the same way and prints the full detail
                                    // view for one point.
                                    suggestSpawnPointIds(ctx.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> info(ctx.getSource(), StringArgumentType.getString(ctx, "id")))
                        )
                )
                .then(Commands.literal("trigger")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // trigger completes ids the same way and only resets the
                                    // point's next respawn tick.
                                    suggestSpawnPointIds(ctx.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> trigger(ctx.getSource(), StringArgumentType.getString(ctx, "id")))
                        )
                )
                .then(Commands.literal("settext")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // settext needs the greedy text argument last, since it
                                    // consumes everything after the id.
                                    suggestSpawnPointIds(ctx.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> setText(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"),
                                                StringArgumentType.getString(ctx, "text")
                                        ))
                                )
                        )
                )
                .then(Commands.literal("cleartext")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // cleartext takes only an id and drops the point's custom
                                    // hologram lines.
                                    suggestSpawnPointIds(ctx.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> clearText(ctx.getSource(), StringArgumentType.getString(ctx, "id")))
                        )
                )
        );
    }

    /**
     * Refuses an id that is already stored, so create never overwrites a point. rawText is null
     * when the optional text argument was omitted, and it goes to parseLines unchanged. The new
     * point is built with no boss entries, which is why the summary below prints the empty-pool
     * message without reading the pool. The level's current game time is handed to createNew
     * together with the position and settings.
     */
    private static int create(CommandSourceStack source, String id, ServerLevel level, int x, int y, int z, int bossLevel, int respawnSeconds, String rawText) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.getServer());
        if (data.contains(id)) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.duplicate", id).withStyle(ChatFormatting.RED));
            return 0;
        }

        // Splits the raw text into hologram lines. A null rawText reaches here whenever the text
        // argument was left out.
        List<String> lines = BossSpawnTextFormatter.parseLines(rawText);
        PokemonBossSpawnPoint point = PokemonBossSpawnPoint.createNew(
                id,
                level.dimension(),
                new BlockPos(x, y, z),
                bossLevel,
                respawnSeconds,
                lines,
                level.getGameTime()
        );
        // The point is stored before the hologram sync, so the sync receives data that already
        // contains the new point.
        data.add(point);
        BossSpawnHologramService.syncHologram(source.getServer(), data, point);

        // Passing true broadcasts the creation notice to other operators. The detail lines that
        // follow pass false and go only to the sender.
        source.sendSuccess(() -> Component.translatable("command.boss.spawnpoint.create.success", point.id()).withStyle(ChatFormatting.GREEN), true);
        source.sendSuccess(PokemonBossSpawnPointCommand::separatorTop, false);
        source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.dimension", Component.literal(point.dimension().location().toString()), ChatFormatting.AQUA), false);
        source.sendSuccess(() -> positionLine("command.boss.spawnpoint.label.position", point.pos().getX(), point.pos().getY(), point.pos().getZ(), ChatFormatting.AQUA), false);
        source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.level", Component.literal(String.valueOf(point.bossLevel())), ChatFormatting.GREEN), false);
        source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.respawn", Component.translatable("command.boss.spawnpoint.value.seconds", point.respawnSeconds()), ChatFormatting.GOLD), false);
        // The pool is reported as empty without being read, because createNew was given no boss
        // entries above.
        source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.pool", Component.translatable("command.boss.spawnpoint.pool.empty"), ChatFormatting.LIGHT_PURPLE), false);
        source.sendSuccess(PokemonBossSpawnPointCommand::separatorBottom, false);
        return 1;
    }

    /**
     * Resolves the typed boss id case-insensitively and stores the definition's own uniqueId. For
     * example, typing "Foo" for a boss registered as "foo" saves "foo" in the pool. The duplicate
     * check also uses the registered id, so a second add with different casing is still refused.
     */
    private static int addBoss(CommandSourceStack source, String id, String bossUniqueId, int weight) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.getServer());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.not_found", id).withStyle(ChatFormatting.RED));
            return 0;
        }

        // A null result means no loaded definition matches the id in any casing.
        PokemonBossDefinition definition = findBossDefinitionIgnoreCase(bossUniqueId);
        if (definition == null) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.boss_not_found", bossUniqueId).withStyle(ChatFormatting.RED));
            return 0;
        }

        // Keeps each boss id at most once per pool, as far as this command is concerned.
        if (point.findBossEntry(definition.uniqueId()).isPresent()) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.addboss.duplicate", definition.uniqueId()).withStyle(ChatFormatting.RED));
            return 0;
        }

        // withBossAdded returns the point with the new entry, and data.update stores it in place
        // of the old one. The hologram sync then uses that stored point so the displayed pool
        // matches.
        PokemonBossSpawnPoint updated = point.withBossAdded(new PokemonBossSpawnEntry(definition.uniqueId(), weight));
        data.update(updated);
        BossSpawnHologramService.syncHologram(source.getServer(), data, updated);

        source.sendSuccess(() -> Component.translatable(
                "command.boss.spawnpoint.addboss.success",
                definition.displayName(),
                definition.uniqueId(),
                weight
        ).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Looks up the pool entry with the id exactly as typed, without the case-insensitive
     * definition lookup that addBoss uses, so whether a match is found depends on findBossEntry. A
     * missing point and a missing entry fail with separate messages.
     */
    private static int removeBoss(CommandSourceStack source, String id, String bossUniqueId) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.getServer());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.not_found", id).withStyle(ChatFormatting.RED));
            return 0;
        }

        PokemonBossSpawnEntry entry = point.findBossEntry(bossUniqueId).orElse(null);
        if (entry == null) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.removeboss.not_found", bossUniqueId).withStyle(ChatFormatting.RED));
            return 0;
        }

        // Removes by the id stored on the found entry rather than by the typed string, so the
        // removal targets exactly the entry that was matched.
        PokemonBossSpawnPoint updated = point.withBossRemoved(entry.bossUniqueId());
        data.update(updated);
        BossSpawnHologramService.syncHologram(source.getServer(), data, updated);

        // The display name for the message is resolved from the id through BossSpawnTextFormatter,
        // because the entry itself carries only the id and weight.
        source.sendSuccess(() -> Component.translatable(
                "command.boss.spawnpoint.removeboss.success",
                BossSpawnTextFormatter.resolveBossDisplayName(entry.bossUniqueId()),
                entry.bossUniqueId()
        ).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Replaces the weight of an existing pool entry and never adds a new one. A missing entry is
     * reported with the same removeboss.not_found key that removeBoss uses. The new weight was
     * already bounded to 1 to 1,000,000 by the argument type.
     */
    private static int setWeight(CommandSourceStack source, String id, String bossUniqueId, int weight) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.getServer());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.not_found", id).withStyle(ChatFormatting.RED));
            return 0;
        }

        PokemonBossSpawnEntry entry = point.findBossEntry(bossUniqueId).orElse(null);
        if (entry == null) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.removeboss.not_found", bossUniqueId).withStyle(ChatFormatting.RED));
            return 0;
        }

        // withBossWeight is keyed by the stored entry id for the same reason as the removal in
        // removeBoss.
        PokemonBossSpawnPoint updated = point.withBossWeight(entry.bossUniqueId(), weight);
        data.update(updated);
        BossSpawnHologramService.syncHologram(source.getServer(), data, updated);

        source.sendSuccess(() -> Component.translatable(
                "command.boss.spawnpoint.setweight.success",
                BossSpawnTextFormatter.resolveBossDisplayName(entry.bossUniqueId()),
                entry.bossUniqueId(),
                weight
        ).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * The point is fetched before it is removed, so the same object can still be passed to the
     * hologram removal and the active-boss discard after its data entry is gone.
     */
    private static int remove(CommandSourceStack source, String id) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.getServer());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.not_found", id).withStyle(ChatFormatting.RED));
            return 0;
        }

        // The data entry is dropped first. The hologram removal that follows then receives data in
        // which the id no longer exists.
        data.remove(id);
        BossSpawnHologramService.removeHologram(source.getServer(), data, point);
        // Also handles any boss currently alive for this point, so deleting the point does not
        // leave its spawned boss behind.
        FixedBossSpawnExecutor.discardActiveBossSilently(source.getServer(), point);
        source.sendSuccess(() -> Component.translatable("command.boss.spawnpoint.remove.success", id).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Sorts by id using natural String order, which is case-sensitive. For example, ids "beta",
     * "Alpha" and "Zed" print as "Alpha", "Zed", "beta", because upper-case letters sort before
     * lower-case ones.
     */
    private static int list(CommandSourceStack source) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.getServer());
        List<PokemonBossSpawnPoint> points = data.getAll().stream()
                .sorted(Comparator.comparing(PokemonBossSpawnPoint::id))
                .toList();
        // An empty store is reported as a failure and returns 0, so nothing but the red message is
        // printed.
        if (points.isEmpty()) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.list.empty").withStyle(ChatFormatting.RED));
            return 0;
        }

        source.sendSuccess(PokemonBossSpawnPointCommand::separatorTop, false);
        // The header includes the count of points, and it sits between two top separators.
        source.sendSuccess(() -> Component.translatable("command.boss.spawnpoint.list.header", points.size()).withStyle(ChatFormatting.GOLD), false);
        source.sendSuccess(PokemonBossSpawnPointCommand::separatorTop, false);

        // Each point prints a block of the same labeled lines shown by create, plus the inline
        // pool and active boss, and ends with a thin separator.
        for (PokemonBossSpawnPoint point : points) {
            source.sendSuccess(() -> Component.literal("■ ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(point.id()).withStyle(ChatFormatting.YELLOW)), false);
            source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.dimension", Component.literal(point.dimension().location().toString()), ChatFormatting.AQUA), false);
            source.sendSuccess(() -> positionLine("command.boss.spawnpoint.label.position", point.pos().getX(), point.pos().getY(), point.pos().getZ(), ChatFormatting.AQUA), false);
            source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.level", Component.literal(String.valueOf(point.bossLevel())), ChatFormatting.GREEN), false);
            source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.respawn", Component.translatable("command.boss.spawnpoint.value.seconds", point.respawnSeconds()), ChatFormatting.GOLD), false);
            // The pool is condensed to one inline component here. The info view prints it one
            // entry per line instead.
            source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.pool", BossSpawnTextFormatter.buildPoolInlineComponent(point), ChatFormatting.LIGHT_PURPLE), false);
            // Shows the active boss's display name only when hasActiveBoss is true. Otherwise it
            // shows the translated none value.
            source.sendSuccess(() -> labeledValue(
                    "command.boss.spawnpoint.label.active_boss",
                    point.hasActiveBoss()
                            ? Component.literal(BossSpawnTextFormatter.resolveBossDisplayName(point.activeBossUniqueId()))
                            : Component.translatable("command.boss.spawnpoint.value.none"),
                    ChatFormatting.DARK_AQUA
            ), false);
            source.sendSuccess(PokemonBossSpawnPointCommand::separatorMid, false);
        }
        return 1;
    }

    /**
     * Shows everything list does for one point, plus the raw next respawn tick, the active boss
     * UUID, the weight of the active entry, the hologram text mode and lines, and the pool one
     * entry per line.
     */
    private static int info(CommandSourceStack source, String id) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.getServer());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.not_found", id).withStyle(ChatFormatting.RED));
            return 0;
        }

        source.sendSuccess(PokemonBossSpawnPointCommand::separatorTop, false);
        source.sendSuccess(() -> Component.translatable("command.boss.spawnpoint.info.title", point.id()).withStyle(ChatFormatting.GOLD), false);
        source.sendSuccess(PokemonBossSpawnPointCommand::separatorTop, false);
        source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.dimension", Component.literal(point.dimension().location().toString()), ChatFormatting.AQUA), false);
        source.sendSuccess(() -> positionLine("command.boss.spawnpoint.label.position", point.pos().getX(), point.pos().getY(), point.pos().getZ(), ChatFormatting.AQUA), false);
        source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.level", Component.literal(String.valueOf(point.bossLevel())), ChatFormatting.GREEN), false);
        source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.respawn", Component.translatable("command.boss.spawnpoint.value.seconds", point.respawnSeconds()), ChatFormatting.GOLD), false);
        // Prints nextRespawnTick as the stored raw tick number, without converting it to seconds
        // or to time remaining.
        source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.next_tick", Component.literal(String.valueOf(point.nextRespawnTick())), ChatFormatting.YELLOW), false);
        // A null UUID is shown as the translated none value instead of calling toString on it.
        source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.active_uuid", point.activeBossUuid() == null ? Component.translatable("command.boss.spawnpoint.value.none") : Component.literal(point.activeBossUuid().toString()), ChatFormatting.RED), false);
        source.sendSuccess(() -> labeledValue(
                "command.boss.spawnpoint.label.active_boss",
                point.hasActiveBoss()
                        ? Component.literal(BossSpawnTextFormatter.resolveBossDisplayName(point.activeBossUniqueId()))
                        : Component.translatable("command.boss.spawnpoint.value.none"),
                ChatFormatting.DARK_AQUA
        ), false);
        // Looks up the pool entry whose id equals the active boss id and shows its weight. When
        // findBossEntry finds no such entry, the translated none value is shown.
        source.sendSuccess(() -> labeledValue(
                "command.boss.spawnpoint.label.active_weight",
                point.findBossEntry(point.activeBossUniqueId())
                        .map(entry -> Component.literal(String.valueOf(entry.weight())))
                        .orElseGet(() -> Component.translatable("command.boss.spawnpoint.value.none")),
                ChatFormatting.DARK_AQUA
        ), false);
        source.sendSuccess(PokemonBossSpawnPointCommand::separatorMid, false);
        // The mode comes from usesDefaultHologramText and is printed separately from the lines
        // themselves.
        source.sendSuccess(() -> labeledValue("command.boss.spawnpoint.label.text_mode", point.usesDefaultHologramText()
                ? Component.translatable("command.boss.spawnpoint.text_mode.default")
                : Component.translatable("command.boss.spawnpoint.text_mode.custom"), ChatFormatting.GRAY), false);

        // With no stored lines, a single default-text notice is printed. Otherwise each stored
        // line is printed with its number.
        if (point.hologramLines().isEmpty()) {
            source.sendSuccess(() -> Component.translatable("command.boss.spawnpoint.text_default").withStyle(ChatFormatting.GRAY), false);
        } else {
            int index = 1;
            for (String line : point.hologramLines()) {
                int current = index++;
                source.sendSuccess(() -> Component.translatable("command.boss.spawnpoint.text_line", current, line).withStyle(ChatFormatting.WHITE), false);
            }
        }

        source.sendSuccess(PokemonBossSpawnPointCommand::separatorMid, false);
        source.sendSuccess(() -> Component.translatable("command.boss.spawnpoint.pool.header").withStyle(ChatFormatting.LIGHT_PURPLE), false);
        // Each pool line is copied before it is styled, so withStyle changes the copy and leaves
        // the component returned by the formatter untouched.
        for (Component line : BossSpawnTextFormatter.buildPoolLineComponents(point)) {
            source.sendSuccess(() -> line.copy().withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
        source.sendSuccess(PokemonBossSpawnPointCommand::separatorBottom, false);
        return 1;
    }

    /**
     * Only resets the point's next respawn tick to 0 and resyncs the hologram. It spawns nothing
     * itself, and the success message is sent whatever happens afterwards.
     */
    private static int trigger(CommandSourceStack source, String id) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.getServer());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.not_found", id).withStyle(ChatFormatting.RED));
            return 0;
        }

        data.setNextRespawnTick(id, 0L);
        // The point is read again after the call, so the hologram is synced from the stored state
        // rather than from the copy fetched before setNextRespawnTick. The null check covers the
        // stored point no longer being there.
        PokemonBossSpawnPoint updated = data.get(id);
        if (updated != null) {
            BossSpawnHologramService.syncHologram(source.getServer(), data, updated);
        }
        source.sendSuccess(() -> Component.translatable("command.boss.spawnpoint.trigger.success", id).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Replaces the whole hologram text with the parsed lines; it does not append to the existing
     * lines. The success message reports how many lines parseLines produced.
     */
    private static int setText(CommandSourceStack source, String id, String rawText) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.getServer());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.not_found", id).withStyle(ChatFormatting.RED));
            return 0;
        }

        List<String> newLines = BossSpawnTextFormatter.parseLines(rawText);
        PokemonBossSpawnPoint updated = point.withText(newLines);
        // The point returned by withText is stored before the hologram sync, so the sync sees the
        // new lines.
        data.update(updated);
        BossSpawnHologramService.syncHologram(source.getServer(), data, updated);

        source.sendSuccess(() -> Component.translatable("command.boss.spawnpoint.settext.success", id, newLines.size()).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * clearText returns the point without custom lines. After it is stored, info reports the point
     * with an empty line list.
     */
    private static int clearText(CommandSourceStack source, String id) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.getServer());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.sendFailure(Component.translatable("command.boss.spawnpoint.not_found", id).withStyle(ChatFormatting.RED));
            return 0;
        }

        // The cleared point must go through data.update, since only the stored point is seen by
        // later lookups and by the hologram sync.
        PokemonBossSpawnPoint updated = point.clearText();
        data.update(updated);
        BossSpawnHologramService.syncHologram(source.getServer(), data, updated);
        source.sendSuccess(() -> Component.translatable("command.boss.spawnpoint.cleartext.success", id).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Suggests ids in the order getAll returns them, without the sorting that list applies.
     */
    private static void suggestSpawnPointIds(CommandSourceStack source, SuggestionsBuilder builder) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.getServer());
        for (PokemonBossSpawnPoint point : data.getAll()) {
            builder.suggest(point.id());
        }
    }

    /**
     * Has package access rather than private, so other classes in this package can reuse it. It
     * adds every loaded definition's uniqueId, as registered.
     */
    static void suggestAllBossIds(SuggestionsBuilder builder) {
        for (PokemonBossDefinition definition : PokemonBossManager.getAllPokemonBosses()) {
            builder.suggest(definition.uniqueId());
        }
    }

    /**
     * Reads the point named by the already typed id and adds each pool entry's id. A null point
     * returns before adding anything, which leaves the builder empty.
     */
    private static void suggestConfiguredBossIds(CommandSourceStack source, String pointId, SuggestionsBuilder builder) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.getServer());
        PokemonBossSpawnPoint point = data.get(pointId);
        if (point == null) {
            return;
        }

        for (PokemonBossSpawnEntry entry : point.bossPool()) {
            builder.suggest(entry.bossUniqueId());
        }
    }

    /**
     * Scans the loaded definitions in the order getAllPokemonBosses returns them and returns the
     * first whose uniqueId matches while ignoring case. If two definitions differ only in case,
     * the earlier one always wins. It returns null when nothing matches.
     */
    private static PokemonBossDefinition findBossDefinitionIgnoreCase(String bossUniqueId) {
        for (PokemonBossDefinition definition : PokemonBossManager.getAllPokemonBosses()) {
            if (definition.uniqueId().equalsIgnoreCase(bossUniqueId)) {
                return definition;
            }
        }
        return null;
    }

    /**
     * Builds "label: value", with the label and value in lineColor and the colon in gray. The
     * value is copied before styling, so the caller's component keeps its own style.
     */
    private static MutableComponent labeledValue(String labelKey, Component value, ChatFormatting lineColor) {
        return Component.translatable(labelKey).withStyle(lineColor)
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(value.copy().withStyle(lineColor));
    }

    /**
     * Joins the three coordinates with commas. For example, 10, 64, -20 renders as the label, a
     * gray ": ", then "10, 64, -20" in lineColor.
     */
    private static MutableComponent positionLine(String labelKey, int x, int y, int z, ChatFormatting lineColor) {
        return Component.translatable(labelKey).withStyle(lineColor)
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(x + ", " + y + ", " + z).withStyle(lineColor));
    }

    /**
     * Returns a fresh dark-gray, struck-through run of heavy box-drawing characters on each call.
     * Handlers pass it as a method reference, which sendSuccess uses as its message supplier.
     */
    private static MutableComponent separatorTop() {
        return Component.literal("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.STRIKETHROUGH);
    }

    /**
     * Uses light box-drawing characters, to separate sections within a block and consecutive
     * points in the list output.
     */
    private static MutableComponent separatorMid() {
        return Component.literal("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.STRIKETHROUGH);
    }

    /**
     * Uses the same heavy characters and style as separatorTop, to close the create and info
     * blocks.
     */
    private static MutableComponent separatorBottom() {
        return Component.literal("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.STRIKETHROUGH);
    }
}
