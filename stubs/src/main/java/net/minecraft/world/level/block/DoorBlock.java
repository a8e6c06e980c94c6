// Stand-in for the host class net.minecraft.world.level.block.DoorBlock: a door (either half).
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
    // stand-in hook
    public DoorBlock(float destroyTime) {
        super(destroyTime, true, false);
    }
}
