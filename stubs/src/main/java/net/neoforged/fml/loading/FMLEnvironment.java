// Stand-in for the host class net.neoforged.fml.loading.FMLEnvironment: the side the game runs as, set by standin.ModLoading.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
