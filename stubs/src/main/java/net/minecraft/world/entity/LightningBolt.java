// Stand-in for the host class net.minecraft.world.entity.LightningBolt: a bolt that strikes living entities within 3 blocks on its first tick and is gone after a few ticks.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    @Nullable
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    @Nullable
    public ServerPlayer getCause() {
        return cause;
    }

    public void setCause(@Nullable ServerPlayer cause) {
        this.cause = cause;
    }

    @Override
    public void tick() {
        super.tick();
        // Only living entities are hurt, once and without fire; the real bolt calls thunderHit on
        // every entity nearby.
        if (tickCount == 1 && !level().isClientSide()) {
            DamageSource source = new DamageSource(level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.LIGHTNING_BOLT), null, null);
            for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0))) {
                living.hurt(source, 5.0F);
            }
        } else if (tickCount >= 3) {
            discard();
        }
    }
}
