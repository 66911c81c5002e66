// Stand-in for Minecraft's ProfilerFiller: an empty holder (nothing is profiled).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    default void push(String name) {}
    default void pop() {}
}
