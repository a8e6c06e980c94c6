// Stand-in for the host class net.minecraft.world.DifficultyInstance: the local difficulty handed to finalizeSpawn (nothing reads it here).
package net.minecraft.world;

public class DifficultyInstance {
}
