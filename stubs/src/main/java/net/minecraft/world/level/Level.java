// Stand-in for the host class net.minecraft.world.level.Level: entities, blocks by position, game time, rules, scoreboard and recorded sounds of one level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random;
    public final List<PlayedSound> playedSounds = new ArrayList<>(); // stand-in hook: every playSound, in order
    protected final long seed;
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final Scoreboard scoreboard = new Scoreboard();
    private int lastEntityId;

    // stand-in hook
    protected Level(boolean isClientSide, long seed) {
        this.isClientSide = isClientSide;
        this.seed = seed;
        this.random = RandomSource.create(seed);
    }

    // stand-in hook: ids count up from 1 per level; Entity's constructor takes one
    public int standinNextEntityId() {
        return ++lastEntityId;
    }

    // stand-in hook: the world seed every entity random derives from
    public long standinSeed() {
        return seed;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * Always gives the overworld in this stub, unlike the game, which gives each level's own
     * dimension key.
     */
    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public long getGameTime() {
        return gameTime;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public RegistryAccess registryAccess() {
        return standin.DataRegistries.ACCESS;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * The flags are ignored in this stub, unlike the game, where they decide neighbour updates and
     * client sync; here a block is only stored or removed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (getBlockState(pos) == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        FluidState fluid = getFluidState(pos);
        // Where a fluid remains, this stub leaves the current state in place, unlike the game,
        // which sets the fluid's own block.
        return setBlock(pos, fluid.isEmpty() ? Blocks.AIR.defaultBlockState() : getBlockState(pos), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        // Drops exactly one item of the block itself, unlike the game, which rolls the block's
        // loot table and also plays the break effects.
        if (dropBlock && state.getFluidState().isEmpty() && state.getBlock().asItem() != Items.AIR) {
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(state.getBlock())));
        }
        if (state.getBlock() instanceof DoorBlock) { // its other half (the same door above, else below) goes too
            BlockPos above = new BlockPos(pos.getX(), pos.getY() + 1, pos.getZ());
            BlockPos half = getBlockState(above) == state ? above : new BlockPos(pos.getX(), pos.getY() - 1, pos.getZ());
            if (getBlockState(half) == state) {
                removeBlock(half, false);
            }
        }
        return removeBlock(pos, false);
    }

    // no block with a collision shape overlaps the box (no entity in the stand-in collides like a boat or shulker)
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos pos = entry.getKey();
            // Any block with a non-empty collision shape counts here as a full cube at its
            // position, unlike the game, which tests the actual shape.
            if (!entry.getValue().getCollisionShape(this, pos).isEmpty()
                    && box.minX < pos.getX() + 1 && box.maxX > pos.getX()
                    && box.minY < pos.getY() + 1 && box.maxY > pos.getY()
                    && box.minZ < pos.getZ() + 1 && box.maxZ > pos.getZ()) {
                return false;
            }
        }
        return true;
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    // ---- entities ----

    // posts EntityJoinLevelEvent before adding; a cancelled join (or a UUID already present) adds nothing
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || standinEntity(entity.getUUID()) != null) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    // stand-in hook: Entity.discard()/remove() ends here; posts EntityLeaveLevelEvent
    public void removeEntityStandin(Entity entity) {
        if (entities.remove(entity)) {
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    @Nullable
    protected Entity standinEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public abstract List<? extends Player> players();

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> entityClass, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entityClass.isInstance(entity) && overlaps(entity.getBoundingBox(), area)) {
                T typed = entityClass.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    // like the real one: spectators are left out
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> entityClass, AABB area) {
        return getEntitiesOfClass(entityClass, area, entity -> !entity.isSpectator());
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> predicate) {
        double best = -1.0;
        Player nearest = null;
        for (Player player : players()) {
            if (predicate == null || predicate.test(player)) {
                double d = player.distanceToSqr(x, y, z);
                if ((distance < 0.0 || d < distance * distance) && (best == -1.0 || d < best)) {
                    best = d;
                    nearest = player;
                }
            }
        }
        return nearest;
    }

    // creativePlayers = true leaves creative players out (as the real one does); spectators are always left out
    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Predicate<Entity> predicate = creativePlayers
                ? entity -> !entity.isSpectator() && !(entity instanceof Player player && player.isCreative())
                : entity -> !entity.isSpectator();
        return getNearestPlayer(x, y, z, distance, predicate);
    }

    @Nullable
    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    private static boolean overlaps(AABB a, AABB b) {
        return a.minX < b.maxX && a.maxX > b.minX && a.minY < b.maxY && a.maxY > b.minY && a.minZ < b.maxZ && a.maxZ > b.minZ;
    }

    // ---- sounds ----

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        playedSounds.add(new PlayedSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, category, volume, pitch));
    }

    // stand-in hook: one recorded playSound (player = the one it is not sent to, as in the real game)
    public record PlayedSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
