/*
 * Boots the mod. The constructor first initializes configuration and then attaches this instance
 * and several static handler classes to the global NeoForge bus. It then creates the reward and
 * faint singletons and registers the remaining listeners and the spawn runtime hooks. Each server
 * start reloads single-boss and boss-team definitions from the server's resources and patches the
 * local showdown directory. Each command-registration event adds three command trees to the
 * dispatcher it supplies.
 */
package com.belnerel;

import com.belnerel.command.CheckPokemonBossCommand;
import com.belnerel.command.PokemonBossSpawnPointCommand;
import com.belnerel.command.SpawnPokemonBossCommand;
import com.belnerel.listener.PlayerLevelLimitListener;
import com.belnerel.listener.PokemonBossAIListener;
import com.belnerel.listener.PokemonBossBattleFaintedListener;
import com.belnerel.listener.PokemonBossBattlePreCheckListener;
import com.belnerel.listener.PokemonBossCleanupListener;
import com.belnerel.listener.PokemonBossPokeballHitListener;
import com.belnerel.listener.PokemonBossTeamBattleFaintedListener;
import com.belnerel.listener.teambattle.PokemonBossTeamStructureListener;
import com.belnerel.manager.ConfigManager;
import com.belnerel.manager.PokemonBossManager;
import com.belnerel.manager.PokemonBossTeamManager;
import com.belnerel.patch.ShowdownJsPatcher;
import com.belnerel.system.reward.PokemonBossRewardSystem;
import com.belnerel.system.reward.PokemonBossTeamRewardSystem;
import com.belnerel.system.spawn.BossSpawnRuntimeRegistrar;
import com.belnerel.system.spawn.PokemonBossSpawnSystem;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(CobblemonBoss.MODID)
public class CobblemonBoss {
    public static final String MODID = "cobblemonboss";
    private static final Logger LOGGER = LoggerFactory.getLogger(CobblemonBoss.class);

    /**
     * The mod-specific bus passed in here goes unused, because every registration below targets
     * the global NeoForge bus. Configuration is initialized before anything else is registered.
     */
    public CobblemonBoss(IEventBus modEventBus, ModContainer modContainer) {
        printModInfo();
        ConfigManager.initialize(modContainer);
        // Registering this instance wires up its non-static @SubscribeEvent methods, while passing
        // a Class object in the lines below registers only that class's static handlers.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(ConfigManager.class);
        NeoForge.EVENT_BUS.register(PokemonBossSpawnSystem.class);
        NeoForge.EVENT_BUS.register(PokemonBossCleanupListener.class);
        NeoForge.EVENT_BUS.register(PokemonBossTeamStructureListener.class);
        // Called only to create the singleton. The returned instance is discarded.
        PokemonBossRewardSystem.getInstance();
        PokemonBossTeamRewardSystem.getInstance();
        // These listeners are plain instances that attach themselves through register(), and no
        // reference to them is kept here.
        PokemonBossAIListener pokemonBossAIListener = new PokemonBossAIListener();
        pokemonBossAIListener.register();
        // Called only to create the singleton. The returned instance is discarded.
        PokemonBossBattleFaintedListener.getInstance();
        PokemonBossTeamBattleFaintedListener.getInstance();
        BossSpawnRuntimeRegistrar.register();
        new PokemonBossPokeballHitListener().register();
        new PokemonBossBattlePreCheckListener().register();
        new PlayerLevelLimitListener().register();
    }

    /**
     * Runs once, from the constructor, when the mod is loaded.
     */
    private void printModInfo() {
        LOGGER.info("========================================");
        LOGGER.info("CobblemonBoss Mod Loaded Successfully!");
        LOGGER.info("Author: ExampleAuthor");
        LOGGER.info("Download Links:");
        LOGGER.info("  - Modrinth: https://downloads.example/mod/cobblemonboss");
        LOGGER.info("  - CurseForge: https://mods.example/minecraft/mc-mods/cobblemonboss");
        LOGGER.info("Sponsor Links:");
        LOGGER.info("  - Afdian: https://sponsor.example/a/example-author");
        LOGGER.info("  - Ko-fi: https://tips.example/example-author");
        LOGGER.info("========================================");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Boss data is loaded from the server's resource manager once per server start.
        PokemonBossManager.getInstance().onResourceManagerReload(event.getServer().getResourceManager());
        // Team definitions load after single-boss definitions and read from the same resource
        // manager.
        PokemonBossTeamManager.getInstance().onResourceManagerReload(event.getServer().getResourceManager());
        // The simulator the host unpacked to ./showdown is patched on each start; an unchanged file is not rewritten.
        ShowdownJsPatcher.patchAll(Path.of("./showdown"));
    }
    
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // All three command trees go on the same dispatcher each time commands are registered.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        SpawnPokemonBossCommand.register(dispatcher);
        CheckPokemonBossCommand.register(dispatcher);
        PokemonBossSpawnPointCommand.register(dispatcher);
    }
}
