// Stand-in for the host class net.minecraft.world.entity.Entity: identity, position, motion, size, names, persistent data, removal and invulnerability of anything in a level (no physics).
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private final int id;
    protected UUID uuid;
    protected final RandomSource random;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float bbWidth;
    private float bbHeight;
    public int tickCount;
    public int invulnerableTime;
    public float fallDistance;
    public boolean hasImpulse;
    public boolean hurtMarked;
    private boolean glowingTag;
    private boolean shiftKeyDown;
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    @Nullable
    private CompoundTag persistentData;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Collection<ItemEntity> capturedDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Ids and random values come from the level here, so one seed repeats them; the real
        // entity uses a global id counter and an unseeded random.
        this.id = level.standinNextEntityId();
        // spread: for consecutive seeds java.util.Random's first rolls are nearly equal
        this.random = RandomSource.create((level.standinSeed() * 31L + id) * 0x9E3779B97F4A7C15L);
        this.uuid = Mth.createInsecureUUID(level.getRandom());
        this.bbWidth = type.getWidth();
        this.bbHeight = type.getHeight();
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    public RandomSource getRandom() {
        return random;
    }

    // ---- position, rotation, motion, size ----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return true; // no physics: an entity stands on the ground
    }

    public Vec3 getLookAngle() {
        float pitch = xRot * ((float) Math.PI / 180.0F);
        float yaw = -yRot * ((float) Math.PI / 180.0F);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float getBbWidth() {
        return bbWidth;
    }

    public float getBbHeight() {
        return bbHeight;
    }

    public AABB getBoundingBox() {
        double half = bbWidth / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half);
    }

    // the type's size, times the SCALE attribute for living entities
    public void refreshDimensions() {
        // The pose is ignored here; the real method sizes the entity by its current pose.
        float scale = this instanceof LivingEntity living ? living.getScale() : 1.0F;
        bbWidth = type.getWidth() * scale;
        bbHeight = type.getHeight() * scale;
    }

    // ---- names, glowing, sneaking ----

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component customName) {
        this.customName = customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        // The real method adds team formatting and a hover event to the name; this one does not.
        return getName();
    }

    public boolean hasGlowingTag() {
        return glowingTag;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowingTag = glowing;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ---- damage ----

    // vanilla's answer, then EntityInvulnerabilityCheckEvent has the last word
    public boolean isInvulnerableTo(DamageSource source) {
        // Only removal and fire immunity count; the real check also honours the invulnerable flag
        // and fall-damage-immune types.
        boolean vanilla = isRemoved() || source.is(DamageTypeTags.IS_FIRE) && type.fireImmune();
        return NeoForge.EVENT_BUS.post(new EntityInvulnerabilityCheckEvent(this, source, vanilla)).isInvulnerable();
    }

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        hurtMarked = true;
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    // ---- ticking and removal ----

    public void tick() {
        // Here tick() raises tickCount itself; in the real game the level raises it just before
        // calling tick().
        tickCount++;
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            level.removeEntityStandin(this);
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    // drops go to the captured list while a death is being handled, else straight into the level
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity drop = new ItemEntity(level, x, y, z, stack);
        drop.setDefaultPickUpDelay();
        if (capturedDrops != null) {
            capturedDrops.add(drop);
        } else {
            level.addFreshEntity(drop);
        }
        return drop;
    }

    @Nullable
    public Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> value) {
        Collection<ItemEntity> previous = capturedDrops;
        capturedDrops = value;
        return previous;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getServer(), (ServerLevel) level, this, position(), 0);
    }

    // ---- saving ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only the UUID, glowing flag and NeoForge data are saved; the real method also writes
        // position, motion, rotation and custom name, so load cannot restore those here.
        tag.putUUID("UUID", uuid);
        tag.putBoolean("Glowing", glowingTag);
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        glowingTag = tag.getBoolean("Glowing");
        if (tag.contains("NeoForgeData", 10)) {
            persistentData = tag.getCompound("NeoForgeData").copy();
        }
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED
    }
}
