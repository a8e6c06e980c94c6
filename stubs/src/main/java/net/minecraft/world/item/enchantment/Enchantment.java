// Stand-in for the host class net.minecraft.world.item.enchantment.Enchantment: a data-driven enchantment (name, supported items, max level, exclusive set).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Enchantment {
    private final Component description;
    private final TagKey<Item> supportedItems;
    private final int maxLevel;
    private final TagKey<Enchantment> exclusiveSet;

    public Enchantment(Component description, TagKey<Item> supportedItems, int maxLevel, TagKey<Enchantment> exclusiveSet) { // stand-in hook
        this.description = description;
        this.supportedItems = supportedItems;
        this.maxLevel = maxLevel;
        this.exclusiveSet = exclusiveSet;
    }

    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        if (first.value() == second.value()) {
            return false;
        }
        TagKey<Enchantment> firstSet = first.value().exclusiveSet;
        TagKey<Enchantment> secondSet = second.value().exclusiveSet;
        return (firstSet == null || !second.is(firstSet)) && (secondSet == null || !first.is(secondSet));
    }

    public Component description() {
        return description;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isSupportedItem(ItemStack stack) {
        return stack.is(supportedItems);
    }

    @Override
    public String toString() {
        return "Enchantment " + description.getString();
    }
}
