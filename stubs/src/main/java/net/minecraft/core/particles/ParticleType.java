// Stand-in for the host class net.minecraft.core.particles.ParticleType: a registered particle kind.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType() {
    }
}
