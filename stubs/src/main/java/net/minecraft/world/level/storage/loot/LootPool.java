// Stand-in for the host class net.minecraft.world.level.storage.loot.LootPool: a named pool (rolls, conditions, weighted entries).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    @Nullable
    private final String name;
    private final NumberProvider rolls;
    private final List<LootItemCondition> conditions;
    private final List<LootPoolEntryContainer> entries;

    private LootPool(@Nullable String name, NumberProvider rolls, List<LootItemCondition> conditions, List<LootPoolEntryContainer> entries) {
        this.name = name;
        this.rolls = rolls;
        this.conditions = List.copyOf(conditions);
        this.entries = List.copyOf(entries);
    }

    public static Builder lootPool() {
        return new Builder();
    }

    @Nullable
    public String getName() {
        return name;
    }

    // stand-in hook: the pool's conditions, then its rolls, each picking one entry by weight
    public void standinRoll(RandomSource random, List<ItemStack> out) {
        // Unlike Minecraft's pool, this stub adds no bonus rolls, applies no item functions and
        // uses each entry's bare weight, with no change for quality or luck.
        for (LootItemCondition condition : conditions) {
            if (!condition.standinTest(random)) {
                return;
            }
        }
        int totalWeight = 0;
        for (LootPoolEntryContainer entry : entries) {
            totalWeight += entry.standinWeight();
        }
        if (totalWeight <= 0) {
            return;
        }
        int count = rolls.standinInt(random);
        for (int i = 0; i < count; i++) {
            int pick = random.nextInt(totalWeight);
            for (LootPoolEntryContainer entry : entries) {
                pick -= entry.standinWeight();
                if (pick < 0) {
                    entry.standinCreate(random, out);
                    break;
                }
            }
        }
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1.0F);
        @Nullable
        private String name;

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public LootPool build() {
            return new LootPool(name, rolls, conditions, entries);
        }
    }
}
