package com.belnerel.patch;

import java.nio.file.Path;

/**
 * The battle.js module beside AsymmetricBattleJsPatcher. The boss blocks need nothing more of
 * stock battle.js (the phase and stat blocks live in pokemon.js), so it patches nothing.
 */
public final class BattleJsPatcher implements ShowdownPatchModule {

    @Override
    public void patch(Path showdownDir) {
    }
}
