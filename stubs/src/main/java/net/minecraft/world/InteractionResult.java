// Stand-in for the host class net.minecraft.world.InteractionResult: the outcome of a use or click.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
