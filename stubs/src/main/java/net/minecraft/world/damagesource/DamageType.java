// Stand-in for the host class net.minecraft.world.damagesource.DamageType: a kind of damage (message id and hunger exhaustion).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
