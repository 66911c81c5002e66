/*
 * Runs every Showdown patch module in list order against the given Showdown directory, and does
 * nothing when the directory is null.
 */
package com.belnerel.patch;

import java.nio.file.Path;
import java.util.List;

public final class ShowdownJsPatcher {

    private static final List<ShowdownPatchModule> MODULES = List.of(
        new PokemonJsPatcher(),
        new BattleJsPatcher(),
        new TeamsJsPatcher(),

        // Asymmetric boss slot chain.
        new AsymmetricDexFormatsJsPatcher(),
        new AsymmetricPokemonJsPatcher(),
        new AsymmetricBattleJsPatcher(),
        new AsymmetricSideJsPatcher()
    );

    private ShowdownJsPatcher() {
    }

    public static void patchAll(Path showdownDir) {
        if (showdownDir == null) {
            return;
        }

        for (ShowdownPatchModule module : MODULES) {
            // Each module is caught on its own, so one module's failure is printed and the
            // remaining modules still run.
            try {
                module.patch(showdownDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
