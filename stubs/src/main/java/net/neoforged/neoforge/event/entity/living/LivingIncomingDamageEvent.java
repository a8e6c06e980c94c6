// Stand-in for the host class net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent: posted before damage is applied; the amount and the invulnerability ticks set here are what the game uses.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingIncomingDamageEvent extends LivingEvent implements ICancellableEvent {
    private final DamageSource source;
    private float amount;
    private int invulnerabilityTicks = 20;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float amount) {
        super(entity);
        this.source = source;
        this.amount = amount;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setInvulnerabilityTicks(int ticks) {
        this.invulnerabilityTicks = ticks;
    }

    // stand-in hook: the invulnerability ticks the damage pipeline gives after this hit (20 unless a listener changed it).
    public int getInvulnerabilityTicks() {
        return invulnerabilityTicks;
    }
}
