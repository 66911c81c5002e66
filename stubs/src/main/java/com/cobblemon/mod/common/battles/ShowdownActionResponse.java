// Stand-in for Cobblemon's ShowdownActionResponse: one choice sent to the battle engine.
package com.cobblemon.mod.common.battles;

public abstract class ShowdownActionResponse {
    /** The choice as a showdown command, e.g. "move tackle p2a" or "pass". */
    public abstract String toShowdownString();
}
