/*
 * Gives a spawned boss a colored outline. TypeGlowMapping picks the color from the boss's primary
 * type, and a scoreboard team shared by every boss of that type applies it. A Glowing effect
 * lasting Integer.MAX_VALUE ticks makes the outline show.
 */
package com.belnerel.utils.boss;

import com.belnerel.utils.boss.glow.TypeGlowMapping;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public class PokemonBossGlow {
    
    public static void setupGlowOnly(PokemonEntity bossEntity, Pokemon pokemon, ServerLevel level) {
        ElementalType firstType = pokemon.getPrimaryType();
        ChatFormatting glowColor = TypeGlowMapping.getGlowColor(firstType);
        // The team id uses the lowercased type name, or "normal" when there is no primary type,
        // for example boss_glow_fire.
        String teamId = "boss_glow_" + (firstType != null ? firstType.getName().toLowerCase() : "normal");
        Scoreboard scoreboard = level.getScoreboard();
        PlayerTeam glowTeam = scoreboard.getPlayerTeam(teamId);
        // Color is set only when the team is first created, so an existing team with this id keeps
        // whatever color it already has.
        if (glowTeam == null) {
            glowTeam = scoreboard.addPlayerTeam(teamId);
            glowTeam.setColor(glowColor);
        }
        scoreboard.addPlayerToTeam(bossEntity.getScoreboardName(), glowTeam);
        // Amplifier 0, not ambient, and particles hidden.
        MobEffectInstance glowEffect = new MobEffectInstance(
                MobEffects.GLOWING,
                Integer.MAX_VALUE,
                0,
                false,
                false
        );
        bossEntity.addEffect(glowEffect);
    }
}
