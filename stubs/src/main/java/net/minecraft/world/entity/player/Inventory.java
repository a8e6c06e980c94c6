// Stand-in for the host class net.minecraft.world.entity.player.Inventory: a player's 36 slots (0-8 hotbar), 4 armour slots (36-39, feet to head) and the off hand (40).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    private static final int OFFHAND_SLOT = 40;
    public final Player player;
    public int selected;
    private final ItemStack[] slots = new ItemStack[41];

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    // stand-in hook: the container index of an equipment slot
    public int slotIndexStandin(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> selected;
            case OFFHAND -> OFFHAND_SLOT;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
        };
    }

    // fills matching stacks (selected slot and off hand first), then the first free slot; what does not fit stays in
    // the given stack (creative players lose it); true when all of it went in
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int[] order = new int[INVENTORY_SIZE + 2];
        order[0] = selected;
        order[1] = OFFHAND_SLOT;
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            order[i + 2] = i;
        }
        for (int slot : order) {
            ItemStack existing = slots[slot];
            if (!existing.isEmpty() && sameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                stack.shrink(moved);
                if (stack.isEmpty()) {
                    return true;
                }
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            if (slots[slot].isEmpty()) {
                slots[slot] = stack.copy();
                stack.setCount(0);
                return true;
            }
        }
        if (player.getAbilities().instabuild) {
            stack.setCount(0);
            return true;
        }
        return false;
    }

    private static boolean sameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        for (DataComponentType<?> type : BuiltInRegistries.DATA_COMPONENT_TYPE) {
            if (!Objects.equals(a.get(type), b.get(type))) {
                return false;
            }
        }
        return true;
    }
}
