// Stand-in for the host class net.minecraft.world.phys.shapes.VoxelShape: a block's collision shape, either empty or the full cube.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
