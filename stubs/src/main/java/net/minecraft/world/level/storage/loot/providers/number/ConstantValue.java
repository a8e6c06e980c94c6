// Stand-in for the host class net.minecraft.world.level.storage.loot.providers.number.ConstantValue: a fixed number.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public record ConstantValue(float value) implements NumberProvider {
    public static ConstantValue exactly(float value) {
        return new ConstantValue(value);
    }

    @Override
    public float standinFloat(RandomSource random) {
        return value;
    }
}
