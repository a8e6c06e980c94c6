/*
 * Declares the mod's sound events through a deferred register under the "dxd" namespace. There are
 * three loot sounds, a stereo variant of each, and six use sounds. Every holder's registry name
 * equals the path of the ResourceLocation it creates, so each id should have a matching entry in
 * the resource pack's sounds definition.
 */
package com.drarivio.dxd.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class DxdModSounds {
    /**
     * Holders declared below are only bound once REGISTRY is attached to the mod event bus and
     * registration has run.
     */
    public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(Registries.SOUND_EVENT, "dxd");

    /**
     * A variable-range event has an audible distance that grows with the volume it is played at,
     * instead of using a fixed range.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> COSMIC_LOOT = REGISTRY.register("cosmic_loot", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dxd", "cosmic_loot")));
    public static final DeferredHolder<SoundEvent, SoundEvent> DEMONIC_LOOT = REGISTRY.register("demonic_loot", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dxd", "demonic_loot")));
    public static final DeferredHolder<SoundEvent, SoundEvent> LEGENDARY_LOOT = REGISTRY.register("legendary_loot", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dxd", "legendary_loot")));

    /**
     * The stereo variants are separate events with their own ids, so code that picks one must
     * choose it explicitly.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> COSMIC_LOOT_STEREO = REGISTRY.register("cosmic_loot_stereo", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dxd", "cosmic_loot_stereo")));
    public static final DeferredHolder<SoundEvent, SoundEvent> DEMONIC_LOOT_STEREO = REGISTRY.register("demonic_loot_stereo", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dxd", "demonic_loot_stereo")));
    public static final DeferredHolder<SoundEvent, SoundEvent> LEGENDARY_LOOT_STEREO = REGISTRY.register("legendary_loot_stereo", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dxd", "legendary_loot_stereo")));

    /**
     * The use sounds are built the same way as the loot sounds, with matching registry names and
     * resource paths.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> EXALTED_USE = REGISTRY.register("exalted_use", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dxd", "exalted_use")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MIRROR_USE = REGISTRY.register("mirror_use", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dxd", "mirror_use")));
    public static final DeferredHolder<SoundEvent, SoundEvent> CORRUPTED_USE = REGISTRY.register("corrupted_use", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dxd", "corrupted_use")));
    public static final DeferredHolder<SoundEvent, SoundEvent> RUNE_USE = REGISTRY.register("rune_use", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dxd", "rune_use")));
    public static final DeferredHolder<SoundEvent, SoundEvent> SELECT_USE = REGISTRY.register("select_use", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dxd", "select_use")));
    public static final DeferredHolder<SoundEvent, SoundEvent> CHAOTIC_USE = REGISTRY.register("chaotic_use", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dxd", "chaotic_use")));
}
