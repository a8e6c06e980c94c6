// Stand-in for the host class net.minecraft.tags.EnchantmentTags: the vanilla enchantment tag keys (ITEMS fills them in standin.Tags).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags {
    public static final TagKey<Enchantment> CURSE = bind("curse");

    private EnchantmentTags() {
    }

    private static TagKey<Enchantment> bind(String name) {
        return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }
}
