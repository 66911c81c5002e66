// Stand-in for Cobblemon's BattleOverlay: lays out one tile per active Pokémon (drawTile) and hands it to drawBattleTile.
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBallDisplay;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import kotlin.Triple;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.MutableComponent;

public class BattleOverlay {
    public static final int TILE_WIDTH = 140, INSET = 12, SPACING = 40;
    private double opacity = 1.0;

    /** Tile of one active Pokémon: rank rows down from the top, left side inset, right side mirrored to the screen edge. */
    public void drawTile(GuiGraphics context, float partialTicks, ActiveClientBattlePokemon activeBattlePokemon, boolean left, int rank,
                         PokedexEntryProgress pokedexProgress, boolean instructionsShown, boolean tooltipShown, boolean infoShown) {
        ClientBattlePokemon pokemon = activeBattlePokemon.getBattlePokemon();
        if (pokemon == null) return;
        float x = left ? INSET : Minecraft.getInstance().getWindow().getGuiScaledWidth() - INSET - TILE_WIDTH;
        activeBattlePokemon.setXDisplacement(x);
        activeBattlePokemon.animate(partialTicks);
        int hue = activeBattlePokemon.getHue();
        drawBattleTile(context, activeBattlePokemon.getXDisplacement(), INSET + rank * SPACING, partialTicks, !left, pokemon.getSpecies(),
                pokemon.getLevel(), pokemon.getDisplayName(), pokemon.getGender(), pokemon.getStatus(), pokemon.getState(),
                new Triple<>(((hue >> 16) & 0xFF) / 255F, ((hue >> 8) & 0xFF) / 255F, (hue & 0xFF) / 255F), (float) opacity,
                activeBattlePokemon.getBallCapturing(), (int) pokemon.getMaxHp(), pokemon.getHpValue(), infoShown, tooltipShown,
                instructionsShown, activeBattlePokemon.getActor().getDisplayName(), pokemon.isHpFlat(), pokedexProgress);
    }

    /** The stand-in has no renderer: a tile is drawn nowhere. */
    public void drawBattleTile(GuiGraphics context, float x, float y, float partialTicks, boolean reversed, Species species, int level,
                               MutableComponent displayName, Gender gender, PersistentStatus status, PosableState state,
                               Triple<Float, Float, Float> colour, float opacity, ClientBallDisplay ballState, int maxHealth,
                               float health, boolean infoShown, boolean tooltipShown, boolean instructionsShown,
                               MutableComponent actorName, boolean displayHP, PokedexEntryProgress pokedexProgress) {}
}
