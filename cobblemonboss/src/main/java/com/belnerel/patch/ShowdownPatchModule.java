package com.belnerel.patch;

import java.io.IOException;
import java.nio.file.Path;

/**
 * One patch of the Showdown simulator's JavaScript, run by ShowdownJsPatcher.patchAll.
 */
public interface ShowdownPatchModule {

    /**
     * Patches the files under showdownDir (the folder that holds sim/). A missing file is skipped,
     * and a file that already holds the patch is not written again.
     */
    void patch(Path showdownDir) throws IOException;
}
