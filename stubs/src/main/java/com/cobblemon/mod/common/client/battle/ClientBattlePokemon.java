// Stand-in for Cobblemon's ClientBattlePokemon: what the client knows of a battling Pokémon (plain data for the tiles).
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import java.util.UUID;
import net.minecraft.network.chat.MutableComponent;

public class ClientBattlePokemon {
    private final UUID uuid;
    private final Species species;
    private final MutableComponent displayName;
    private final int level;
    private final Gender gender;
    private final float maxHp;
    private final boolean hpFlat;
    private final PosableState state = new PosableState();
    private float hpValue;
    private PersistentStatus status;

    public ClientBattlePokemon(UUID uuid, Species species, MutableComponent displayName, int level, Gender gender, float hpValue, float maxHp, boolean hpFlat) {
        this.uuid = uuid; this.species = species; this.displayName = displayName; this.level = level; this.gender = gender;
        this.hpValue = hpValue; this.maxHp = maxHp; this.hpFlat = hpFlat;
    }
    public UUID getUuid() { return uuid; }
    public Species getSpecies() { return species; }
    public MutableComponent getDisplayName() { return displayName; }
    public int getLevel() { return level; }
    public Gender getGender() { return gender; }
    public float getMaxHp() { return maxHp; }
    public boolean isHpFlat() { return hpFlat; }
    public PosableState getState() { return state; }
    public float getHpValue() { return hpValue; }
    public void setHpValue(float hpValue) { this.hpValue = hpValue; }
    public PersistentStatus getStatus() { return status; }
    public void setStatus(PersistentStatus status) { this.status = status; }
}
