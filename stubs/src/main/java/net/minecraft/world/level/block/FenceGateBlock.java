// Stand-in for the host class net.minecraft.world.level.block.FenceGateBlock: a fence gate.
package net.minecraft.world.level.block;

public class FenceGateBlock extends Block {
    // stand-in hook
    public FenceGateBlock(float destroyTime) {
        super(destroyTime, true, false);
    }
}
