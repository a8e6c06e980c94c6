// Stand-in for the host class net.minecraft.world.effect.MobEffectCategory: whether an effect helps or harms.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    /**
     * Unlike the real enum, HARMFUL and NEUTRAL are absent here.
     */
    BENEFICIAL
}
