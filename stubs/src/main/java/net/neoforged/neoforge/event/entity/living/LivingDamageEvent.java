// Stand-in for the host class net.neoforged.neoforge.event.entity.living.LivingDamageEvent: events around damage actually dealt to a living entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;

    public LivingDamageEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() {
        return source;
    }

    public static class Post extends LivingDamageEvent {
        public Post(LivingEntity entity, DamageSource source, float originalDamage, float newDamage) {
            // Both damage amounts are ignored in this stub; NeoForge's Post keeps and exposes
            // them.
            super(entity, source);
        }
    }
}
