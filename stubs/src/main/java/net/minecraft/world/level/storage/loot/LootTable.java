// Stand-in for the host class net.minecraft.world.level.storage.loot.LootTable: named pools rolled in order; a few vanilla tables built on request.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    private LootTable() {
    }

    @Nullable
    public LootPool getPool(String name) {
        for (LootPool pool : pools) {
            if (name.equals(pool.getName())) {
                return pool;
            }
        }
        return null;
    }

    /**
     * This stub accepts a second pool with a name already present, and accepts changes at any
     * time, whereas NeoForge's addPool throws on a duplicate pool name and on any change after the
     * table is frozen.
     */
    public void addPool(LootPool pool) {
        pools.add(pool);
    }

    // stand-in hook: rolls every pool in order with the given random
    public List<ItemStack> standinRoll(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (LootPool pool : pools) {
            pool.standinRoll(random, out);
        }
        return out;
    }

    // stand-in hook: a fresh copy of one of the few vanilla tables the stand-in knows, or null
    @Nullable
    public static LootTable standinVanilla(ResourceLocation id) {
        if (!"minecraft".equals(id.getNamespace())) {
            return null;
        }
        LootTable table = new LootTable();
        // Each known table here is one fixed-roll pool of a few items, far smaller than
        // Minecraft's own table with the same id.
        switch (id.getPath()) {
            case "chests/simple_dungeon" -> table.addPool(pool("main", 2, Items.GOLDEN_APPLE, 15, Items.ENCHANTED_GOLDEN_APPLE, 2, Items.IRON_HELMET, 10));
            case "chests/village/village_weaponsmith" -> table.addPool(pool("main", 3, Items.IRON_SWORD, 5, Items.IRON_HELMET, 5,
                    Items.IRON_CHESTPLATE, 5, Items.IRON_LEGGINGS, 5, Items.IRON_BOOTS, 5));
            case "chests/ancient_city" -> table.addPool(pool("main", 3, Items.ENCHANTED_GOLDEN_APPLE, 1, Items.DIAMOND_HOE, 2,
                    Items.DIAMOND_LEGGINGS, 4, Items.GOLDEN_CARROT, 5));
            case "chests/end_city_treasure" -> table.addPool(pool("main", 3, Items.DIAMOND_SWORD, 3, Items.DIAMOND_PICKAXE, 3,
                    Items.DIAMOND_SHOVEL, 3, Items.DIAMOND_HELMET, 3, Items.DIAMOND_CHESTPLATE, 3, Items.IRON_SWORD, 3));
            case "chests/bastion_treasure" -> table.addPool(pool("main", 3, Items.NETHERITE_HELMET, 1, Items.DIAMOND_SWORD, 3, Items.GOLDEN_APPLE, 5));
            case "entities/zombie" -> table.addPool(pool("main", 1, Items.ROTTEN_FLESH, 1));
            default -> {
                return null;
            }
        }
        return table;
    }

    // alternating item, weight pairs
    private static LootPool pool(String name, int rolls, Object... itemsAndWeights) {
        LootPool.Builder builder = LootPool.lootPool().name(name).setRolls(ConstantValue.exactly(rolls));
        for (int i = 0; i < itemsAndWeights.length; i += 2) {
            builder.add(LootItem.lootTableItem((Item) itemsAndWeights[i]).setWeight((Integer) itemsAndWeights[i + 1]));
        }
        return builder.build();
    }
}
