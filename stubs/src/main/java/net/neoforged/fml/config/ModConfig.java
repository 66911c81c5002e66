// Stand-in for FML's ModConfig: only its config kinds are used.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type { SERVER }
}
