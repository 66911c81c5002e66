/*
 * Loads boss team definitions from every JSON resource under "boss_teams" and returns a new map on
 * each call. Each map entry is keyed by the team id that the built definition returns, not by the
 * file path. A file must hold a non-null team_id, pokemon_unique_ids and a defeat_rewards object
 * containing reward_items. The method counts files that loaded and files that failed, and prints
 * one summary line at the end.
 */
package com.belnerel.manager.loader;

import com.belnerel.data.PokemonBossTeamDefinition;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * 宝可梦Boss队伍定义加载器
 * 加载并解析JSON格式的宝可梦Boss队伍配置
 */
public class PokemonBossTeamDefinitionLoader {
    
    /**
     * Used only for reading, and shared across calls.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * 加载所有宝可梦Boss队伍定义
     * @param resourceManager 资源管理器
     * @return teamId到PokemonBossTeamDefinition的映射
     */
    public static Map<ResourceLocation, PokemonBossTeamDefinition> loadBossTeamDefinitions(ResourceManager resourceManager) {
        // The key is taken from the file's content. Two files declaring the same team_id therefore
        // collide, and whichever is processed later replaces the earlier one.
        Map<ResourceLocation, PokemonBossTeamDefinition> bossTeamDefinitions = new HashMap<>();
        int loadedCount = 0;
        // A failure is either a file missing required fields or a file that threw while being
        // opened, parsed or built.
        int failCount = 0;
        
        // 扫描boss_teams目录下的所有JSON文件
        Map<ResourceLocation, Resource> resources = resourceManager.listResources("boss_teams", path -> path.getPath().endsWith(".json"));
        
        for (Map.Entry<ResourceLocation, Resource> entry : resources.entrySet()) {
            ResourceLocation resourceLocation = entry.getKey();
            Resource resource = entry.getValue();
            
            try (InputStreamReader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                // 解析JSON
                JsonObject jsonObject = GSON.fromJson(reader, JsonObject.class);
                
                // 验证并解析Boss队伍定义
                if (isValidBossTeamDefinition(jsonObject)) {
                    // The validator casts defeat_rewards to an object. If that field is, for
                    // example, an array, the cast throws and the file is counted as a failure in
                    // the catch below.
                    PokemonBossTeamDefinition definition = PokemonBossTeamDefinition.fromJson(jsonObject);
                    // 使用teamId作为key
                    bossTeamDefinitions.put(definition.teamId(), definition);
                    // This counts successful puts, not distinct keys. For example, two files with
                    // the same team_id report 2 loaded while the map holds 1.
                    loadedCount++;
                } else {
                    failCount++;
                    // Logged by resource location so the offending file can be found.
                    System.err.println("Invalid BossTeamDefinition (missing required fields): " + resourceLocation);
                }
            } catch (Exception e) {
                failCount++;
                System.err.println("Failed to load boss team definition: " + resourceLocation + ", error: " + e.getMessage());
                // The full stack trace also goes to standard error, in addition to the one-line
                // message.
                e.printStackTrace();
            }
        }
        
        // This line is printed even when nothing was found, as "Loaded 0 ... 0 failed."
        System.out.println("Loaded " + loadedCount + " BossTeam definitions successfully, " + failCount + " failed.");
        return bossTeamDefinitions;
    }
    
    /**
     * 验证JSON对象是否为有效的宝可梦Boss队伍配置
     * @param jsonObject JSON对象
     * @return 是否有效
     */
    public static boolean isValidBossTeamDefinition(JsonObject jsonObject) {
        // 检查必须字段
        return jsonObject.has("team_id") && 
               !jsonObject.get("team_id").isJsonNull() &&
               jsonObject.has("pokemon_unique_ids") &&
               jsonObject.has("defeat_rewards") &&
               jsonObject.getAsJsonObject("defeat_rewards").has("reward_items");
    }
}
