// Stand-in for Cobblemon's PersistentStatus (a status that stays after battle, e.g. "psn").
package com.cobblemon.mod.common.pokemon.status;

public class PersistentStatus {
    private final String name;
    public PersistentStatus(String name) { this.name = name; }
    public String getName() { return name; }
}
