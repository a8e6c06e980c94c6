// Stand-in for the host class net.minecraft.world.entity.projectile.AbstractArrow: an arrow: base damage, critical, pierce level, pickup rule and the weapon it came from; hits deal speed x damage as ARROW damage.
package net.minecraft.world.entity.projectile;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private byte pierceLevel;
    private boolean critArrow;
    protected boolean inGround;
    private final Set<Integer> piercedEntities = new HashSet<>();
    @Nullable
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, level);
        setPos(owner.getX(), owner.getY() + owner.getBbHeight() * 0.85 - 0.1, owner.getZ());
        setOwner(owner);
        // pickupItemStack is ignored, while the game keeps it as the stack given back on pickup.
        // The game also sets the pierce level from the weapon's enchantments on a server, so here
        // pierceLevel stays 0 unless read from save data.
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
    }

    // a player's arrow can be picked up unless something said otherwise
    @Override
    public void setOwner(@Nullable Entity owner) {
        super.setOwner(owner);
        if (owner instanceof Player && pickup == Pickup.DISALLOWED) {
            pickup = Pickup.ALLOWED;
        }
    }

    @Nullable
    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    public void setCritArrow(boolean critArrow) {
        this.critArrow = critArrow;
    }

    public byte getPierceLevel() {
        return pierceLevel;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // The weapon and pickup stacks are neither written nor read back, so a reloaded arrow has
        // no weapon; the game saves both.
        tag.putByte("pickup", (byte) pickup.ordinal());
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("crit", critArrow);
        tag.putByte("PierceLevel", pierceLevel);
        tag.putBoolean("inGround", inGround);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        pickup = Pickup.values()[tag.getByte("pickup")];
        baseDamage = tag.contains("damage") ? tag.getDouble("damage") : 2.0;
        critArrow = tag.getBoolean("crit");
        pierceLevel = tag.getByte("PierceLevel");
        inGround = tag.getBoolean("inGround");
    }

    // damage = ceil(speed x base damage), crits add up to half again; a piercing arrow flies on through pierceLevel targets
    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        int damage = (int) Math.ceil(Math.max(0.0, getDeltaMovement().length() * baseDamage));
        if (pierceLevel > 0) {
            if (piercedEntities.size() >= pierceLevel + 1) {
                discard();
                return;
            }
            piercedEntities.add(target.getId());
        }
        if (critArrow) {
            damage = (int) Math.min(random.nextInt(damage / 2 + 2) + (long) damage, Integer.MAX_VALUE);
        }
        Entity owner = getOwner();
        DamageSource source = new DamageSource(level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.ARROW),
                this, owner != null ? owner : this);
        if (target.hurt(source, damage)) {
            if (pierceLevel <= 0) {
                discard();
            }
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        inGround = true;
        critArrow = false;
        pierceLevel = 0;
        piercedEntities.clear();
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
