// Stand-in for the host class net.minecraft.world.level.ServerLevelAccessor: a server-side level, as finalizeSpawn takes it.
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
