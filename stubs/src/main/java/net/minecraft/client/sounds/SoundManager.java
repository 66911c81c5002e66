// Stand-in for Minecraft's SoundManager: compile-shaped holder (nothing is played).
package net.minecraft.client.sounds;

public class SoundManager {
}
