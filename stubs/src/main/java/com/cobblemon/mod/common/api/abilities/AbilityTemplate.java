// Stand-in for Cobblemon's AbilityTemplate: a named ability.
package com.cobblemon.mod.common.api.abilities;

public class AbilityTemplate {
    private final String name;
    public AbilityTemplate(String name) { this.name = name; }
    public String getName() { return name; }
    public Ability create() { return new Ability(this); }
}
