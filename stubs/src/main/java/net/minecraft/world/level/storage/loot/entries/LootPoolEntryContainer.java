// Stand-in for the host class net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer: one entry of a loot pool.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public abstract class LootPoolEntryContainer {
    public abstract int standinWeight(); // stand-in hook

    public abstract void standinCreate(RandomSource random, List<ItemStack> out); // stand-in hook

    public abstract static class Builder<T extends Builder<T>> {
        public abstract LootPoolEntryContainer build();
    }
}
