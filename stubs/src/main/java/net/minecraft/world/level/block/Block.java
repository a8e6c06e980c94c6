// Stand-in for the host class net.minecraft.world.level.block.Block: a block type with its hardness, collision and block-entity flag.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    public final float standinDestroyTime; // stand-in hook
    public final boolean standinHasCollision; // stand-in hook
    public final boolean standinHasBlockEntity; // stand-in hook
    private final BlockState defaultState;

    // stand-in hook: hardness (-1 = unbreakable), whether it collides, whether it carries a block entity
    public Block(float destroyTime, boolean hasCollision, boolean hasBlockEntity) {
        this.standinDestroyTime = destroyTime;
        this.standinHasCollision = hasCollision;
        this.standinHasBlockEntity = hasBlockEntity;
        this.defaultState = new BlockState(this);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public Item asItem() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return item == null ? Items.AIR : item;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
