// Stand-in for Cobblemon's ElementalType: a named type (lower-case id).
package com.cobblemon.mod.common.api.types;

public class ElementalType {
    private final String name;
    public ElementalType(String name) { this.name = name; }
    public String getName() { return name; }
    @Override public String toString() { return name; }
}
