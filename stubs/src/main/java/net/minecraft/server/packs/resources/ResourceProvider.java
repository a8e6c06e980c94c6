// Stand-in for the host interface net.minecraft.server.packs.resources.ResourceProvider: opens a resource (here from the classpath's assets) by location.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    InputStream open(ResourceLocation location) throws IOException;
}
