// Stand-in for Minecraft's SimplePreparableReloadListener: prepare, then apply, on a resource reload.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> {
    protected SimplePreparableReloadListener() {}

    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);
    protected abstract void apply(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);

    /** Stand-in for the host's reload: runs prepare then apply on the calling thread. */
    public void onResourceManagerReload(ResourceManager resourceManager) {
        ProfilerFiller profiler = new ProfilerFiller() {};
        apply(prepare(resourceManager, profiler), resourceManager, profiler);
    }
}
