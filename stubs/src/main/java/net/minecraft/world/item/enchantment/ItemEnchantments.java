// Stand-in for the host class net.minecraft.world.item.enchantment.ItemEnchantments: the enchantments and levels on an item stack.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new LinkedHashMap<>());

    // keyed by the enchantment itself (a DeferredHolder and a registry reference of one entry are different holders)
    private final Map<Enchantment, Level> levels;

    private ItemEnchantments(Map<Enchantment, Level> levels) {
        this.levels = levels;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        Level level = levels.get(enchantment.value());
        return level == null ? 0 : level.level;
    }

    public Set<Holder<Enchantment>> keySet() {
        Set<Holder<Enchantment>> keys = new LinkedHashSet<>();
        for (Level level : levels.values()) {
            keys.add(level.holder);
        }
        return keys;
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEnchantments enchantments && enchantments.levels.equals(levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return levels.values().toString();
    }

    private record Level(Holder<Enchantment> holder, int level) {
        @Override
        public boolean equals(Object other) {
            return other instanceof Level l && l.holder.value() == holder.value() && l.level == level;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(holder.value()) * 31 + level;
        }

        @Override
        public String toString() {
            return holder.getRegisteredName() + "=" + level;
        }
    }

    public static class Mutable {
        private final Map<Enchantment, Level> levels;

        public Mutable(ItemEnchantments enchantments) {
            this.levels = new LinkedHashMap<>(enchantments.levels);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                levels.remove(enchantment.value());
            } else {
                levels.put(enchantment.value(), new Level(enchantment, Math.min(level, 255)));
            }
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > getLevel(enchantment)) {
                set(enchantment, level);
            }
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            Level level = levels.get(enchantment.value());
            return level == null ? 0 : level.level;
        }

        public ItemEnchantments toImmutable() {
            return levels.isEmpty() ? EMPTY : new ItemEnchantments(new LinkedHashMap<>(levels));
        }
    }
}
