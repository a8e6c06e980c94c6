// Stand-in for the host class net.minecraft.world.level.block.TrapDoorBlock: a trapdoor.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
    // stand-in hook
    public TrapDoorBlock(float destroyTime) {
        super(destroyTime, true, false);
    }
}
