// Stand-in for the host class net.minecraft.world.level.storage.loot.predicates.LootItemCondition: a condition on a loot pool.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

public interface LootItemCondition {
    boolean standinTest(RandomSource random); // stand-in hook (the real one tests a LootContext)

    interface Builder {
        LootItemCondition build();
    }
}
