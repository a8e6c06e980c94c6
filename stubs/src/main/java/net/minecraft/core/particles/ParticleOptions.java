// Stand-in for the host class net.minecraft.core.particles.ParticleOptions: what a particle send names (its type).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
