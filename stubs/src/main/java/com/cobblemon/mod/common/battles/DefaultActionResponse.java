// Stand-in for Cobblemon's DefaultActionResponse: let the battle engine pick the slot's action.
package com.cobblemon.mod.common.battles;

public class DefaultActionResponse extends ShowdownActionResponse {
    public String toShowdownString() { return "default"; }
}
