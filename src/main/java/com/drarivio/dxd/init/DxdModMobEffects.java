/*
 * Declares the mod's mob-effect deferred register and its one entry, the luck boost effect.
 * REGISTRY must be registered on the mod event bus before LUCK_BOOST can resolve.
 */
package com.drarivio.dxd.init;

import com.drarivio.dxd.potion.LuckBoostMobEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class DxdModMobEffects {
    public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(Registries.MOB_EFFECT, "dxd");
    /**
     * The holder stays unbound until registration runs, so calling get() before then fails.
     */
    public static final DeferredHolder<MobEffect, MobEffect> LUCK_BOOST = REGISTRY.register("luck_boost", LuckBoostMobEffect::new);
}
