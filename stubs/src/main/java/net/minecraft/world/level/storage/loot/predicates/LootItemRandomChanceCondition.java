// Stand-in for the host class net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition: passes with a fixed chance.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public record LootItemRandomChanceCondition(NumberProvider chance) implements LootItemCondition {
    public static LootItemCondition.Builder randomChance(float probability) {
        return () -> new LootItemRandomChanceCondition(ConstantValue.exactly(probability));
    }

    @Override
    public boolean standinTest(RandomSource random) {
        return random.nextFloat() < chance.standinFloat(random);
    }
}
