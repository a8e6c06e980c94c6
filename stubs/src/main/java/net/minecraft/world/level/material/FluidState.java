// Stand-in for the host class net.minecraft.world.level.material.FluidState: the fluid in a block (none, or water).
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState STANDIN_EMPTY = new FluidState(true); // stand-in hook
    public static final FluidState STANDIN_WATER = new FluidState(false); // stand-in hook

    private final boolean empty;

    private FluidState(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
