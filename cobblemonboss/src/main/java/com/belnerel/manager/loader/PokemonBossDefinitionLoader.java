/*
 * Loads boss definitions from every JSON resource under the "bosses" folder of each namespace and
 * returns them in a new map on each call. The id for each file is its namespace plus its path
 * below "bosses/" without the ".json" suffix. Each file is parsed into a JsonObject and checked
 * for five required keys; only then is a definition built from it. The only state shared between
 * calls is the Gson instance.
 */
package com.belnerel.manager.loader;

import com.belnerel.data.PokemonBossDefinition;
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
 * 宝可梦Boss定义加载器
 * 加载并解析JSON格式的宝可梦Boss配置
 */
public class PokemonBossDefinitionLoader {
    
    /**
     * Shared by every call. Pretty printing changes only output, and this class only reads JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * 加载所有宝可梦Boss定义
     * @param resourceManager 资源管理器
     * @return ResourceLocation到PokemonBossDefinition的映射
     */
    public static Map<ResourceLocation, PokemonBossDefinition> loadPokemonBossDefinitions(ResourceManager resourceManager) {
        // A fresh map per call, so a reload never sees entries from an earlier load. If no files
        // are found, the map is returned empty.
        Map<ResourceLocation, PokemonBossDefinition> bossMap = new HashMap<>();
        
        // 扫描bosses目录下的所有JSON文件
        Map<ResourceLocation, Resource> resources = resourceManager.listResources("bosses", path -> path.getPath().endsWith(".json"));
        
        for (Map.Entry<ResourceLocation, Resource> entry : resources.entrySet()) {
            ResourceLocation resourceLocation = entry.getKey();
            Resource resource = entry.getValue();
            
            // 验证资源位置是否在bosses目录下
            if (!resourceLocation.getPath().startsWith("bosses/")) {
                // The substring below assumes this prefix, so a path without it is skipped instead
                // of being cut at the wrong place.
                continue;
            }
            
            // 计算BossID
            String path = resourceLocation.getPath();
            // Subfolders are kept in the id. For example, mymod:bosses/fire/charizard.json becomes
            // "fire/charizard.json" here and the id mymod:fire/charizard.
            String relativePath = path.substring("bosses/".length());
            
            if (relativePath.endsWith(".json")) {
                // The listing filter already requires the ".json" suffix, so this removes it and
                // leaves the bare relative path.
                relativePath = relativePath.substring(0, relativePath.length() - ".json".length());
            }
            
            // The namespace is kept, so files with the same relative path in two namespaces get
            // different ids.
            ResourceLocation bossId = ResourceLocation.fromNamespaceAndPath(resourceLocation.getNamespace(), relativePath);
            
            // Any failure to open, parse or build a definition drops only this file, with a line on
            // standard error and no count.
            try (InputStreamReader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                // 解析JSON
                JsonObject jsonObject = GSON.fromJson(reader, JsonObject.class);
                
                // 简单验证是否为宝可梦Boss
                if (isValidPokemonBossConfig(jsonObject)) {
                    // A file that lacks any of display_name, species_id, spawn_rule, reward_rule
                    // or random_configs is skipped without a message. Only the presence of each
                    // key is checked, so a key holding JSON null still passes.
                    PokemonBossDefinition definition = PokemonBossDefinition.fromJson(jsonObject);
                    // Each resource location yields a distinct id, so no entry overwrites another
                    // within one call.
                    bossMap.put(bossId, definition);
                }
            } catch (Exception e) {
                // An empty file reaches this point too: Gson reads it as null, and the key check
                // then throws.
                System.err.println("Failed to load boss definition: " + resourceLocation + ", error: " + e.getMessage());
            }
        }
        
        return bossMap;
    }
    
    /**
     * 验证JSON对象是否为有效的宝可梦Boss配置
     * @param jsonObject JSON对象
     * @return 是否有效
     */
    private static boolean isValidPokemonBossConfig(JsonObject jsonObject) {
        // 检查必须字段
        return jsonObject.has("display_name") && 
               jsonObject.has("species_id") &&
               jsonObject.has("spawn_rule") &&
               jsonObject.has("reward_rule") &&
               jsonObject.has("random_configs");
    }
}
