/*
 * Rolls extra copies of hostile monsters that join a server level at positive distance steps, then
 * spawns them gradually. The join handler rolls a count and caps it by config, by nearby monster
 * count and by queue room. It then pushes one snapshot per copy onto a shared concurrent queue.
 * The tick handler takes one snapshot per server tick, rechecks the original and the local cap,
 * and spawns a flagged copy beside the original's recorded spot. Flags on originals and copies
 * keep any mob from being rolled twice and keep copies from duplicating themselves.
 */
package com.drarivio.dxd.procedures;

import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.difficulty.DXDMinibossManager;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "dxd")
public final class ProDifficultyMobDuplicateProcedure {
	/**
	 * Set on every spawned copy; a mob carrying it is never duplicated.
	 */
	public static final String DUPLICATE_FLAG = "dxdDistanceDuplicate";
	/**
	 * Set once a mob has been rolled, so a later join of the same mob never rolls again.
	 */
	private static final String CHECKED_FLAG = "dxdDuplicationChecked";
	/**
	 * Bound on queued copies across all levels together.
	 */
	private static final int MAX_QUEUED_DUPLICATES = 64;
	private static final int DUPLICATES_PER_TICK = 1;
	private static final ConcurrentLinkedQueue<PendingDuplicate> PENDING = new ConcurrentLinkedQueue<>();

	private ProDifficultyMobDuplicateProcedure() {}

	public static void execute() {}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
		if (!DXDConfig.COMMON.duplicateMobs.get() || DXDConfig.COMMON.maxExtraMobs.get() <= 0)
			return;
		if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Monster mob) || mob instanceof WitherBoss)
			return;
		if (mob.getPersistentData().getBoolean(DUPLICATE_FLAG) || mob.getPersistentData().getBoolean(CHECKED_FLAG))
			return;
		mob.getPersistentData().putBoolean(CHECKED_FLAG, true);

		double steps = ProDifficultyScaleProcedure.getDistanceSteps(level, mob.getX(), mob.getZ());
		if (steps <= 0.0)
			return;

		// The fractional part of the expected count becomes the chance of one more copy
		double expectedExtras = steps * 0.2;
		int extras = (int) Math.floor(expectedExtras);
		RandomSource random = level.getRandom();
		if (random.nextDouble() < expectedExtras - extras)
			extras++;
		extras = Math.min(extras, DXDConfig.COMMON.maxExtraMobs.get());
		// Minibosses get minibossBonusMinions added, never beyond maxExtraMobs plus that bonus.
		if (DXDMinibossManager.isMiniboss(mob))
			extras = Math.min(DXDConfig.COMMON.maxExtraMobs.get() + DXDConfig.COMMON.minibossBonusMinions.get(), extras + DXDConfig.COMMON.minibossBonusMinions.get());

		// The box reaches 32 blocks past the mob and counts the mob itself; with a cap of 20 and
		// 18 monsters present, at most 2 copies pass.
		int nearby = level.getEntitiesOfClass(Monster.class, mob.getBoundingBox().inflate(32.0)).size();
		int availableNearby = Math.max(0, DXDConfig.COMMON.nearbyHostileCap.get() - nearby);
		int availableQueue = Math.max(0, MAX_QUEUED_DUPLICATES - PENDING.size());
		extras = Math.min(extras, Math.min(availableNearby, availableQueue));
		boolean bossMinions = DXDMinibossManager.isMiniboss(mob);
		// Each copy gets its own snapshot, so later changes to the original's name or position are
		// not seen.
		for (int i = 0; i < extras; i++)
			PENDING.add(new PendingDuplicate(level, mob.getType(), mob.getUUID(), mob.getX(), mob.getY(), mob.getZ(), mob.getYRot(), mob.getXRot(), mob.getCustomName(), mob.isPersistenceRequired(), bossMinions));
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		// At most one copy per tick spreads spawning out; an empty queue ends the loop early.
		for (int i = 0; i < DUPLICATES_PER_TICK; i++) {
			PendingDuplicate pending = PENDING.poll();
			if (pending == null)
				return;
			spawnPending(pending);
		}
	}

	private static void spawnPending(PendingDuplicate pending) {
		ServerLevel level = pending.level();
		// Dropped if the original has left the level or the spot no longer has positive steps.
		if (level.getEntity(pending.originalId()) == null || ProDifficultyScaleProcedure.getDistanceSteps(level, pending.x(), pending.z()) <= 0.0)
			return;
		// Recounted because monsters may have arrived while the copy waited in the queue.
		int nearby = level.getEntitiesOfClass(Monster.class, new AABB(pending.x() - 32, pending.y() - 32, pending.z() - 32, pending.x() + 32, pending.y() + 32, pending.z() + 32)).size();
		if (nearby >= DXDConfig.COMMON.nearbyHostileCap.get())
			return;

		Entity created = pending.type().create(level);
		if (!(created instanceof Mob copy))
			return;
		RandomSource random = level.getRandom();
		// Offset of up to 1.5 blocks on x and z, so copies do not land exactly on the original's
		// spot.
		double x = pending.x() + (random.nextDouble() - 0.5) * 3.0;
		double z = pending.z() + (random.nextDouble() - 0.5) * 3.0;
		copy.moveTo(x, pending.y(), z, pending.yRot(), pending.xRot());
		// Both flags are set before the copy is added, so its own join event returns at once.
		copy.getPersistentData().putBoolean(DUPLICATE_FLAG, true);
		copy.getPersistentData().putBoolean(CHECKED_FLAG, true);
		if (pending.bossMinion())
			copy.getPersistentData().putBoolean(DXDMinibossManager.MINION_FLAG, true);
		copy.finalizeSpawn(level, level.getCurrentDifficultyAt(copy.blockPosition()), MobSpawnType.REINFORCEMENT, null);
		// Boss minions keep their default names; other copies take the original's name after
		// finalizeSpawn.
		if (pending.customName() != null && !pending.bossMinion())
			copy.setCustomName(pending.customName());
		if (pending.persistent())
			copy.setPersistenceRequired();
		// A copy that would collide is discarded, not retried.
		if (level.noCollision(copy))
			level.addFreshEntity(copy);
	}

	private record PendingDuplicate(ServerLevel level, EntityType<?> type, UUID originalId, double x, double y, double z, float yRot, float xRot, Component customName, boolean persistent, boolean bossMinion) {}
}
