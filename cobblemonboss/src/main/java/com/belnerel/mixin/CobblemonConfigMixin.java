/*
 * Replaces the result of Cobblemon's maximum Pokémon level getter with a value read from a JSON
 * file in the mod's config folder. The first call reads the file, or creates it with a default of
 * 900 if it does not exist. The value is then cached in a static field shared by every config
 * instance, and later calls return the cached value without reading the file again.
 */
package com.belnerel.mixin;

import com.cobblemon.mod.common.config.CobblemonConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CobblemonConfig.class)
public class CobblemonConfigMixin {

    /**
     * The -1 here means "not loaded yet". A file that sets maxPokemonLevel to -1 therefore stores
     * -1, and every later call reads the file again. There is no locking, so two first calls at
     * the same time may both read the file.
     */
    @Unique
    private static int boss$maxPokemonLevel = -1;
    
    /**
     * 修改获取最大Pokemon等级的方法
     * 这个方法会在每次调用getMaxPokemonLevel时被拦截
     */
    @Inject(method = "getMaxPokemonLevel", at = @At("HEAD"), cancellable = true)
    private void boss$modifyMaxPokemonLevel(CallbackInfoReturnable<Integer> cir) {
        if (boss$maxPokemonLevel == -1) {
            boss$maxPokemonLevel = boss$loadConfig();
        }
        
        // Setting a return value on this cancellable HEAD injection skips the original getter
        // body.
        cir.setReturnValue(boss$maxPokemonLevel);
    }
    
    /**
     * 加载自定义配置
     */
    @Unique
    private static int boss$loadConfig() {
        // The file is resolved as cobblemonboss/pokemon-max-level.json inside the loader's config
        // directory.
        Path configPath = FMLPaths.CONFIGDIR.get().resolve("cobblemonboss/pokemon-max-level.json");
        
        try {
            // 检查配置文件是否存在，如果不存在则创建默认配置
            if (!Files.exists(configPath)) {
                String defaultConfig = """
                    {
                      "configName": "Pokemon Max Level",
                      "maxPokemonLevel": 900,
                      "description": "Set the maximum level limit for Pokemon"
                    }""";
                
                // Without the parent folders the write would throw. The catch would then return
                // 900, and no file would be created.
                Files.createDirectories(configPath.getParent());
                Files.writeString(configPath, defaultConfig);
                // The default is returned directly, without parsing the text just written.
                return 900; // 默认等级
            }
            
            // 读取配置文件
            String configContent = Files.readString(configPath);
            // A top-level value that is not a JSON object throws here and falls back to 900.
            JsonObject config = JsonParser.parseString(configContent).getAsJsonObject();
            
            // 获取最大等级值
            if (config.has("maxPokemonLevel")) {
                // The value is not range-checked. A non-numeric value throws, which also yields
                // 900.
                return config.get("maxPokemonLevel").getAsInt();
            } else {
                return 900; // 默认等级
            }
        } catch (Exception e) {
            // 如果配置文件读取失败，使用默认值
            return 900;
        }
    }
}
