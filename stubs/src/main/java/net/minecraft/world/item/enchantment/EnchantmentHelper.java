// Stand-in for the host class net.minecraft.world.item.enchantment.EnchantmentHelper: reads and edits the enchantments on item stacks.
package net.minecraft.world.item.enchantment;

import java.util.Collection;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }

    /**
     * Reads and edits only the ENCHANTMENTS component in this stub, unlike the game, which uses
     * STORED_ENCHANTMENTS for enchanted books.
     */
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> updater) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getEnchantmentsForCrafting(stack));
        updater.accept(mutable);
        ItemEnchantments result = mutable.toImmutable();
        stack.set(DataComponents.ENCHANTMENTS, result);
        return result;
    }

    public static boolean canStoreEnchantments(ItemStack stack) {
        return stack.has(DataComponents.ENCHANTMENTS);
    }

    public static boolean isEnchantmentCompatible(Collection<Holder<Enchantment>> enchantments, Holder<Enchantment> candidate) {
        for (Holder<Enchantment> enchantment : enchantments) {
            if (!Enchantment.areCompatible(enchantment, candidate)) {
                return false;
            }
        }
        return true;
    }
}
