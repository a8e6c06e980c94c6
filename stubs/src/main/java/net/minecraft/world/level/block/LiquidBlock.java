// Stand-in for the host class net.minecraft.world.level.block.LiquidBlock: a fluid source block (water), no collision.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
    // stand-in hook
    public LiquidBlock() {
        super(100.0F, false, false);
    }
}
