// Stand-in for the host class net.minecraft.world.level.storage.loot.providers.number.NumberProvider: a number a loot table rolls.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public interface NumberProvider {
    float standinFloat(RandomSource random); // stand-in hook (the real one reads a LootContext)

    default int standinInt(RandomSource random) { // stand-in hook
        return Math.round(standinFloat(random));
    }
}
