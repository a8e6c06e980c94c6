/*
 * Scales hostile mobs and the damage players take by horizontal distance from the world spawn,
 * turned into "steps" by DXDConfig. When a monster joins a server level it gets more health and
 * random chances of elite gear, potion effects and miniboss promotion, once per mob. Damage to
 * players from monsters, fire, lava, magic or explosions is multiplied in the incoming-damage
 * event, and the player's armor is copied first so the post-damage event can keep armor wear to
 * what the unscaled hit would cause. Creeper removals are recorded per level so that effect clouds
 * appearing shortly after, nearby, are cancelled.
 */
package com.drarivio.dxd.procedures;

import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.difficulty.DXDGearRegistry;
import com.drarivio.dxd.difficulty.DXDMinibossManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "dxd")
public final class ProDifficultyScaleProcedure {
	/**
	 * Persistent-data key set by applyDifficulty so that a mob joining a level again is not scaled
	 * a second time.
	 */
	private static final String SCALED_FLAG = "dxdDifficultyApplied";
	/**
	 * Index order matters: applyEliteEquipment picks slots with random.nextInt(4) over this array.
	 */
	private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[]{
			EquipmentSlot.FEET,
			EquipmentSlot.LEGS,
			EquipmentSlot.CHEST,
			EquipmentSlot.HEAD
	};
	/**
	 * Holds at most one armor snapshot per player, written by onLivingIncomingDamage and always
	 * removed by the next onLivingDamagePost for that player; a second scaled hit before then
	 * overwrites it. Weak keys let entries go with their player.
	 */
	private static final Map<Player, ArmorHit> PENDING_ARMOR_HITS = new WeakHashMap<>();
	/**
	 * Per-level queue of recent creeper removals, oldest first, kept to about four ticks and at
	 * most 256 entries.
	 */
	private static final Map<ServerLevel, Deque<CreeperExit>> RECENT_CREEPER_EXITS = new WeakHashMap<>();

	private ProDifficultyScaleProcedure() {
	}

	public static void execute() {
	}

	public static double getDistanceSteps(Level level, double targetX, double targetZ) {
		return DXDConfig.getDistanceSteps(getDistanceFromSpawn(level, targetX, targetZ));
	}

	/**
	 * Y is ignored, and non-server levels measure from the origin; with spawn at x 0, z 0, a
	 * target at x 300, z 400 is 500 away.
	 */
	public static double getDistanceFromSpawn(Level level, double targetX, double targetZ) {
		BlockPos spawnPos = level instanceof ServerLevel serverLevel ? serverLevel.getSharedSpawnPos() : BlockPos.ZERO;
		return Math.hypot(targetX - spawnPos.getX(), targetZ - spawnPos.getZ());
	}

	@SubscribeEvent
	public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
		if (!(event.getEntity() instanceof Player player) || player.level().isClientSide()) {
			return;
		}

		Entity attacker = event.getSource().getEntity();
		Entity directAttacker = event.getSource().getDirectEntity();
		// Damage caused by a player, directly or through something it shot, is never scaled.
		if (attacker instanceof Player || directAttacker instanceof Player) {
			return;
		}

		boolean explosion = event.getSource().is(DamageTypeTags.IS_EXPLOSION);
		// An explosion whose direct entity is a Monster counts as monster damage even when the
		// source has no monster owner.
		boolean directCreeperProjectile = explosion && directAttacker instanceof Monster;
		boolean monsterDamage = attacker instanceof Monster || directCreeperProjectile;
		boolean environmentDamage = event.getSource().is(DamageTypes.IN_FIRE)
				|| event.getSource().is(DamageTypes.ON_FIRE)
				|| event.getSource().is(DamageTypes.LAVA)
				|| event.getSource().is(DamageTypes.MAGIC)
				|| event.getSource().is(DamageTypes.INDIRECT_MAGIC)
				|| explosion;

		if (!monsterDamage && !environmentDamage) {
			return;
		}

		// Scale by where the damage came from; environmental damage uses the player's own position
		Entity scaleSource = explosion && directAttacker != null ? directAttacker : monsterDamage ? attacker : null;
		double sourceX = scaleSource != null ? scaleSource.getX() : player.getX();
		double sourceZ = scaleSource != null ? scaleSource.getZ() : player.getZ();
		double steps = getDistanceSteps(player.level(), sourceX, sourceZ);
		// With 2 steps and a cap of 5 the multiplier is 3.0; for monster projectiles an exponent
		// of 0.5 would then give about 1.73 before the projectile cap.
		double multiplier = Math.min(1.0D + steps, DXDConfig.COMMON.maxDamageMultiplier.get());
		if (monsterDamage && event.getSource().is(DamageTypeTags.IS_PROJECTILE)) {
			multiplier = Math.pow(multiplier, DXDConfig.COMMON.projectileDamageExponent.get());
			multiplier = Math.min(multiplier, DXDConfig.COMMON.maxProjectileDamageMultiplier.get());
		}
		// Armor is only copied when the hit grows and armor would take wear; the copy stores the
		// unscaled amount.
		if (multiplier > 1.0D && !event.getSource().is(DamageTypeTags.BYPASSES_ARMOR)) {
			rememberArmorBeforeScaledHit(player, event.getSource(), event.getAmount());
		}
		event.setAmount((float) Math.max(0.0D, event.getAmount() * multiplier));
	}

	@SubscribeEvent
	public static void onLivingDamagePost(LivingDamageEvent.Post event) {
		if (!(event.getEntity() instanceof Player player) || player.level().isClientSide()) {
			return;
		}

		// Removed before checking, so a stale snapshot never carries over; the source must be the
		// very same DamageSource object.
		ArmorHit hit = PENDING_ARMOR_HITS.remove(player);
		if (hit == null || hit.source() != event.getSource()) {
			return;
		}

		// Limit armor wear to what the unscaled hit would have caused, restoring pieces that broke
		int allowedWear = Math.max(1, (int) (hit.unscaledDamage() / 4.0F));
		for (EquipmentSlot slot : ARMOR_SLOTS) {
			ItemStack before = hit.armor().get(slot);
			if (before == null || before.isEmpty() || !before.isDamageableItem()) {
				continue;
			}

			int allowedDamage = before.getDamageValue() + allowedWear;
			// If even the allowed wear would break the piece, the result of the scaled hit is left
			// as it is.
			if (allowedDamage >= before.getMaxDamage()) {
				continue;
			}

			ItemStack current = player.getItemBySlot(slot);
			// The piece broke during the scaled hit, so a copy of the snapshot with only the
			// allowed wear goes back in the slot.
			if (current.isEmpty()) {
				ItemStack restored = before.copy();
				restored.setDamageValue(allowedDamage);
				player.setItemSlot(slot, restored);
			} else if (current.getItem() == before.getItem() && current.getDamageValue() > allowedDamage) {
				current.setDamageValue(allowedDamage);
			}
		}
	}

	private static void rememberArmorBeforeScaledHit(Player player, DamageSource source, float unscaledDamage) {
		EnumMap<EquipmentSlot, ItemStack> armor = new EnumMap<>(EquipmentSlot.class);
		for (EquipmentSlot slot : ARMOR_SLOTS) {
			// Copies keep the snapshot unchanged while the live stacks take wear.
			armor.put(slot, player.getItemBySlot(slot).copy());
		}
		PENDING_ARMOR_HITS.put(player, new ArmorHit(source, unscaledDamage, armor));
	}

	private record ArmorHit(DamageSource source, float unscaledDamage, EnumMap<EquipmentSlot, ItemStack> armor) {
	}

	private record CreeperExit(double x, double y, double z, long gameTime) {
		/**
		 * Squared distance; matchesRecentCreeperExit compares it with 16, a radius of 4 blocks.
		 */
		private double distanceToSqr(Entity entity) {
			double dx = entity.getX() - x;
			double dy = entity.getY() - y;
			double dz = entity.getZ() - z;
			return dx * dx + dy * dy + dz * dz;
		}
	}

	@SubscribeEvent
	public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
		// Every creeper leaving a server level is recorded, whatever the reason it left.
		if (!(event.getEntity() instanceof Creeper creeper) || !(event.getLevel() instanceof ServerLevel level)) {
			return;
		}

		Deque<CreeperExit> exits = RECENT_CREEPER_EXITS.computeIfAbsent(level, ignored -> new ArrayDeque<>());
		// Pruning first keeps the queue short; past 256 entries the oldest are dropped.
		pruneCreeperExits(exits, level.getGameTime());
		exits.addLast(new CreeperExit(creeper.getX(), creeper.getY(), creeper.getZ(), level.getGameTime()));
		while (exits.size() > 256) {
			exits.removeFirst();
		}
	}

	@SubscribeEvent
	public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
		// Suppress effect clouds left behind by exploding creepers
		if (event.getEntity() instanceof AreaEffectCloud cloud
				&& event.getLevel() instanceof ServerLevel level
				&& (cloud.getOwner() instanceof Creeper || matchesRecentCreeperExit(cloud, level))) {
			// Cancelling the join keeps the cloud out of the level entirely.
			event.setCanceled(true);
			return;
		}

		if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Monster mob)) {
			return;
		}

		applyDifficulty(mob, level);
	}

	/**
	 * A cloud matches an exit at most 2 ticks old and within 4 blocks; the matched exit is
	 * removed, so each exit suppresses at most one cloud.
	 */
	private static boolean matchesRecentCreeperExit(AreaEffectCloud cloud, ServerLevel level) {
		Deque<CreeperExit> exits = RECENT_CREEPER_EXITS.get(level);
		if (exits == null) {
			return false;
		}

		long now = level.getGameTime();
		pruneCreeperExits(exits, now);
		Iterator<CreeperExit> iterator = exits.iterator();
		while (iterator.hasNext()) {
			CreeperExit exit = iterator.next();
			// An exit at tick 100 matches a cloud 3 blocks away at tick 102, but not at tick 103.
			if (now - exit.gameTime() <= 2L && exit.distanceToSqr(cloud) <= 16.0D) {
				iterator.remove();
				return true;
			}
		}
		return false;
	}

	private static void pruneCreeperExits(Deque<CreeperExit> exits, long now) {
		// Removes from the front only, relying on exits being appended in game-time order;
		// anything older than 4 ticks goes.
		while (!exits.isEmpty() && now - exits.peekFirst().gameTime() > 4L) {
			exits.removeFirst();
		}
	}

	public static void applyDifficulty(Monster mob, ServerLevel level) {
		if (mob.getPersistentData().getBoolean(SCALED_FLAG)) {
			return;
		}

		double steps = getDistanceSteps(level, mob.getX(), mob.getZ());
		// The flag is set only after this check, so a mob near spawn is checked again on every
		// join.
		if (steps <= 0.0D) {
			return;
		}
		mob.getPersistentData().putBoolean(SCALED_FLAG, true);

		AttributeInstance maxHealth = mob.getAttribute(Attributes.MAX_HEALTH);
		if (maxHealth != null) {
			double multiplier = Math.min(1.0D + steps, DXDConfig.COMMON.maxHealthMultiplier.get());
			// Kept between 1 and Float.MAX_VALUE because setHealth takes a float; the mob starts
			// at full new health.
			double scaledHealth = Math.max(1.0D, Math.min(Float.MAX_VALUE, maxHealth.getBaseValue() * multiplier));
			maxHealth.setBaseValue(scaledHealth);
			mob.setHealth((float) scaledHealth);
		}

		RandomSource random = mob.getRandom();
		boolean armorCapable = canWearArmor(mob);
		if (armorCapable && DXDConfig.COMMON.eliteEquipment.get()) {
			// At 4 steps the chance is 0.105, unless the configured maximum is lower.
			double chance = Math.min(DXDConfig.COMMON.maxEquipmentChance.get(), 0.005D + steps * 0.025D);
			if (random.nextDouble() < chance) {
				applyEliteEquipment(mob, level, steps, random);
			}
		}

		if (DXDConfig.COMMON.eliteEffects.get()) {
			// Mobs that cannot wear armor get higher odds: at 4 steps 0.22 instead of 0.085.
			double chance = armorCapable ? 0.005D + steps * 0.02D : 0.02D + steps * 0.05D;
			chance = Math.min(DXDConfig.COMMON.maxEffectChance.get(), chance);
			if (random.nextDouble() < chance) {
				applyEliteEffects(mob, steps, random);
			}
		}

		// Promotion is tried whatever the gear and effect rolls gave.
		DXDMinibossManager.tryPromote(mob, level, steps, random);
	}

	private static boolean canWearArmor(Mob mob) {
		// These families always count as armor wearers; other mobs only if already wearing some
		// armor.
		if (mob instanceof Zombie || mob instanceof AbstractSkeleton || mob instanceof AbstractPiglin) {
			return true;
		}
		for (EquipmentSlot slot : ARMOR_SLOTS) {
			if (!mob.getItemBySlot(slot).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static void applyEliteEquipment(Mob mob, ServerLevel level, double steps, RandomSource random) {
		// Pieces: 1 below 2.5 steps, 2 from 2.5, 3 from 5, 4 from 7.5. Protection: 0 below 3
		// steps, 1 from 3, up to 4 from 9.
		int pieces = Math.min(4, 1 + (int) Math.floor(steps / 2.5D));
		int protection = Mth.clamp((int) Math.floor((steps - 1.0D) / 2.0D), 0, 4);

		Registry<Enchantment> enchantments = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
		for (int i = 0; i < pieces; i++) {
			// Below four pieces, slots are drawn at random and may repeat, and occupied slots are
			// skipped, so fewer pieces can be added.
			int index = pieces >= 4 ? i : random.nextInt(4);
			if (!mob.getItemBySlot(ARMOR_SLOTS[index]).isEmpty()) {
				continue;
			}

			ItemStack stack = DXDGearRegistry.chooseArmor(ARMOR_SLOTS[index], steps, random);
			if (stack.isEmpty()) {
				continue;
			}
			if (protection > 0) {
				stack.enchant(enchantments.getHolderOrThrow(Enchantments.PROTECTION), protection);
			}
			mob.setItemSlot(ARMOR_SLOTS[index], stack);
			mob.setDropChance(ARMOR_SLOTS[index], eliteDropChance());
		}

		// Only mobs with an attack-damage attribute and an empty main hand get a weapon; sharpness
		// reaches 5 from 11 steps.
		if (mob.getAttribute(Attributes.ATTACK_DAMAGE) != null && mob.getMainHandItem().isEmpty()) {
			ItemStack sword = DXDGearRegistry.chooseWeapon(steps, random);
			int sharpness = Mth.clamp((int) Math.floor((steps - 1.0D) / 2.0D), 0, 5);
			if (sword.isEmpty()) {
				return;
			}
			if (sharpness > 0) {
				sword.enchant(enchantments.getHolderOrThrow(Enchantments.SHARPNESS), sharpness);
			}
			mob.setItemSlot(EquipmentSlot.MAINHAND, sword);
			mob.setDropChance(EquipmentSlot.MAINHAND, eliteDropChance());
		}
	}

	/**
	 * Zero when elite gear drops are turned off in the config.
	 */
	private static float eliteDropChance() {
		return DXDConfig.COMMON.dropEliteGear.get() ? DXDConfig.COMMON.eliteDropChance.get().floatValue() : 0.0F;
	}

	private static void applyEliteEffects(Mob mob, double steps, RandomSource random) {
		int cap = DXDConfig.COMMON.maxPotionEffects.get();
		// A cap of zero or less turns effects off for this mob.
		if (cap <= 0) {
			return;
		}

		List<Holder<MobEffect>> pool = new ArrayList<>(List.of(
				MobEffects.MOVEMENT_SPEED,
				MobEffects.DAMAGE_BOOST,
				MobEffects.DAMAGE_RESISTANCE,
				MobEffects.REGENERATION,
				MobEffects.FIRE_RESISTANCE,
				MobEffects.JUMP,
				MobEffects.ABSORPTION,
				MobEffects.NIGHT_VISION
		));
		// Each effect is drawn without repeats from the eight in the pool; at 5 steps up to 3,
		// limited by the cap.
		int count = Math.min(cap, 1 + (int) Math.floor(steps / 2.5D));
		int amplifierCap = DXDConfig.COMMON.maxPotionAmplifier.get();
		int distanceAmplifier = Math.min(amplifierCap, (int) Math.floor(steps / 3.0D));
		// Minutes to ticks at 20 per second, so 5 minutes gives 6000.
		int duration = DXDConfig.COMMON.potionDurationMinutes.get() * 60 * 20;
		for (int i = 0; i < count && !pool.isEmpty(); i++) {
			Holder<MobEffect> effect = pool.remove(random.nextInt(pool.size()));
			// Uniform from 0 to distanceAmplifier; at 6 steps amplifier 0, 1 or 2 when the cap
			// allows.
			int amplifier = distanceAmplifier <= 0 ? 0 : random.nextInt(distanceAmplifier + 1);
			if (effect.equals(MobEffects.DAMAGE_RESISTANCE)) {
				// Resistance is held to amplifier 3, because each level blocks 20% of damage and a
				// fifth level would block all of it.
				amplifier = Math.min(amplifier, 3);
			}
			// Not ambient, with particles shown.
			mob.addEffect(new MobEffectInstance(effect, duration, amplifier, false, true));
		}
	}
}
