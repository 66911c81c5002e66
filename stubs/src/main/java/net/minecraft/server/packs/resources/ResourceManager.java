// Stand-in for Minecraft's ResourceManager: finds pack files by resource location.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Files under <type dir>/<namespace>/<path>/ whose location passes the filter; a later pack overrides an earlier one. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
    Optional<Resource> getResource(ResourceLocation location);
}
