// Stand-in for the host class net.minecraft.world.level.block.state.BlockState: a block's (only) state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    // stand-in hook: made once per block by Block
    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public boolean is(TagKey<Block> tag) {
        return standin.Tags.contains(tag, BuiltInRegistries.BLOCK.getKey(block));
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean hasBlockEntity() {
        return block.standinHasBlockEntity;
    }

    /**
     * Every LiquidBlock, lava included, gives water in this stub and waterlogged blocks give
     * empty, unlike Minecraft, where the state's own fluid is returned.
     */
    public FluidState getFluidState() {
        return block instanceof LiquidBlock ? FluidState.STANDIN_WATER : FluidState.STANDIN_EMPTY;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.standinHasCollision ? Shapes.block() : Shapes.empty();
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.standinDestroyTime;
    }

    @Override
    public String toString() {
        return "BlockState{" + BuiltInRegistries.BLOCK.getKey(block) + "}";
    }
}
