/*
 * Takes over the drawing of each battle tile: it computes the tile's position, draws it through
 * the overlay's own tile renderer, then cancels the original drawTile. A tile's rank is its index
 * among the living active Pokémon of its displayed side. The left side is the player's side, and
 * the right side is right-aligned to the slot count. A fainted Pokémon whose PNX slot is already
 * held by a living replacement gets no tile. Every helper queries the current client battle again
 * on each call; the only values carried between frames are the displacement and invisible-X set on
 * the Pokémon object.
 */
package com.belnerel.mixin.client;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBallDisplay;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Triple;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the battle tile layout.
 *
 * Y positions stay tied to showdown actor ids, while X positions are compacted to the
 * outside slots on faint/replacement. Actor name plates are rendered only on the
 * outermost alive tile of each side.
 */
@Mixin(BattleOverlay.class)
public abstract class BattleOverlayMixin {

    @Unique private static final int boss$HORIZONTAL_INSET = 12;
    @Unique private static final int boss$VERTICAL_INSET = 10;
    @Unique private static final int boss$HORIZONTAL_SPACING = 4;
    @Unique private static final int boss$VERTICAL_SPACING = 40;
    /**
     * All these sizes are GUI-scaled pixels. The compact spacing and tile width apply when
     * infoShown is true.
     */
    @Unique private static final int boss$COMPACT_VERTICAL_SPACING = 30;
    @Unique private static final int boss$TILE_WIDTH = 140;
    @Unique private static final int boss$COMPACT_TILE_WIDTH = 128;

    @Shadow
    private double opacity;

    @Shadow
    public abstract void drawBattleTile(GuiGraphics context, float x, float y, float partial, boolean flipped, Species species, int level,
                                        MutableComponent name, Gender gender, PersistentStatus status, PosableState state,
                                        Triple<Float, Float, Float> colour, float opacity, ClientBallDisplay ball, int maxHealth,
                                        float health, boolean infoShown, boolean tooltipShown,
                                        boolean instructionsShown, MutableComponent actorName,
                                        boolean displayHP, PokedexEntryProgress pokedexProgress);

    /**
     * Each early return below leaves the callback uncancelled, so the original drawTile then draws
     * with the vanilla layout.
     */
    @Inject(method = "drawTile", at = @At("HEAD"), cancellable = true)
    private void boss$drawTileFixedAndCompact(
            GuiGraphics context,
            float partial,
            ActiveClientBattlePokemon pokemon,
            boolean left,
            int vanillaRank,
            PokedexEntryProgress pokedexProgress,
            boolean instructionsShown,
            boolean tooltipShown,
            boolean infoShown,
            CallbackInfo ci
    ) {
        if (pokemon == null) return;

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null || battle.getBattleFormat() == null || battle.getBattleFormat().getBattleType() == null) return;

        ClientBattlePokemon battlePokemon = pokemon.getBattlePokemon();
        if (battlePokemon == null) return;

        int slotsPerActor = battle.getBattleFormat().getBattleType().getSlotsPerActor();
        int actorsPerSide = battle.getBattleFormat().getBattleType().getActorsPerSide();
        int rank = vanillaRank;
        // This is -1 when the Pokémon is not among the living ones, for example when it has
        // fainted or when no battle or player is available.
        int compactRank = boss$getCompactRankFromDisplayedSide(pokemon, left, slotsPerActor);

        if (compactRank >= 0) {
            rank = compactRank;
        } else if (boss$hasAliveReplacementOnDisplayedSide(pokemon, left)) {
            ci.cancel();
            return;
        }

        String actorShowdownId = pokemon.getActorShowdownId();
        int actorNumber = 1;
        // The digit after the first character is read, so "p3" gives 3. A zero or a non-digit, for
        // which Character.digit returns -1, leaves the actor number at 1.
        if (actorShowdownId != null && actorShowdownId.length() > 1) {
            int parsed = Character.digit(actorShowdownId.charAt(1), 10);
            if (parsed > 0) actorNumber = parsed;
        }

        // Integer division gives actors 1 and 2 an offset of 0, actors 3 and 4 an offset of 10,
        // and actor 5 an offset of 20.
        int verticalActorOffset = ((actorNumber - 1) / 2) * 10;
        float tileSpacing = infoShown ? BattleOverlayMixin.boss$COMPACT_VERTICAL_SPACING : BattleOverlayMixin.boss$VERTICAL_SPACING;

        // For example, with 3 slots, rank 0 gives 12 + 2*4 = 20 and rank 2 gives 12, so higher
        // ranks sit closer to the screen edge.
        float xDisplacement = BattleOverlayMixin.boss$HORIZONTAL_INSET + (slotsPerActor - rank - 1) * BattleOverlayMixin.boss$HORIZONTAL_SPACING;
        // For example, left side, rank 1, info hidden, actor 3: 10 + 40 + 10 = 60. On the right
        // side the actor offset is mirrored: with 2 actors per side, actor 1 gets (2-1)*10 - 0 =
        // 10.
        float y = BattleOverlayMixin.boss$VERTICAL_INSET
                + rank * tileSpacing
                + (left ? verticalActorOffset : (actorsPerSide - 1) * 10 - verticalActorOffset);

        if (!left) {
            int tileWidth = infoShown ? BattleOverlayMixin.boss$COMPACT_TILE_WIDTH : BattleOverlayMixin.boss$TILE_WIDTH;
            // The position is mirrored from the right edge. For example, with a width of 480,
            // displacement 20 and tile width 140, x becomes 320.
            xDisplacement = Minecraft.getInstance().getWindow().getGuiScaledWidth() - xDisplacement - tileWidth;
        }

        // This is just off-screen: one pixel past the tile width on the left, or the scaled screen
        // width on the right.
        float invisibleX = left ? -(infoShown ? BattleOverlayMixin.boss$COMPACT_TILE_WIDTH : BattleOverlayMixin.boss$TILE_WIDTH) - 1f : (float) Minecraft.getInstance().getWindow().getGuiScaledWidth();
        pokemon.setInvisibleX(invisibleX);

        pokemon.setXDisplacement(xDisplacement);
        pokemon.animate(partial);
        // The value read back after animate, not the target computed above, is what gets drawn.
        xDisplacement = pokemon.getXDisplacement();

        int hex = pokemon.getHue();
        // The packed RGB hue is split into 0 to 1 floats. For example, 0xFF8000 gives (1.0, about
        // 0.502, 0.0).
        Triple<Float, Float, Float> colour = new Triple<>(((hex >> 16) & 0xFF) / 255.0F, ((hex >> 8) & 0xFF) / 255.0F, (hex & 0xFF) / 255.0F);

        MutableComponent actorDisplayName = boss$resolveActorDisplayName(pokemon, left);

        this.drawBattleTile(
                context,
                xDisplacement,
                y,
                partial,
                !left,
                battlePokemon.getSpecies(),
                battlePokemon.getLevel(),
                battlePokemon.getDisplayName(),
                battlePokemon.getGender(),
                battlePokemon.getStatus(),
                battlePokemon.getState(),
                colour,
                (float) this.opacity,
                pokemon.getBallCapturing(),
                (int) battlePokemon.getMaxHp(),
                battlePokemon.getHpValue(),
                infoShown,
                tooltipShown,
                instructionsShown,
                actorDisplayName,
                battlePokemon.isHpFlat(),
                pokedexProgress
        );

        // Cancelling stops the original method from drawing a second tile.
        ci.cancel();
    }

    @Unique
    private boolean boss$isAlive(ActiveClientBattlePokemon pokemon) {
        // A Pokémon counts as alive only when it exists, has battle data and has HP above zero.
        return pokemon != null
                && pokemon.getBattlePokemon() != null
                && pokemon.getBattlePokemon().getHpValue() > 0f;
    }

    @Unique
    private boolean boss$samePokemon(ActiveClientBattlePokemon a, ActiveClientBattlePokemon b) {
        // Compares UUIDs when both are present; only when one is missing do the PNX strings decide.
        // Any exception counts as no match.
        if (a == null || b == null) return false;

        try {
            var aUuid = a.getBattlePokemon() != null ? a.getBattlePokemon().getUuid() : null;
            var bUuid = b.getBattlePokemon() != null ? b.getBattlePokemon().getUuid() : null;
            // A failure while reading the UUIDs falls through to the PNX comparison.
            if (aUuid != null && bUuid != null) return aUuid.equals(bUuid);
        } catch (Exception ignored) {
        }

        try {
            String aPnx = a.getPNX();
            String bPnx = b.getPNX();
            return aPnx != null && aPnx.equals(bPnx);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Unique
    private boolean boss$sameSlot(ActiveClientBattlePokemon a, ActiveClientBattlePokemon b) {
        // Only the PNX slot is compared, so a replacement in the same slot matches even though it
        // is a different Pokémon.
        if (a == null || b == null) return false;

        try {
            String aPnx = a.getPNX();
            String bPnx = b.getPNX();
            return aPnx != null && aPnx.equals(bPnx);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Unique
    private Iterable<ActiveClientBattlePokemon> boss$getDisplayedSidePokemon(boolean left) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        Minecraft mc = Minecraft.getInstance();
        // Without a battle or a player the side is empty, which makes the compact rank -1 and the
        // actor name null.
        if (battle == null || mc.player == null) return List.of();

        UUID playerUUID = mc.player.getUUID();
        // When the player is not found among side 1's actors, or the lookup throws, side 2 is
        // treated as the player's own side.
        boolean isPlayerInSide1 = false;

        try {
            for (ClientBattleActor actor : battle.getSide1().getActors()) {
                if (actor != null && playerUUID.equals(actor.getUuid())) {
                    isPlayerInSide1 = true;
                    break;
                }
            }
        } catch (Exception ignored) {
        }

        ClientBattleSide ownSide = isPlayerInSide1 ? battle.getSide1() : battle.getSide2();
        ClientBattleSide oppSide = ownSide == battle.getSide1() ? battle.getSide2() : battle.getSide1();
        ClientBattleSide displayedLeftSide = ownSide;
        ClientBattleSide displayedRightSide = oppSide;

        // The left side is always the player's side and the right side is always the opponent's.
        return left ? displayedLeftSide.getActiveClientBattlePokemon()
                : displayedRightSide.getActiveClientBattlePokemon();
    }

    @Unique
    private List<ActiveClientBattlePokemon> boss$getAliveDisplayedSidePokemon(boolean left) {
        List<ActiveClientBattlePokemon> alive = new ArrayList<>();
        for (ActiveClientBattlePokemon pokemon : boss$getDisplayedSidePokemon(left)) {
            if (boss$isAlive(pokemon)) alive.add(pokemon);
        }
        return alive;
    }

    @Unique
    private int boss$getCompactRankFromDisplayedSide(ActiveClientBattlePokemon self, boolean left, int slotsPerActor) {
        List<ActiveClientBattlePokemon> alive = boss$getAliveDisplayedSidePokemon(left);
        if (alive.isEmpty()) return -1;

        int aliveIndex = -1;
        for (int i = 0; i < alive.size(); i++) {
            if (boss$samePokemon(alive.get(i), self)) {
                aliveIndex = i;
                break;
            }
        }
        if (aliveIndex < 0) return -1;

        if (left) return aliveIndex;

        // The right side is aligned to the last slot. For example, with 3 slots and 2 living
        // Pokémon, index 0 gets rank 1 and index 1 gets rank 2.
        return slotsPerActor - alive.size() + aliveIndex;
    }

    @Unique
    private boolean boss$hasAliveReplacementOnDisplayedSide(ActiveClientBattlePokemon self, boolean left) {
        for (ActiveClientBattlePokemon other : boss$getAliveDisplayedSidePokemon(left)) {
            // A replacement is a living Pokémon that is a different Pokémon but occupies the same
            // PNX slot.
            if (other != null && !boss$samePokemon(other, self) && boss$sameSlot(other, self)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the outermost alive tile of a side shows the actor's name;
     * wild battles show none.
     */
    @Unique
    private MutableComponent boss$resolveActorDisplayName(ActiveClientBattlePokemon self, boolean left) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // Battles against wild Pokémon show no actor name.
        if (battle == null || battle.isPvW()) return null;

        List<ActiveClientBattlePokemon> alive = boss$getAliveDisplayedSidePokemon(left);
        if (alive.isEmpty()) return null;

        // The outermost tile is the first living Pokémon on the left side and the last living
        // Pokémon on the right side.
        ActiveClientBattlePokemon chosen = left ? alive.get(0) : alive.get(alive.size() - 1);
        return boss$samePokemon(chosen, self) ? self.getActor().getDisplayName() : null;
    }
}
