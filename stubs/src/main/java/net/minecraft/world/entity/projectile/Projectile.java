// Stand-in for the host class net.minecraft.world.entity.projectile.Projectile: an owned projectile: aimed velocity and the impact (ProjectileImpactEvent) the game reports to it.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    @Nullable
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Nullable
    public Entity getOwner() {
        return owner;
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double length = Math.sqrt(x * x + y * y + z * z);
        double spread = 0.0172275 * inaccuracy;
        Vec3 motion = new Vec3(x / length + spread * (random.nextDouble() - random.nextDouble()),
                y / length + spread * (random.nextDouble() - random.nextDouble()),
                z / length + spread * (random.nextDouble() - random.nextDouble())).scale(velocity);
        // The projectile is not turned to face the new motion here, whereas the game also sets its
        // yaw and pitch from it.
        setDeltaMovement(motion);
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float toRadians = (float) Math.PI / 180.0F;
        double x = -Math.sin(yRot * toRadians) * Math.cos(xRot * toRadians);
        double y = -Math.sin((xRot + roll) * toRadians);
        double z = Math.cos(yRot * toRadians) * Math.cos(xRot * toRadians);
        // The shooter's own movement is not added here; the game adds its horizontal motion, and
        // its vertical motion when airborne, to the shot.
        shoot(x, y, z, velocity, inaccuracy);
    }

    // stand-in hook: the game's flight ended here; ProjectileImpactEvent first, then the hit unless cancelled
    public void impactStandin(HitResult result) {
        if (NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, result)).isCanceled()) {
            return;
        }
        setPos(result.getLocation());
        if (result instanceof EntityHitResult entityHit) {
            onHitEntity(entityHit);
        } else if (result instanceof BlockHitResult blockHit) {
            onHitBlock(blockHit);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }
}
