// Stand-in for the host class net.minecraft.world.phys.BlockHitResult: a hit on a block (position, face and inside flag are not kept).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location);
    }

    @Override
    public Type getType() {
        return Type.BLOCK;
    }
}
