// Stand-in for the host class net.minecraft.world.entity.AreaEffectCloud: a lingering cloud with an owner and a duration.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    @Nullable
    private LivingEntity owner;
    private final int duration = 600;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    @Nullable
    public LivingEntity getOwner() {
        return owner;
    }

    public void setOwner(@Nullable LivingEntity owner) {
        this.owner = owner;
    }

    @Override
    public void tick() {
        super.tick();
        // Unlike the real cloud, it affects nobody and only goes once tickCount reaches 600.
        if (tickCount >= duration) {
            discard();
        }
    }
}
