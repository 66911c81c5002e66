package com.belnerel.listener.teambattle;

import com.belnerel.data.PokemonBossTeamDefinition;
import com.belnerel.manager.PokemonBossTeamManager;
import com.cobblemon.mod.common.battles.BattleRegistry;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Starts a boss team battle when a player is inside a structure that a boss team lists in
 * spawn_structures (an empty list takes any structure). Each placed structure triggers once per
 * level: its key is kept in StructureEnteredData. Players are checked once a second.
 */
public class PokemonBossTeamStructureListener {

    private static final int CHECK_INTERVAL_TICKS = 20;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null || server.getTickCount() % CHECK_INTERVAL_TICKS != 0) return;
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            checkPlayer(player);
        }
    }

    private static void checkPlayer(ServerPlayer player) {
        // The battle service does not check its initiator, so spectators and players already in a
        // battle are skipped here, and the structure stays unmarked for them.
        if (player.isSpectator() || BattleRegistry.getBattleByParticipatingPlayer(player) != null) return;
        ServerLevel level = player.serverLevel();
        // Only structures that some team can meet are looked for, so an overlapping structure no
        // team lists does not hide one that is listed.
        StructureStart start = level.structureManager().getStructureWithPieceAt(player.blockPosition(),
                holder -> holder.unwrapKey()
                        .map(key -> !PokemonBossTeamManager.getBossTeamsBySpawnStructure(key.location()).isEmpty())
                        .orElse(false));
        if (!start.isValid()) return;
        ResourceLocation structureId = level.registryAccess().registryOrThrow(Registries.STRUCTURE).getKey(start.getStructure());
        // The structure id and its lower corner name one placed structure.
        BoundingBox box = start.getBoundingBox();
        String structureKey = structureId + "@" + box.minX() + "," + box.minY() + "," + box.minZ();
        StructureEnteredData enteredData = StructureEnteredData.get(level);
        if (enteredData.hasEntered(structureKey)) return;
        enteredData.markEntered(structureKey);
        List<PokemonBossTeamDefinition> teams = PokemonBossTeamManager.getBossTeamsBySpawnStructure(structureId);
        PokemonBossBattleService.getInstance().triggerPokemonBossTeamBattle(player,
                teams.get(ThreadLocalRandom.current().nextInt(teams.size())));
    }
}
