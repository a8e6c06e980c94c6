/*
 * Declares one creative mode tab, "dx_d_tab", through a DeferredRegister under the "dxd"
 * namespace. The tab has a translatable title and a demonic orb as its icon, and a displayItems
 * callback fills it with mod items. REGISTRY only takes effect once DxdMod attaches it to the mod
 * bus. Both the icon and the contents read items through DxdModItems holders, which are resolved
 * lazily inside suppliers rather than when this class loads.
 */
package com.drarivio.dxd.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class DxdModTabs {
    /**
     * The namespace "dxd" must match the mod id, so the tab's id becomes dxd:dx_d_tab.
     */
    public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "dxd");
    /**
     * The builder is wrapped in a supplier, so the icon and contents lambdas run only when the
     * game builds or displays the tab. By then the item registry has been filled, so each
     * DxdModItems .get() resolves.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> DX_D_TAB = REGISTRY.register("dx_d_tab",
            () -> CreativeModeTab.builder().title(Component.translatable("item_group.dxd.dx_d_tab")).icon(() -> new ItemStack(DxdModItems.DEMONIC_ORB.get())).displayItems((parameters, tabData) -> {
                // Items appear in the tab in exactly this accept order, so moving a line moves
                // that item in the tab. DEMONIC_ORB is both the icon and an entry at its own place
                // in this list.
                tabData.accept(DxdModItems.LUCKY_CLOVER.get());
                tabData.accept(DxdModItems.GOLDEN_LUCKY_CLOVER.get());
                tabData.accept(DxdModItems.EXALTED_ORB.get());
                tabData.accept(DxdModItems.CHAOS_ORB.get());
                tabData.accept(DxdModItems.VAAL_ORB.get());
                tabData.accept(DxdModItems.ANNULMENT_ORB.get());
                tabData.accept(DxdModItems.DIVINE_ORB.get());
                tabData.accept(DxdModItems.LEGENDARY_SHARD.get());
                tabData.accept(DxdModItems.LEGENDARY_ORB.get());
                tabData.accept(DxdModItems.DEMONIC_SHARD.get());
                tabData.accept(DxdModItems.DEMONIC_ORB.get());
                tabData.accept(DxdModItems.COSMIC_SHARD.get());
                tabData.accept(DxdModItems.COSMIC_ORB.get());
                tabData.accept(DxdModItems.FRACTURING_ORB.get());
                tabData.accept(DxdModItems.MIRROR_OF_KALANDRA.get());
                tabData.accept(DxdModItems.ESSENCE_OF_LUCK.get());
                tabData.accept(DxdModItems.ESSENCE_OF_GOLDEN_LUCK.get());
                tabData.accept(DxdModItems.ESSENCE_OF_HEALTH.get());
                tabData.accept(DxdModItems.ESSENCE_OF_VIGOR.get());
                tabData.accept(DxdModItems.ESSENCE_OF_DAMAGE.get());
                tabData.accept(DxdModItems.ESSENCE_OF_DESTRUCTION.get());
                tabData.accept(DxdModItems.ESSENCE_OF_ARMOR.get());
                tabData.accept(DxdModItems.ESSENCE_OF_TITANS.get());
                tabData.accept(DxdModItems.ESSENCE_OF_ABSORPTION.get());
                tabData.accept(DxdModItems.ESSENCE_OF_IMMERSION.get());
                tabData.accept(DxdModItems.ESSENCE_OF_SPEED.get());
                tabData.accept(DxdModItems.ESSENCE_OF_HASTE.get());
                // The greater and perfect orbs come after the essences here, not next to the basic
                // exalted and chaos orbs, so players see them in that position.
                tabData.accept(DxdModItems.GREATER_EXALTED_ORB.get());
                tabData.accept(DxdModItems.GREATER_CHAOS_ORB.get());
                tabData.accept(DxdModItems.PERFECT_EXALTED_ORB.get());
                tabData.accept(DxdModItems.PERFECT_CHAOS_ORB.get());
                tabData.accept(DxdModItems.OMEN_OF_WHITTLING.get());
                tabData.accept(DxdModItems.OMEN_OF_DEXTRAL_ERASURE.get());
                tabData.accept(DxdModItems.OMEN_OF_SINISTRAL_ERASURE.get());
                tabData.accept(DxdModItems.OMEN_OF_HOMOGENIZING_EXALTATION.get());
                // HINEKORAS_LOCK sits between the omens: after OMEN_OF_HOMOGENIZING_EXALTATION and
                // before OMEN_OF_CORRUPTION.
                tabData.accept(DxdModItems.HINEKORAS_LOCK.get());
                tabData.accept(DxdModItems.OMEN_OF_CORRUPTION.get());
                tabData.accept(DxdModItems.OMEN_OF_GREATER_EXALTATION.get());
            }).build());
}
