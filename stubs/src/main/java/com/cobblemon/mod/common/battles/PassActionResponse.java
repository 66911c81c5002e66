// Stand-in for Cobblemon's PassActionResponse object: skip this slot's action.
package com.cobblemon.mod.common.battles;

public final class PassActionResponse extends ShowdownActionResponse {
    public static final PassActionResponse INSTANCE = new PassActionResponse();
    private PassActionResponse() {}
    public String toShowdownString() { return "pass"; }
}
