/*
 * Runs server-side game rules for a currency and loot layer. Monsters drop orbs, omens and
 * essences. Right-clicking a smithing table applies the main-hand currency to the offhand item,
 * and sneak-right-clicking a grindstone salvages tiered artifacts. Gear affixes and corruption
 * abilities become combat effects, and a per-player tick restores health after login, recharges
 * absorption and tracks a safe-zone state. Item rules live in DXDArtifactGenerator, which these
 * handlers query or call to change stacks. State between events sits in entity persistent-data
 * keys, omen custom data, scoreboard glow teams and one in-memory map; an omen must be toggled
 * active by a right-click before a craft reads and consumes it.
 */
package com.drarivio.dxd.difficulty;

import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.init.DxdModItems;
import com.drarivio.dxd.init.DxdModSounds;
import com.drarivio.dxd.procedures.ProDifficultyScaleProcedure;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Holds only static event handlers and helpers. The private constructor blocks instances, and
 * every handler reaches shared state through the static map, entity persistent data or item
 * components.
 */
@EventBusSubscriber(modid = "dxd")
public final class DXDCurrencyManager {
	/**
	 * Game time at which the last_light ability can trigger again. A missing key reads as 0, so
	 * the first lethal hit can trigger it at once.
	 */
	private static final String LAST_LIGHT_READY = "dxdLastLightReady";
	/**
	 * Safe-zone state per player: 0 means not yet classified, 1 means inside and 2 means outside.
	 */
	private static final String SAFE_ZONE_STATE = "dxdSafeZoneState";
	/**
	 * Marks arrows cloned by onArrowSpawn, so that their own join event does not clone them again.
	 */
	private static final String EXTRA_PROJECTILE = "dxdArtifactExtraProjectile";
	/**
	 * Marks arrows that strike lightning on impact. Both the shot arrow and its clones carry it.
	 */
	private static final String LIGHTNING_PROJECTILE = "dxdArtifactLightningProjectile";
	/**
	 * Set once an arrow has produced its bolt, so that each arrow strikes at most one bolt.
	 */
	private static final String LIGHTNING_SPENT = "dxdArtifactLightningSpent";
	/**
	 * Count of entity hits so far, compared against the arrow's pierce level to find the last hit.
	 */
	private static final String LIGHTNING_HITS = "dxdArtifactLightningHits";
	/**
	 * Fractional ticks of bow or crossbow draw saved up between use ticks. Reset to zero at each
	 * draw start.
	 */
	private static final String SHOOTING_SPEED_CARRY = "dxdShootingSpeedCarry";
	/**
	 * Game time before which absorption does not recharge. Every damaging hit moves it later.
	 */
	private static final String ABSORPTION_RECHARGE_READY = "dxdAbsorptionRechargeReady";
	/**
	 * Health last seen for the player, written every tick and at logout, and read back at login.
	 */
	private static final String SAVED_LOGOUT_HEALTH = "dxdSavedLogoutHealth";
	/**
	 * Custom-data flag on an omen stack that marks it active.
	 */
	private static final String OMEN_ACTIVE = "dxdOmenActive";
	/**
	 * Custom-data seed stored on an active Hinekora's Lock, which fixes the random outcome of the
	 * next craft.
	 */
	private static final String OMEN_SEED = "dxdOmenSeed";

	/**
	 * Pending health restores keyed by player UUID. An entry is added at login and removed on
	 * restore or logout. Only server events touch it.
	 */
	private static final Map<UUID, PendingHealthRestore> PENDING_HEALTH_RESTORES = new HashMap<>();
	/**
	 * The six equipment slots searched for corruption abilities and for world_carver repairs.
	 */
	private static final List<EquipmentSlot> ACTIVE_SLOTS = List.of(
			EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD,
			EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);

	private DXDCurrencyManager() {
	}

	/**
	 * Every currency type this class knows. The DROP_ constants stand for omen items only in drop
	 * rolls and item(); orbType never returns them, because those items resolve through omenType.
	 */
	private enum OrbType {
		EXALTED, CHAOS, DIVINE, VAAL, ANNULMENT, FRACTURING, MIRROR, LEGENDARY, DEMONIC, COSMIC,
		GREATER_EXALTED, GREATER_CHAOS, PERFECT_EXALTED, PERFECT_CHAOS,
		DROP_OMEN_WHITTLING, DROP_OMEN_DEXTRAL_ERASURE, DROP_OMEN_SINISTRAL_ERASURE,
		DROP_OMEN_HOMOGENIZING_EXALTATION, DROP_HINEKORAS_LOCK, DROP_OMEN_CORRUPTION,
		DROP_OMEN_GREATER_EXALTATION,
		ESSENCE_LUCK, ESSENCE_GOLDEN_LUCK, ESSENCE_HEALTH, ESSENCE_VIGOR,
		ESSENCE_DAMAGE, ESSENCE_DESTRUCTION, ESSENCE_ARMOR, ESSENCE_TITANS,
		ESSENCE_ABSORPTION, ESSENCE_IMMERSION, ESSENCE_SPEED, ESSENCE_HASTE
	}

	/**
	 * Omen kinds found in a player's inventory. Each one changes how the next matching craft
	 * behaves.
	 */
	private enum OmenType {
		WHITTLING, DEXTRAL_ERASURE, SINISTRAL_ERASURE, HOMOGENIZING_EXALTATION,
		HINEKORAS_LOCK, CORRUPTION, GREATER_EXALTATION
	}

	/**
	 * Picks a use sound by currency family. The switch has no default, so a new OrbType constant
	 * must be added here or the code will not compile.
	 */
	private static void playCurrencyUseSound(ServerPlayer player, OrbType orb) {
		SoundEvent sound = switch (orb) {
			case EXALTED, GREATER_EXALTED, PERFECT_EXALTED -> DxdModSounds.EXALTED_USE.get();
			case CHAOS, ANNULMENT, GREATER_CHAOS, PERFECT_CHAOS -> DxdModSounds.CHAOTIC_USE.get();
			case DIVINE, LEGENDARY, DEMONIC, COSMIC,
					ESSENCE_LUCK, ESSENCE_GOLDEN_LUCK, ESSENCE_HEALTH, ESSENCE_VIGOR,
					ESSENCE_DAMAGE, ESSENCE_DESTRUCTION, ESSENCE_ARMOR, ESSENCE_TITANS,
					ESSENCE_ABSORPTION, ESSENCE_IMMERSION, ESSENCE_SPEED,
					ESSENCE_HASTE -> DxdModSounds.RUNE_USE.get();
			case VAAL, FRACTURING -> DxdModSounds.CORRUPTED_USE.get();
			case MIRROR -> DxdModSounds.MIRROR_USE.get();
			case DROP_OMEN_WHITTLING, DROP_OMEN_DEXTRAL_ERASURE, DROP_OMEN_SINISTRAL_ERASURE,
					DROP_OMEN_HOMOGENIZING_EXALTATION, DROP_HINEKORAS_LOCK,
					DROP_OMEN_CORRUPTION, DROP_OMEN_GREATER_EXALTATION -> DxdModSounds.SELECT_USE.get();
		};
		float volume = orb == OrbType.MIRROR ? 1.15F : 1.0F;
		player.serverLevel().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, volume, 1.0F);
	}

	@SubscribeEvent
	public static void onItemInvulnerability(EntityInvulnerabilityCheckEvent event) {
		// Only stacks from this mod's namespace, or artifacts, are guarded, and only while the
		// config option is on.
		if (!DXDConfig.COMMON.protectSpecialLoot.get() || !(event.getEntity() instanceof ItemEntity item) || !isProtectedLoot(item.getItem()))
			return;

		// Only fire and explosion damage is blocked; other ways of destroying the item entity
		// still apply.
		if (event.getSource().is(DamageTypeTags.IS_FIRE) || event.getSource().is(DamageTypeTags.IS_EXPLOSION))
			event.setInvulnerable(true);
	}

	@SubscribeEvent
	public static void onRangedUseStart(LivingEntityUseItemEvent.Start event) {
		// Clears any fraction left from an earlier draw, so one draw's leftover does not speed up
		// the next.
		if (isBowOrCrossbow(event.getItem()))
			event.getEntity().getPersistentData().putDouble(SHOOTING_SPEED_CARRY, 0.0D);
	}

	@SubscribeEvent
	public static void onRangedUseTick(LivingEntityUseItemEvent.Tick event) {
		if (!isBowOrCrossbow(event.getItem()))
			return;
		// The affix amount is extra draw ticks per use tick, clamped to [0, 4].
		double bonus = Math.min(4.0D, Math.max(0.0D, DXDArtifactGenerator.customAffixAmount(event.getItem(), "shooting_speed")));
		if (bonus <= 0.0D)
			return;

		CompoundTag data = event.getEntity().getPersistentData();
		// Fractions build up across ticks. With a bonus of 0.4 the carry goes 0.4, 0.8, 1.2; on
		// the third tick one tick is removed and 0.2 is kept.
		double carry = data.getDouble(SHOOTING_SPEED_CARRY) + bonus;
		// The tiny epsilon keeps a sum such as 0.1 added ten times, which lands just under 1.0 in
		// floating point, from losing its whole tick.
		int extraTicks = (int) Math.floor(carry + 1.0E-9D);
		data.putDouble(SHOOTING_SPEED_CARRY, carry - extraTicks);
		if (extraTicks > 0)
			event.setDuration(Math.max(0, event.getDuration() - extraTicks));
	}

	/**
	 * LOWEST priority lets other mods adjust or cancel the spawn first. The handler covers item
	 * entities as well as arrows.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onArrowSpawn(EntityJoinLevelEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level))
			return;
		// Dropped items get their tier glow on every join, including loads from disk. This
		// restores the team membership that onEntityLeave removed at unload.
		if (event.getEntity() instanceof ItemEntity item) {
			applyTierGlow(item, level);
			return;
		}
		// Arrows reloaded from disk are skipped, so the affix rolls happen once, when the arrow is
		// first fired.
		if (event.loadedFromDisk() || !(event.getEntity() instanceof AbstractArrow arrow))
			return;
		// Clones carry EXTRA_PROJECTILE, so their own join event stops here and cloning cannot
		// repeat. Arrows not owned by a player are ignored.
		if (arrow.getPersistentData().getBoolean(EXTRA_PROJECTILE) || !(arrow.getOwner() instanceof ServerPlayer owner))
			return;

		ItemStack weapon = projectileWeapon(arrow, owner);
		if (weapon.isEmpty())
			return;

		// With storm_sentence on the weapon, the lightning flag is set before cloning, so each
		// clone is flagged as well.
		boolean lightningAbility = "storm_sentence".equals(DXDArtifactGenerator.corruptionAbility(weapon));
		if (lightningAbility)
			arrow.getPersistentData().putBoolean(LIGHTNING_PROJECTILE, true);

		// An affix amount above 1 gives whole extra pierce levels plus a chance at one more; see
		// rollOverflowChance.
		int bonusPierce = rollOverflowChance(
				DXDArtifactGenerator.customAffixAmount(weapon, "projectile_pierce_chance"), owner.getRandom());
		if (bonusPierce > 0)
			addPierceLevels(arrow, bonusPierce);

		int extraCount = rollOverflowChance(
				DXDArtifactGenerator.customAffixAmount(weapon, "extra_projectile_chance"), owner.getRandom());
		if (extraCount <= 0)
			return;

		// Each clone loads a copy of this snapshot. Removing "UUID" lets every clone keep the new
		// UUID it got from create, rather than all sharing the original's.
		CompoundTag snapshot = arrow.saveWithoutId(new CompoundTag());
		snapshot.remove("UUID");
		Vec3 velocity = arrow.getDeltaMovement();
		// When create does not return an AbstractArrow, that copy is skipped and the loop goes on.
		for (int index = 0; index < extraCount; index++) {
			Entity cloned = arrow.getType().create(level);
			if (!(cloned instanceof AbstractArrow copy))
				continue;

			copy.load(snapshot.copy());
			copy.setOwner(owner);
			copy.getPersistentData().putBoolean(EXTRA_PROJECTILE, true);
			if (lightningAbility)
				copy.getPersistentData().putBoolean(LIGHTNING_PROJECTILE, true);
			// Clones cannot be picked up, so the extra shots do not give back arrows.
			copy.pickup = AbstractArrow.Pickup.DISALLOWED;
			copy.setPos(arrow.position());
			// Offsets are spread evenly around 0 in steps of 2.5 degrees. For 3 clones the indexes
			// 0, 1, 2 give -2.5, 0 and +2.5 degrees about the vertical axis.
			double spreadDegrees = (index - (extraCount - 1) * 0.5D) * 2.5D;
			copy.setDeltaMovement(velocity.yRot((float) Math.toRadians(spreadDegrees)));
			level.addFreshEntity(copy);
		}
	}

	@SubscribeEvent
	public static void onEntityLeave(EntityLeaveLevelEvent event) {
		// Undoes applyTierGlow's team membership when a dropped item unloads or is removed. Only
		// teams named with the dxd_glow_ prefix are touched.
		if (!(event.getEntity() instanceof ItemEntity entity) || !(event.getLevel() instanceof ServerLevel level))
			return;

		PlayerTeam previous = level.getScoreboard().getPlayersTeam(entity.getScoreboardName());
		if (previous != null && previous.getName().startsWith("dxd_glow_"))
			level.getScoreboard().removePlayerFromTeam(entity.getScoreboardName(), previous);
	}

	/**
	 * LOWEST priority means the bolt is placed only after earlier handlers have run.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onProjectileImpact(ProjectileImpactEvent event) {
		if (!(event.getProjectile() instanceof AbstractArrow arrow) || !(arrow.level() instanceof ServerLevel level))
			return;
		if (!arrow.getPersistentData().getBoolean(LIGHTNING_PROJECTILE) || arrow.getPersistentData().getBoolean(LIGHTNING_SPENT))
			return;

		// A piercing arrow reports one impact for each entity it passes through. With pierce level
		// 2, hits 1 and 2 return early and the third entity hit strikes, which matches the last
		// hit before the arrow stops. A block hit strikes at once.
		if (event.getRayTraceResult().getType() == HitResult.Type.ENTITY) {
			int hits = arrow.getPersistentData().getInt(LIGHTNING_HITS) + 1;
			arrow.getPersistentData().putInt(LIGHTNING_HITS, hits);
			if (hits <= Math.max(0, arrow.getPierceLevel()))
				return;
		}

		// Marked spent before creating the bolt, so even when create returns null this arrow does
		// not try again.
		arrow.getPersistentData().putBoolean(LIGHTNING_SPENT, true);
		LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
		if (bolt == null)
			return;
		bolt.moveTo(event.getRayTraceResult().getLocation());
		// Setting the cause credits the strike to the shooter when the owner is a server player.
		if (arrow.getOwner() instanceof ServerPlayer owner)
			bolt.setCause(owner);
		level.addFreshEntity(bolt);
	}

	@SubscribeEvent
	public static void onOmenActivation(PlayerInteractEvent.RightClickItem event) {
		OmenType omen = omenType(event.getItemStack());
		if (omen == null)
			return;
		// Cancelled on both sides, so the item's normal use never runs and the client shows the
		// click as successful.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer player))
			return;

		ItemStack clicked = event.getItemStack();
		// Toggles: a right-click on an active omen turns it off, and on an inactive one turns it
		// on.
		boolean activate = !isActiveOmen(clicked);
		// Clears every stack of the same omen kind in the inventory first, so at most one stack of
		// each kind is active.
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			ItemStack stack = player.getInventory().getItem(slot);
			if (omenType(stack) == omen)
				setOmenActive(stack, false, 0L);
		}
		if (activate)
			setOmenActive(clicked, true, omen == OmenType.HINEKORAS_LOCK ? player.getRandom().nextLong() : 0L);

		player.displayClientMessage(Component.literal((activate ? "Activated " : "Deactivated ")
				+ clicked.getHoverName().getString() + ".").withStyle(activate ? ChatFormatting.RED : ChatFormatting.GRAY, ChatFormatting.BOLD), true);
		player.serverLevel().playSound(null, player.blockPosition(), DxdModSounds.SELECT_USE.get(),
				SoundSource.PLAYERS, 0.9F, activate ? 1.0F : 0.8F);
	}

	@SubscribeEvent
	public static void onSmithingTable(PlayerInteractEvent.RightClickBlock event) {
		// Only main-hand clicks on a smithing table that hold a currency item are taken. Omen
		// items are not currency here, so they fall through.
		if (event.getHand() != InteractionHand.MAIN_HAND || !event.getLevel().getBlockState(event.getPos()).is(Blocks.SMITHING_TABLE))
			return;
		OrbType orb = orbType(event.getItemStack());
		if (orb == null)
			return;

		// Cancelled before the side check, so the client also skips opening the smithing screen.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer player))
			return;

		ItemStack target = player.getOffhandItem();
		if (target.isEmpty()) {
			player.displayClientMessage(Component.literal("Put the item to modify in your offhand.")
					.withStyle(ChatFormatting.RED), true);
			return;
		}

		// Omens are read before the craft. The craft runs against this snapshot, and the same
		// snapshot says which stacks to consume afterwards.
		OmenState omens = activeOmens(player);
		CraftExecution execution;
		// The Mirror ignores omens and randomness and reports an empty used-omen set, so no omen
		// is spent on it.
		if (orb == OrbType.MIRROR)
			execution = new CraftExecution(useMirror(player, target), EnumSet.noneOf(OmenType.class));
		else {
			// With Hinekora's Lock active, the stored seed drives the craft. That reproduces the
			// result hinekoraPrediction showed, as long as the target and active omens are
			// unchanged.
			long seed = omens.has(OmenType.HINEKORAS_LOCK)
					? omens.seed(OmenType.HINEKORAS_LOCK) : player.getRandom().nextLong();
			execution = executeCrafting(orb, target, RandomSource.create(seed), omens);
		}

		DXDArtifactGenerator.CurrencyResult result = execution.result();
		player.displayClientMessage(result.message(), true);
		// A failed craft only shows its message; currency, omens and the target are left as they
		// are.
		if (!result.consumed())
			return;
		consumeOmens(player, omens, execution.usedOmens());
		// The Lock is consumed after any successful non-mirror craft, even when the craft used no
		// other omen.
		if (orb != OrbType.MIRROR && omens.has(OmenType.HINEKORAS_LOCK))
			consumeOmen(player, omens.stack(OmenType.HINEKORAS_LOCK));
		// Creative players keep their currency.
		if (!player.getAbilities().instabuild)
			event.getItemStack().shrink(1);
		// Puts the mutated target back into the offhand slot after the craft.
		player.setItemInHand(InteractionHand.OFF_HAND, target);
		playCurrencyUseSound(player, orb);
		// Vaal uses soul-fire particles; every other currency uses enchant particles.
		player.serverLevel().sendParticles(orb == OrbType.VAAL ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.ENCHANT,
				event.getPos().getX() + 0.5D, event.getPos().getY() + 1.1D, event.getPos().getZ() + 0.5D,
				24, 0.35D, 0.25D, 0.35D, 0.03D);
	}

	@SubscribeEvent
	public static void onGrindstoneSalvage(PlayerInteractEvent.RightClickBlock event) {
		// Requires sneaking, a main-hand click and a grindstone. Untiered artifacts and
		// non-artifacts are left to vanilla handling.
		if (event.getHand() != InteractionHand.MAIN_HAND || !event.getEntity().isShiftKeyDown()
				|| !event.getLevel().getBlockState(event.getPos()).is(Blocks.GRINDSTONE))
			return;
		DXDArtifactGenerator.ArtifactTier tier = DXDArtifactGenerator.artifactTier(event.getItemStack());
		if (tier == null || tier == DXDArtifactGenerator.ArtifactTier.UNTIERED)
			return;

		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer player))
			return;

		// Copied before shrinking, because shrinking the last item leaves an empty stack whose
		// name no longer matches the salvaged item.
		ItemStack salvaged = event.getItemStack().copy();
		Item shardItem = switch (tier) {
			case LEGENDARY -> DxdModItems.LEGENDARY_SHARD.get();
			case DEMONIC -> DxdModItems.DEMONIC_SHARD.get();
			case COSMIC -> DxdModItems.COSMIC_SHARD.get();
			// Only LEGENDARY, DEMONIC and COSMIC map to a shard; any other tier throws instead of
			// giving a shard.
			default -> throw new IllegalStateException("Untiered artifacts cannot be salvaged");
		};
		ItemStack shard = new ItemStack(shardItem);
		Component shardName = shard.getHoverName().copy().withStyle(tier.color(), ChatFormatting.BOLD);
		if (!player.getAbilities().instabuild)
			event.getItemStack().shrink(1);
		// When the inventory is full the shard is dropped at the player.
		if (!player.getInventory().add(shard))
			player.drop(shard, false);
		player.displayClientMessage(Component.literal("Salvaged ").withStyle(ChatFormatting.GRAY)
				.append(salvaged.getHoverName())
				.append(Component.literal(" into "))
				.append(shardName), true);
		player.serverLevel().playSound(null, event.getPos(), SoundEvents.GRINDSTONE_USE, SoundSource.PLAYERS,
				1.0F, tier == DXDArtifactGenerator.ArtifactTier.COSMIC ? 0.75F : 1.0F);
		player.serverLevel().sendParticles(ParticleTypes.ENCHANT, event.getPos().getX() + 0.5D,
				event.getPos().getY() + 0.8D, event.getPos().getZ() + 0.5D, 16, 0.3D, 0.2D, 0.3D, 0.02D);
	}

	/**
	 * Pairs a craft's result with the omens it actually relied on, so that only those are
	 * consumed.
	 */
	private record CraftExecution(DXDArtifactGenerator.CurrencyResult result, EnumSet<OmenType> usedOmens) {
	}

	/**
	 * Runs one craft on target in place using the given random source, and lists the omens that
	 * took effect. It is shared by the real craft and the preview, so both follow the same
	 * branches given the same seed.
	 */
	private static CraftExecution executeCrafting(OrbType orb, ItemStack target, RandomSource random, OmenState omens) {
		EnumSet<OmenType> used = EnumSet.noneOf(OmenType.class);
		if (isExaltedOrb(orb)) {
			DXDArtifactGenerator.CraftingFloor floor = craftingFloor(orb);
			// Homogenizing applies only when the omen is active and the generator confirms the
			// target allows it; otherwise the omen stays active for a later craft.
			boolean homogenize = omens.has(OmenType.HOMOGENIZING_EXALTATION)
					&& DXDArtifactGenerator.canHomogenizeExalt(target, floor);
			DXDArtifactGenerator.CurrencyResult result = DXDArtifactGenerator.useExalted(target, random, floor, homogenize);
			if (result.consumed() && homogenize)
				used.add(OmenType.HOMOGENIZING_EXALTATION);
			// Greater Exaltation exalts the same target a second time with the same floor and
			// homogenize flag. The omen is consumed only if that second exalt also succeeds;
			// otherwise the first result stands on its own.
			if (result.consumed() && omens.has(OmenType.GREATER_EXALTATION)) {
				DXDArtifactGenerator.CurrencyResult second = DXDArtifactGenerator.useExalted(target, random, floor, homogenize);
				if (second.consumed()) {
					used.add(OmenType.GREATER_EXALTATION);
					// Both messages are joined with a dark-grey separator, so the player sees both
					// results in one action-bar line.
					result = new DXDArtifactGenerator.CurrencyResult(true,
							result.message().copy().append(Component.literal("  //  ").withStyle(ChatFormatting.DARK_GRAY))
									.append(second.message()));
				}
			}
			return new CraftExecution(result, used);
		}

		if (isChaosOrb(orb)) {
			// Erasure omens choose which side the chaos reroll aims at; see chaosDirective for how
			// they combine.
			ChaosDirective directive = chaosDirective(omens, target);
			// Whittling applies only when the generator finds an eligible affix under the chosen
			// bias.
			boolean whittling = omens.has(OmenType.WHITTLING)
					&& DXDArtifactGenerator.hasChaosChoice(target, directive.bias());
			DXDArtifactGenerator.CurrencyResult result = DXDArtifactGenerator.useChaos(target, random,
					craftingFloor(orb), directive.bias(), whittling);
			// Side omens and Whittling are recorded only on a successful reroll, so a failed chaos
			// use keeps them active.
			if (result.consumed()) {
				used.addAll(directive.usedSideOmens());
				if (whittling)
					used.add(OmenType.WHITTLING);
			}
			return new CraftExecution(result, used);
		}

		DXDArtifactGenerator.CurrencyResult result = switch (orb) {
			case DIVINE -> DXDArtifactGenerator.useDivine(target, random);
			case VAAL -> {
				// The Corruption omen is used only when the Vaal orb actually changes the item.
				boolean guaranteed = omens.has(OmenType.CORRUPTION);
				DXDArtifactGenerator.CurrencyResult vaal = DXDArtifactGenerator.useVaal(target, random, guaranteed);
				if (vaal.consumed() && guaranteed)
					used.add(OmenType.CORRUPTION);
				yield vaal;
			}
			case ANNULMENT -> DXDArtifactGenerator.useAnnulment(target, random);
			case FRACTURING -> DXDArtifactGenerator.useFracturing(target, random);
			case LEGENDARY -> DXDArtifactGenerator.useTierUpgrade(target, random, DXDArtifactGenerator.ArtifactTier.LEGENDARY);
			case DEMONIC -> DXDArtifactGenerator.useTierUpgrade(target, random, DXDArtifactGenerator.ArtifactTier.DEMONIC);
			case COSMIC -> DXDArtifactGenerator.useTierUpgrade(target, random, DXDArtifactGenerator.ArtifactTier.COSMIC);
			case ESSENCE_LUCK, ESSENCE_GOLDEN_LUCK, ESSENCE_HEALTH, ESSENCE_VIGOR,
					ESSENCE_DAMAGE, ESSENCE_DESTRUCTION, ESSENCE_ARMOR, ESSENCE_TITANS,
					ESSENCE_ABSORPTION, ESSENCE_IMMERSION, ESSENCE_SPEED, ESSENCE_HASTE ->
					DXDArtifactGenerator.useEssence(target, random, essenceKind(orb), isGreaterEssence(orb));
			// These types are all handled above or never reach crafting, so these cases only keep
			// the switch exhaustive.
			case EXALTED, CHAOS, MIRROR, GREATER_EXALTED, GREATER_CHAOS, PERFECT_EXALTED, PERFECT_CHAOS,
					DROP_OMEN_WHITTLING, DROP_OMEN_DEXTRAL_ERASURE, DROP_OMEN_SINISTRAL_ERASURE,
					DROP_OMEN_HOMOGENIZING_EXALTATION, DROP_HINEKORAS_LOCK, DROP_OMEN_CORRUPTION,
					DROP_OMEN_GREATER_EXALTATION -> throw new IllegalStateException("Special currency handled before the switch");
		};
		return new CraftExecution(result, used);
	}

	/**
	 * Returns the offhand stack only while the main hand holds a currency item; otherwise it
	 * returns EMPTY, so previews appear only when a craft is set up.
	 */
	public static ItemStack craftingPreviewTarget(Player player) {
		ItemStack target = player.getOffhandItem();
		return orbType(player.getMainHandItem()) == null || target.isEmpty() ? ItemStack.EMPTY : target;
	}

	/**
	 * Builds tooltip lines that predict the next craft. It returns null unless the tooltip stack
	 * is the offhand stack itself, a non-mirror currency is in the main hand and Hinekora's Lock
	 * is active.
	 */
	public static List<Component> hinekoraPrediction(Player player, ItemStack target) {
		// Identity comparison, so only the offhand stack itself gets a preview, not an equal stack
		// elsewhere in the inventory.
		if (target != player.getOffhandItem())
			return null;
		OrbType orb = orbType(player.getMainHandItem());
		if (orb == null || orb == OrbType.MIRROR)
			return null;
		OmenState omens = activeOmens(player);
		if (!omens.has(OmenType.HINEKORAS_LOCK))
			return null;

		// The craft runs on a copy with the Lock's seed, so the real item is untouched. Reusing
		// that seed makes the preview match what onSmithingTable will produce.
		ItemStack predictedStack = target.copy();
		CraftExecution prediction = executeCrafting(orb, predictedStack,
				RandomSource.create(omens.seed(OmenType.HINEKORAS_LOCK)), omens);
		List<Component> lines = new ArrayList<>();
		lines.add(Component.literal("Hinekora foresees:").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
		lines.addAll(DXDArtifactGenerator.describeCraftDifference(target, predictedStack,
				prediction.result().message()));
		return lines;
	}

	/**
	 * Returns the bias that Whittling would use for the offhand target, or null when no chaos orb
	 * is in the main hand or Whittling is inactive.
	 */
	public static DXDArtifactGenerator.ChaosBias whittlingPreviewBias(Player player, ItemStack target) {
		if (target != player.getOffhandItem() || !isChaosOrb(orbType(player.getMainHandItem())))
			return null;
		OmenState omens = activeOmens(player);
		return omens.has(OmenType.WHITTLING) ? chaosDirective(omens, target).bias() : null;
	}

	/**
	 * Checks run in order and the first failure is returned. On success the original is left
	 * unchanged, and a marked copy goes to the inventory or is dropped when the inventory is full.
	 */
	private static DXDArtifactGenerator.CurrencyResult useMirror(ServerPlayer player, ItemStack target) {
		// A single item is required, so one Mirror cannot duplicate a whole stack.
		if (target.getCount() != 1)
			return new DXDArtifactGenerator.CurrencyResult(false, Component.literal("Split the target down to one item before mirroring it.").withStyle(ChatFormatting.RED));
		if (orbType(target) != null || omenType(target) != null)
			return new DXDArtifactGenerator.CurrencyResult(false, Component.literal("Currency cannot be mirrored.").withStyle(ChatFormatting.RED));
		if (DXDArtifactGenerator.isCorrupted(target))
			return new DXDArtifactGenerator.CurrencyResult(false, Component.literal("Corrupted items cannot be mirrored.").withStyle(ChatFormatting.RED));
		if (DXDArtifactGenerator.isMirrored(target))
			return new DXDArtifactGenerator.CurrencyResult(false, Component.literal("A mirrored copy cannot be mirrored again.").withStyle(ChatFormatting.RED));

		ItemStack copy = target.copy();
		DXDArtifactGenerator.markMirrored(copy);
		if (!player.getInventory().add(copy))
			player.drop(copy, false);
		return new DXDArtifactGenerator.CurrencyResult(true, Component.literal("Mirrored ").withStyle(ChatFormatting.AQUA)
				.append(target.getHoverName()).append(Component.literal(". The copy is immutable.")));
	}

	@SubscribeEvent
	public static void onLivingDrops(LivingDropsEvent event) {
		if (!(event.getEntity() instanceof Monster mob))
			return;
		event.getDrops().removeIf(drop -> DXDGearRegistry.isExcluded(drop.getItem()));
		if (!DXDConfig.COMMON.currencyDrops.get() || !(mob.level() instanceof ServerLevel level))
			return;

		double steps = ProDifficultyScaleProcedure.getDistanceSteps(level, mob.getX(), mob.getZ());
		// A distance of zero steps or less from spawn counts as safe zone, which scales drops down
		// and blocks rare ones.
		boolean safeZone = steps <= 0.0D;
		if (DXDMinibossManager.isMiniboss(mob)) {
			// Minibosses roll loot once per reward participant, each with their own looting. With
			// no participants a single roll falls back to resolvePlayer, with looting 0.
			List<DXDMinibossManager.RewardParticipant> participants = DXDMinibossManager.rewardParticipants(event, mob);
			if (participants.isEmpty())
				rollCurrencyLoot(event, mob, level, resolvePlayer(event, mob), 0, steps, safeZone, mob.getRandom());
			else
				for (DXDMinibossManager.RewardParticipant participant : participants)
					rollCurrencyLoot(event, mob, level, participant.player(), participant.lootingLevel(), steps, safeZone, mob.getRandom());
		} else {
			rollCurrencyLoot(event, mob, level, resolvePlayer(event, mob), 0, steps, safeZone, mob.getRandom());
		}
	}

	/**
	 * Rolls currency for one beneficiary and adds the item entities to the event's drops. The
	 * combined multiplier is distance or safe-zone difficulty, times the luck multiplier, times 1
	 * + 0.2 per looting level.
	 */
	private static void rollCurrencyLoot(LivingDropsEvent event, Monster mob, ServerLevel level,
			ServerPlayer beneficiary, int looting, double steps, boolean safeZone, RandomSource random) {
		double luck = beneficiary == null ? 0.0D : DXDCommands.getEffectiveLuck(beneficiary);
		double difficulty = safeZone ? DXDConfig.COMMON.safeZoneCurrencyMultiplier.get()
				: DXDMinibossManager.distanceLootMultiplier(steps);
		double luckMultiplier = DXDCommands.luckMultiplier(luck);
		// Example: difficulty 2, luck multiplier 1.5 and looting 3 give 2 × 1.5 × 1.6 = 4.8.
		double multiplier = difficulty * luckMultiplier * (1.0D + Math.max(0, looting) * 0.2D);
		// Common orbs and essences also scale by the normal-rate config; Mirror, greater and
		// perfect orbs and omens use only the base multiplier.
		double normalCurrencyMultiplier = multiplier * DXDConfig.COMMON.normalCurrencyRateMultiplier.get();
		Map<OrbType, Integer> drops = new EnumMap<>(OrbType.class);
		rollDrop(drops, OrbType.EXALTED, DXDConfig.COMMON.exaltedOrbChance.get(), normalCurrencyMultiplier, random);
		rollDrop(drops, OrbType.CHAOS, DXDConfig.COMMON.chaosOrbChance.get(), normalCurrencyMultiplier, random);
		rollDrop(drops, OrbType.VAAL, DXDConfig.COMMON.vaalOrbChance.get(), normalCurrencyMultiplier, random);
		rollDrop(drops, OrbType.ANNULMENT, DXDConfig.COMMON.annulmentOrbChance.get(), normalCurrencyMultiplier, random);
		rollDrop(drops, OrbType.DIVINE, DXDConfig.COMMON.divineOrbChance.get(), normalCurrencyMultiplier, random);
		rollDrop(drops, OrbType.FRACTURING, DXDConfig.COMMON.fracturingOrbChance.get(), normalCurrencyMultiplier, random);
		boolean miniboss = DXDMinibossManager.isMiniboss(mob);
		// Minibosses use their own essence chances. Lesser and greater essence are rolled
		// separately, so one kill can give both.
		double lesserEssenceChance = miniboss
				? DXDConfig.COMMON.minibossLesserEssenceChance.get() : DXDConfig.COMMON.lesserEssenceChance.get();
		double greaterEssenceChance = miniboss
				? DXDConfig.COMMON.minibossGreaterEssenceChance.get() : DXDConfig.COMMON.greaterEssenceChance.get();
		rollRandomEssence(drops, false, lesserEssenceChance, normalCurrencyMultiplier, random);
		rollRandomEssence(drops, true, greaterEssenceChance, normalCurrencyMultiplier, random);
		// Mirror, greater and perfect orbs, omens and Hinekora's Lock never drop in the safe zone.
		if (!safeZone)
			rollDrop(drops, OrbType.MIRROR, DXDConfig.COMMON.mirrorOrbChance.get(), multiplier, random);
		if (!safeZone) {
			rollDrop(drops, OrbType.GREATER_EXALTED, DXDConfig.COMMON.greaterExaltedOrbChance.get(), multiplier, random);
			rollDrop(drops, OrbType.GREATER_CHAOS, DXDConfig.COMMON.greaterChaosOrbChance.get(), multiplier, random);
			rollDrop(drops, OrbType.PERFECT_EXALTED, DXDConfig.COMMON.perfectExaltedOrbChance.get(), multiplier, random);
			rollDrop(drops, OrbType.PERFECT_CHAOS, DXDConfig.COMMON.perfectChaosOrbChance.get(), multiplier, random);
			rollDrop(drops, OrbType.DROP_OMEN_GREATER_EXALTATION, DXDConfig.COMMON.omenGreaterExaltationChance.get(), multiplier, random);
			rollDrop(drops, OrbType.DROP_OMEN_HOMOGENIZING_EXALTATION, DXDConfig.COMMON.omenHomogenizingExaltationChance.get(), multiplier, random);
			rollDrop(drops, OrbType.DROP_OMEN_CORRUPTION, DXDConfig.COMMON.omenCorruptionChance.get(), multiplier, random);
			rollDrop(drops, OrbType.DROP_OMEN_WHITTLING, DXDConfig.COMMON.omenWhittlingChance.get(), multiplier, random);
			rollDrop(drops, OrbType.DROP_OMEN_DEXTRAL_ERASURE, DXDConfig.COMMON.omenDextralErasureChance.get(), multiplier, random);
			rollDrop(drops, OrbType.DROP_OMEN_SINISTRAL_ERASURE, DXDConfig.COMMON.omenSinistralErasureChance.get(), multiplier, random);
			rollDrop(drops, OrbType.DROP_HINEKORAS_LOCK, DXDConfig.COMMON.hinekorasLockChance.get(), multiplier, random);
		}
		// Only minibosses outside the safe zone get a tier-orb roll and the guaranteed extra
		// drops.
		if (!safeZone && miniboss) {
			double tierMultiplier = multiplier * DXDConfig.COMMON.tierLootRateMultiplier.get();
			rollTierOrb(drops, steps, tierMultiplier, random);
			int maximum = Math.max(0, DXDConfig.COMMON.bossCurrencyMaxDrops.get());
			// The base count is clamped to [0, maximum].
			int count = Math.min(maximum, Math.max(0, DXDConfig.COMMON.bossCurrencyBaseDrops.get()));
			// Pressures are base-2 logarithms, so every doubling of difficulty or luck multiplier
			// adds one. Values below 1 count as zero.
			double distancePressure = Math.log(Math.max(1.0D, difficulty)) / Math.log(2.0D);
			double luckPressure = Math.log(Math.max(1.0D, luckMultiplier)) / Math.log(2.0D);
			// Example: difficulty 4 gives pressure 2, luck multiplier 2 gives 1, looting 1: 0.08 +
			// 0.20 + 0.04 + 0.04 = 0.36. The result is capped at 0.85.
			double secondChance = Math.min(0.85D, 0.08D + distancePressure * 0.10D
					+ luckPressure * 0.04D + Math.max(0, looting) * 0.04D);
			if (count < maximum && random.nextDouble() < secondChance)
				count++;
			// Continuing the example: (0.36 - 0.25) × 0.25 = 0.0275, kept within [0.01, 0.25]. The
			// third roll does not depend on the second succeeding, only on room under the maximum.
			double thirdChance = Math.min(0.25D, Math.max(0.01D, (secondChance - 0.25D) * 0.25D));
			if (count < maximum && random.nextDouble() < thirdChance)
				count++;
			for (int i = 0; i < count; i++) {
				// Extra boss drops use the config weights, not the multipliers, and can return
				// null when every weight is zero.
				OrbType chosen = weightedNonMirror(random);
				if (chosen != null)
					drops.merge(chosen, 1, Integer::sum);
			}
		}

		// Each drop type becomes one item entity holding the rolled count. Excluded items are
		// skipped here, after rolling.
		for (Map.Entry<OrbType, Integer> drop : drops.entrySet()) {
			ItemStack stack = new ItemStack(item(drop.getKey()), drop.getValue());
			if (DXDGearRegistry.isExcluded(stack))
				continue;

			ItemEntity entity = new ItemEntity(level, mob.getX(), mob.getY() + 0.4D, mob.getZ(), stack);
			// Drops last longer and glow. Only Divine and Mirror drops show their name tag.
			entity.setExtendedLifetime();
			entity.setGlowingTag(true);
			entity.setDefaultPickUpDelay();
			entity.setCustomName(stack.getHoverName());
			entity.setCustomNameVisible(drop.getKey() == OrbType.DIVINE || drop.getKey() == OrbType.MIRROR);
			event.getDrops().add(entity);
			if (drop.getKey() == OrbType.MIRROR)
				announceMirror(level, beneficiary, mob, entity);
			int popupTier = popupTier(drop.getKey());
			// Tier orbs send a coloured chat line to the beneficiary, plus a sound packet chosen
			// by the popup tier.
			if (popupTier >= 0 && beneficiary != null) {
				beneficiary.sendSystemMessage(Component.literal("TIER ORB DROPPED").withStyle(
						popupTier == 0 ? ChatFormatting.GOLD : popupTier == 1 ? ChatFormatting.DARK_RED : ChatFormatting.LIGHT_PURPLE,
						ChatFormatting.BOLD)
						.append(Component.literal(" for " + beneficiary.getName().getString() + ": ").withStyle(ChatFormatting.GRAY))
						.append(stack.getHoverName())
						.append(dropLocation(level, entity)));
				DXDLootSoundNetwork.send(beneficiary, popupTier);
			}
		}
	}

	/**
	 * Adds at most one of type per call. chance × multiplier is clamped to [0, 1], so a value of
	 * 1.3 always drops exactly one.
	 */
	private static void rollDrop(Map<OrbType, Integer> drops, OrbType type, double chance,
			double multiplier, RandomSource random) {
		if (random.nextDouble() < Math.min(1.0D, Math.max(0.0D, chance * multiplier)))
			drops.merge(type, 1, Integer::sum);
	}

	/**
	 * One gate roll against the combined chance decides whether any tier orb drops. A second roll
	 * picks the tier, with shares that shift from the configured ratios toward higher tiers as
	 * distance grows.
	 */
	private static void rollTierOrb(Map<OrbType, Integer> drops, double steps,
			double multiplier, RandomSource random) {
		double legendary = Math.max(0.0D, DXDConfig.COMMON.legendaryOrbChance.get() * multiplier);
		double demonic = Math.max(0.0D, DXDConfig.COMMON.demonicOrbChance.get() * multiplier);
		double cosmic = Math.max(0.0D, DXDConfig.COMMON.cosmicOrbChance.get() * multiplier);
		double rawTotal = legendary + demonic + cosmic;
		// The combined chance is capped by config, but the base shares below still come from the
		// uncapped total.
		double totalChance = Math.min(DXDConfig.COMMON.maxCombinedTierOrbChance.get(), rawTotal);
		// A positive totalChance means rawTotal is positive too, so the divisions below cannot
		// divide by zero.
		if (totalChance <= 0.0D || random.nextDouble() >= totalChance)
			return;

		double baseLegendaryShare = legendary / rawTotal;
		double baseDemonicShare = demonic / rawTotal;
		double baseCosmicShare = cosmic / rawTotal;
		double difficultyScale = 1.0D + Math.max(0.0D, steps);
		double qualityAt = Math.max(2.0D, DXDConfig.COMMON.tierOrbQualityDifficulty.get());
		// Progress is log(1 + steps) / log(qualityAt), capped at 1. With qualityAt 8 and steps 1
		// it is log 2 / log 8 = 1/3; at steps 7 it reaches 1.
		double qualityProgress = Math.min(1.0D, Math.log(difficultyScale) / Math.log(qualityAt));
		double requestedFloor = Math.max(0.0D, DXDConfig.COMMON.extremeTierOrbMinimumChance.get());
		// Turns the configured absolute floor into a share of the combined chance, capped at 1/3
		// so three floors never exceed the whole.
		double minimumShare = Math.min(1.0D / 3.0D, requestedFloor / totalChance);
		// The target shares always add up to 1. Cosmic aims at 0.55, demonic takes the rest above
		// the floor, and cosmic is derived again in case demonic had to be raised to the floor.
		// With the floor at 1/3 all three targets become 1/3.
		double targetCosmicShare = Math.max(minimumShare, 0.55D);
		double targetDemonicShare = Math.max(minimumShare, 1.0D - minimumShare - targetCosmicShare);
		targetCosmicShare = Math.max(minimumShare, 1.0D - minimumShare - targetDemonicShare);
		// Legendary moves toward just the floor, so it loses share as distance grows. Example:
		// base shares 0.714, 0.214, 0.071 with floor 0.179 at progress 1/3 become about 0.536,
		// 0.233 and 0.231.
		double legendaryShare = lerp(baseLegendaryShare, minimumShare, qualityProgress);
		double demonicShare = lerp(baseDemonicShare, targetDemonicShare, qualityProgress);
		double cosmicShare = lerp(baseCosmicShare, targetCosmicShare, qualityProgress);
		double shareTotal = legendaryShare + demonicShare + cosmicShare;
		// The roll is scaled by shareTotal, so the shares do not need to add up to exactly 1.
		double tierRoll = random.nextDouble() * shareTotal;
		if (tierRoll < legendaryShare)
			drops.merge(OrbType.LEGENDARY, 1, Integer::sum);
		else if (tierRoll < legendaryShare + demonicShare)
			drops.merge(OrbType.DEMONIC, 1, Integer::sum);
		else
			drops.merge(OrbType.COSMIC, 1, Integer::sum);
	}

	/**
	 * Progress is clamped to [0, 1], so the result always lies between start and end.
	 */
	private static double lerp(double start, double end, double progress) {
		return start + (end - start) * Math.max(0.0D, Math.min(1.0D, progress));
	}

	private static void rollRandomEssence(Map<OrbType, Integer> drops, boolean greater, double chance,
			double multiplier, RandomSource random) {
		// Picks a theme only after the drop chance passes, so the theme roll does not affect the
		// drop rate.
		if (random.nextDouble() >= Math.min(1.0D, Math.max(0.0D, chance * multiplier)))
			return;
		drops.merge(randomEssenceType(random, greater), 1, Integer::sum);
	}

	/**
	 * Each of the six themes has a 1/6 chance. The greater flag picks the stronger essence of the
	 * pair.
	 */
	private static OrbType randomEssenceType(RandomSource random, boolean greater) {
		return switch (random.nextInt(6)) {
			case 0 -> greater ? OrbType.ESSENCE_GOLDEN_LUCK : OrbType.ESSENCE_LUCK;
			case 1 -> greater ? OrbType.ESSENCE_VIGOR : OrbType.ESSENCE_HEALTH;
			case 2 -> greater ? OrbType.ESSENCE_DESTRUCTION : OrbType.ESSENCE_DAMAGE;
			case 3 -> greater ? OrbType.ESSENCE_TITANS : OrbType.ESSENCE_ARMOR;
			case 4 -> greater ? OrbType.ESSENCE_IMMERSION : OrbType.ESSENCE_ABSORPTION;
			default -> greater ? OrbType.ESSENCE_HASTE : OrbType.ESSENCE_SPEED;
		};
	}

	/**
	 * Picks one type for guaranteed boss drops, weighted by the unscaled config chances. Mirror,
	 * tier orbs and Hinekora's Lock are not candidates.
	 */
	private static OrbType weightedNonMirror(RandomSource random) {
		double exalted = DXDConfig.COMMON.exaltedOrbChance.get();
		double chaos = DXDConfig.COMMON.chaosOrbChance.get();
		double vaal = DXDConfig.COMMON.vaalOrbChance.get();
		double annulment = DXDConfig.COMMON.annulmentOrbChance.get();
		double divine = DXDConfig.COMMON.divineOrbChance.get();
		double fracturing = DXDConfig.COMMON.fracturingOrbChance.get();
		double greaterExalted = DXDConfig.COMMON.greaterExaltedOrbChance.get();
		double greaterChaos = DXDConfig.COMMON.greaterChaosOrbChance.get();
		double perfectExalted = DXDConfig.COMMON.perfectExaltedOrbChance.get();
		double perfectChaos = DXDConfig.COMMON.perfectChaosOrbChance.get();
		double greaterExaltationOmen = DXDConfig.COMMON.omenGreaterExaltationChance.get();
		double homogenizingOmen = DXDConfig.COMMON.omenHomogenizingExaltationChance.get();
		double corruptionOmen = DXDConfig.COMMON.omenCorruptionChance.get();
		double whittlingOmen = DXDConfig.COMMON.omenWhittlingChance.get();
		double dextralOmen = DXDConfig.COMMON.omenDextralErasureChance.get();
		double sinistralOmen = DXDConfig.COMMON.omenSinistralErasureChance.get();
		double lesserEssence = DXDConfig.COMMON.minibossLesserEssenceChance.get();
		double greaterEssence = DXDConfig.COMMON.minibossGreaterEssenceChance.get();
		double total = exalted + chaos + vaal + annulment + divine + fracturing
				+ greaterExalted + greaterChaos + perfectExalted + perfectChaos + greaterExaltationOmen
				+ homogenizingOmen + corruptionOmen + whittlingOmen + dextralOmen + sinistralOmen
				+ lesserEssence + greaterEssence;
		// With every weight at zero there is nothing to pick, and the caller skips the drop.
		if (total <= 0.0D)
			return null;
		// Walks the cumulative weights by subtracting each in turn; the first one that takes the
		// roll below zero wins. Example: weights 0.05, 0.03 and a roll of 0.06 pass exalted and
		// land on chaos.
		double roll = random.nextDouble() * total;
		if ((roll -= exalted) < 0.0D) return OrbType.EXALTED;
		if ((roll -= chaos) < 0.0D) return OrbType.CHAOS;
		if ((roll -= vaal) < 0.0D) return OrbType.VAAL;
		if ((roll -= annulment) < 0.0D) return OrbType.ANNULMENT;
		if ((roll -= divine) < 0.0D) return OrbType.DIVINE;
		if ((roll -= fracturing) < 0.0D) return OrbType.FRACTURING;
		if ((roll -= greaterExalted) < 0.0D) return OrbType.GREATER_EXALTED;
		if ((roll -= greaterChaos) < 0.0D) return OrbType.GREATER_CHAOS;
		if ((roll -= perfectExalted) < 0.0D) return OrbType.PERFECT_EXALTED;
		if ((roll -= perfectChaos) < 0.0D) return OrbType.PERFECT_CHAOS;
		if ((roll -= greaterExaltationOmen) < 0.0D) return OrbType.DROP_OMEN_GREATER_EXALTATION;
		if ((roll -= homogenizingOmen) < 0.0D) return OrbType.DROP_OMEN_HOMOGENIZING_EXALTATION;
		if ((roll -= corruptionOmen) < 0.0D) return OrbType.DROP_OMEN_CORRUPTION;
		if ((roll -= whittlingOmen) < 0.0D) return OrbType.DROP_OMEN_WHITTLING;
		if ((roll -= dextralOmen) < 0.0D) return OrbType.DROP_OMEN_DEXTRAL_ERASURE;
		if ((roll -= sinistralOmen) < 0.0D) return OrbType.DROP_OMEN_SINISTRAL_ERASURE;
		if ((roll -= lesserEssence) < 0.0D) return randomEssenceType(random, false);
		// The last bucket is greater essence, which also takes any roll left over from rounding.
		return randomEssenceType(random, true);
	}

	/**
	 * LOWEST priority lets the changes here work on the amount left after other handlers.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		if (!(event.getEntity().level() instanceof ServerLevel level))
			return;
		// Player-owned arrows clear the hit cooldown, so cloned arrows striking together each deal
		// damage.
		if (event.getSource().getDirectEntity() instanceof AbstractArrow arrow && arrow.getOwner() instanceof ServerPlayer)
			event.setInvulnerabilityTicks(0);

		if (event.getEntity() instanceof ServerPlayer player) {
			// Voidstep negates 8% of hits and gives 10 ticks of invulnerability. The early return
			// skips the abilities below and the absorption recharge delay for that hit.
			if (hasAbility(player, "voidstep") && player.getRandom().nextDouble() < 0.08D) {
				event.setAmount(0.0F);
				event.setInvulnerabilityTicks(10);
				level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1.0D, player.getZ(), 24, 0.35D, 0.65D, 0.35D, 0.03D);
				level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8F, 1.4F);
				return;
			}
			// Caps one hit at 30% of max health: with 20 max health, a 15-damage hit becomes 6.
			if (hasAbility(player, "event_horizon"))
				event.setAmount(Math.min(event.getAmount(), player.getMaxHealth() * 0.30F));
			// A hit that would kill leaves exactly 1 health (5 health takes 4). Then it waits 6000
			// game ticks before it can trigger again.
			if (hasAbility(player, "last_light") && event.getAmount() >= player.getHealth()) {
				long now = level.getGameTime();
				long ready = player.getPersistentData().getLong(LAST_LIGHT_READY);
				if (now >= ready) {
					event.setAmount(Math.max(0.0F, player.getHealth() - 1.0F));
					player.getPersistentData().putLong(LAST_LIGHT_READY, now + 6000L);
					level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0D,
							player.getZ(), 48, 0.45D, 0.70D, 0.45D, 0.08D);
					level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 0.75F);
				}
			}
			// Any damage that still lands pushes the absorption recharge back by the configured
			// delay: 2.5 seconds becomes 50 ticks.
			if (event.getAmount() > 0.0F) {
				long delayTicks = Math.max(0L, (long) Math.ceil(DXDConfig.COMMON.absorptionRechargeDelaySeconds.get() * 20.0D));
				player.getPersistentData().putLong(ABSORPTION_RECHARGE_READY, level.getGameTime() + delayTicks);
			}
		}

		Entity source = event.getSource().getEntity();
		// Offensive affixes apply only to a server player hitting a monster, credited through the
		// damage source's entity.
		if (!(source instanceof ServerPlayer attacker) || !(event.getEntity() instanceof Monster target))
			return;
		float amount = event.getAmount();
		// Flat bonus first, then the percentage: 6 damage with +2 flat and +0.5 becomes (6 + 2) ×
		// 1.5 = 12. Flat is capped at 100 and the percentage at 5.
		if (event.getSource().is(DamageTypeTags.IS_PROJECTILE)) {
			amount += (float) Math.min(100.0D, handAffix(attacker, "projectile_flat"));
			amount *= (float) (1.0D + Math.min(5.0D, handAffix(attacker, "projectile_damage")));
		}

		// Crit chance is capped at 75%. A crit multiplies by 1.5 plus crit damage capped at 3, so
		// at most 4.5×.
		double criticalChance = Math.min(0.75D, handAffix(attacker, "critical_chance"));
		if (criticalChance > 0.0D && attacker.getRandom().nextDouble() < criticalChance) {
			amount *= (float) (1.5D + Math.min(3.0D, handAffix(attacker, "critical_damage")));
			level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + target.getBbHeight() * 0.6D, target.getZ(),
					18, target.getBbWidth() * 0.35D, target.getBbHeight() * 0.25D, target.getBbWidth() * 0.35D, 0.08D);
		}

		// The remaining multipliers stack by multiplication, so their order does not change the
		// final amount.
		if (hasAbility(attacker, "execution_protocol") && target.getHealth() <= target.getMaxHealth() * 0.20F)
			amount *= 1.50F;
		if (hasAbility(attacker, "redline") && attacker.getHealth() <= attacker.getMaxHealth() * 0.35F)
			amount *= 1.25F;
		if (hasAbility(attacker, "starforged_echo") && attacker.getRandom().nextDouble() < 0.12D) {
			amount *= 1.60F;
			level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + target.getBbHeight() * 0.5D,
					target.getZ(), 30, target.getBbWidth() * 0.45D, target.getBbHeight() * 0.35D,
					target.getBbWidth() * 0.45D, 0.08D);
			level.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.65F, 1.5F);
		}
		// The amount is written back once, after all scaling.
		event.setAmount(amount);

		// Healing works from the final amount: 20 damage with 10% life leech heals 2, plus 0.8
		// more from hungering_edge. Life leech is capped at 25%.
		if (hasAbility(attacker, "hungering_edge") && amount > 0.0F)
			attacker.heal(amount * 0.04F);
		double healthLeech = Math.min(0.25D, handAffix(attacker, "life_leech"));
		if (amount > 0.0F && healthLeech > 0.0D)
			attacker.heal((float) (amount * healthLeech));
		double hungerLeech = Math.min(0.20D, handAffix(attacker, "hunger_leech"));
		// Hunger leech is a chance per hit equal to amount × rate: 10 damage at 0.05 gives a 50%
		// chance to restore one food point.
		if (amount > 0.0F && hungerLeech > 0.0D && attacker.getRandom().nextDouble() < Math.min(1.0D, amount * hungerLeech))
			attacker.getFoodData().eat(1, 0.5F);
	}

	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		// Kill rewards apply only when a server player is credited for a monster's death.
		if (!(event.getEntity() instanceof Monster) || !(event.getSource().getEntity() instanceof ServerPlayer attacker))
			return;
		if (hasAbility(attacker, "blood_price"))
			attacker.heal(attacker.getMaxHealth() * 0.10F);
		if (hasAbility(attacker, "soul_furnace"))
			attacker.setAbsorptionAmount(Math.min(20.0F, attacker.getAbsorptionAmount() + 4.0F));
		// Every equipped item with world_carver repairs itself separately, 16 durability per kill,
		// never below zero damage.
		for (EquipmentSlot slot : ACTIVE_SLOTS) {
			ItemStack stack = attacker.getItemBySlot(slot);
			if ("world_carver".equals(DXDArtifactGenerator.corruptionAbility(stack)) && stack.isDamaged())
				stack.setDamageValue(Math.max(0, stack.getDamageValue() - 16));
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		// These two run every tick: the health snapshot must be current at logout, and recharge
		// adds a small amount each tick.
		restoreOrSnapshotHealth(player);
		rechargeAbsorption(player);
		// The heavier upkeep below runs every 10 ticks.
		if (player.tickCount % 10 != 0) return;
		updateSafeZoneState(player);
		// Every inventory slot, armor and offhand included, gets the generator's affix migration
		// each pass.
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
			DXDArtifactGenerator.migrateHandAffixes(player.getInventory().getItem(slot));
		if (player.getHealth() <= player.getMaxHealth() * 0.35F && hasAbility(player, "redline"))
			player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 18, 1, false, false, true));
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		CompoundTag data = player.getPersistentData();
		// The restore waits in the map rather than running now, because max health may still be
		// low just after login. The deadline is 100 ticks later.
		if (data.contains(SAVED_LOGOUT_HEALTH))
			PENDING_HEALTH_RESTORES.put(player.getUUID(),
					new PendingHealthRestore(data.getFloat(SAVED_LOGOUT_HEALTH), player.tickCount + 100));
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		// Saves health at logout and drops any pending restore, so a stale entry cannot apply on
		// the next login.
		player.getPersistentData().putFloat(SAVED_LOGOUT_HEALTH, player.getHealth());
		PENDING_HEALTH_RESTORES.remove(player.getUUID());
	}

	/**
	 * Applies a pending restore as soon as max health can hold the saved value, or at the
	 * deadline, clamped to max health. Example: saved 30 with max 20 waits until max reaches 30;
	 * if it is still 20 after 100 ticks, health becomes 20.
	 */
	private static void restoreOrSnapshotHealth(ServerPlayer player) {
		PendingHealthRestore pending = PENDING_HEALTH_RESTORES.get(player.getUUID());
		if (pending != null) {
			float maxHealth = player.getMaxHealth();
			// The 0.001 margin lets a float max health that lands just below the saved value still
			// count.
			if (maxHealth + 0.001F >= pending.health || player.tickCount >= pending.deadlineTick) {
				player.setHealth(Math.min(pending.health, maxHealth));
				PENDING_HEALTH_RESTORES.remove(player.getUUID());
				player.getPersistentData().putFloat(SAVED_LOGOUT_HEALTH, player.getHealth());
			}
			// While a restore is pending the snapshot is not overwritten, so the saved value
			// survives until it is applied.
			return;
		}

		player.getPersistentData().putFloat(SAVED_LOGOUT_HEALTH, player.getHealth());
	}

	/**
	 * Refills absorption up to the MAX_ABSORPTION attribute once the delay set by onIncomingDamage
	 * has passed. It does nothing when the config is off, the capacity is zero or absorption is
	 * full.
	 */
	private static void rechargeAbsorption(ServerPlayer player) {
		if (!DXDConfig.COMMON.absorptionRecharge.get())
			return;
		double capacity = Math.max(0.0D, player.getAttributeValue(Attributes.MAX_ABSORPTION));
		if (capacity <= 0.0D || player.getAbsorptionAmount() >= capacity)
			return;
		if (player.level().getGameTime() < player.getPersistentData().getLong(ABSORPTION_RECHARGE_READY))
			return;
		// The rate per second is split over 20 ticks: 2 per second adds 0.1 each tick.
		double perTick = DXDConfig.COMMON.absorptionRechargePerSecond.get() / 20.0D;
		if (perTick <= 0.0D)
			return;
		player.setAbsorptionAmount((float) Math.min(capacity, player.getAbsorptionAmount() + perTick));
	}

	/**
	 * Sends the difficulty readout to the client each call and tracks safe-zone entry and exit
	 * with hysteresis, so that moving back and forth over the edge does not spam messages.
	 */
	private static void updateSafeZoneState(ServerPlayer player) {
		double distance = ProDifficultyScaleProcedure.getDistanceFromSpawn(player.level(), player.getX(), player.getZ());
		double steps = DXDConfig.getDistanceSteps(distance);
		boolean hardSafeZone = steps <= 0.0D;

		DXDLootSoundNetwork.sendDifficulty(player, distance, steps, hardSafeZone, DXDConfig.COMMON.showDebugDifficulty.get());
		int previousState = player.getPersistentData().getInt(SAFE_ZONE_STATE);
		// The first call only records the state without a message. It uses the steps test, while
		// later changes use the distance thresholds below.
		if (previousState == 0) {
			player.getPersistentData().putInt(SAFE_ZONE_STATE, hardSafeZone ? 1 : 2);
			return;
		}

		double safeDistance = DXDConfig.COMMON.safeDistance.get();
		double hysteresis = DXDConfig.COMMON.safeZoneHysteresis.get();
		// With safe distance 500 and hysteresis 32, the player leaves at 532 or more and enters
		// again at 468 or less, floored at 0.
		if (previousState == 1 && distance >= safeDistance + hysteresis) {
			player.getPersistentData().putInt(SAFE_ZONE_STATE, 2);
			if (DXDConfig.COMMON.safeZoneMessages.get()) {
				// The shown factor is 1 + steps.
				double multiplier = 1.0D + steps;
				player.displayClientMessage(Component.literal("SAFE ZONE EXITED  //  DIST x DIFF " + String.format(Locale.ROOT, "%.2fx", multiplier))
						.withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
			}
		} else if (previousState == 2 && distance <= Math.max(0.0D, safeDistance - hysteresis)) {
			player.getPersistentData().putInt(SAFE_ZONE_STATE, 1);
			if (DXDConfig.COMMON.safeZoneMessages.get())
				player.displayClientMessage(Component.literal("SAFE ZONE ENTERED  //  dDXD combat effects disabled")
						.withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD), true);
		}
	}

	/**
	 * Adds lines to any item's tooltip. The currency and omen hints come first, then the generator
	 * reorders and annotates affix lines. The predictions come last and need a player.
	 */
	@SubscribeEvent
	public static void onTooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();
		OrbType orb = orbType(stack);
		if (orb != null) {
			ChatFormatting color = isEssence(orb) ? ChatFormatting.WHITE : ChatFormatting.GOLD;
			event.getToolTip().add(Component.literal(description(orb)).withStyle(color));
			if (isEssence(orb))
				event.getToolTip().add(Component.literal("Limit: one [C] Essence affix per item.").withStyle(ChatFormatting.DARK_GRAY));
			event.getToolTip().add(Component.literal("Main hand: currency | Offhand: target")
					.withStyle(ChatFormatting.DARK_GRAY));
			event.getToolTip().add(Component.literal("Right-click a Smithing Table to commit the result.")
					.withStyle(ChatFormatting.DARK_GRAY));
		}
		OmenType omen = omenType(stack);
		if (omen != null) {
			event.getToolTip().add(Component.literal(omenDescription(omen)).withStyle(ChatFormatting.GOLD));
			// The active flag comes from the omen's custom data, so the tooltip follows
			// right-click toggles.
			event.getToolTip().add(Component.literal(isActiveOmen(stack)
							? "ACTIVE — waiting for a compatible craft." : "Right-click in the air to activate.")
					.withStyle(isActiveOmen(stack) ? ChatFormatting.RED : ChatFormatting.DARK_GRAY,
							isActiveOmen(stack) ? ChatFormatting.BOLD : ChatFormatting.RESET));
		}
		if (DXDArtifactGenerator.isCorrupted(stack))
			event.getToolTip().add(Component.literal("CORRUPTED — cannot be modified again.")
					.withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
		if (DXDArtifactGenerator.isMirrored(stack))
			event.getToolTip().add(Component.literal("MIRRORED — cannot be modified or copied again.")
					.withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
		DXDArtifactGenerator.ArtifactTier tier = DXDArtifactGenerator.artifactTier(stack);
		if (tier != null && tier != DXDArtifactGenerator.ArtifactTier.UNTIERED)
			event.getToolTip().add(Component.literal("Sneak-right-click a Grindstone to salvage into one "
							+ tier.marker() + " Shard.").withStyle(ChatFormatting.DARK_GRAY));
		DXDArtifactGenerator.orderAffixTooltipLines(stack, event.getToolTip());
		DXDArtifactGenerator.applyAffixRangesInline(stack, event.getToolTip());
		Player player = event.getEntity();
		// The tooltip event can have no player, and the previews need that player's hands and
		// inventory.
		if (player == null)
			return;
		DXDArtifactGenerator.ChaosBias bias = whittlingPreviewBias(player, stack);
		if (bias != null)
			DXDArtifactGenerator.highlightWhittlingTarget(stack, event.getToolTip(), bias);
		List<Component> prediction = hinekoraPrediction(player, stack);
		if (prediction != null)
			event.getToolTip().addAll(prediction);
	}

	/**
	 * True when any of the six active slots holds an item whose corruption ability equals id.
	 */
	private static boolean hasAbility(ServerPlayer player, String id) {
		for (EquipmentSlot slot : ACTIVE_SLOTS)
			if (id.equals(DXDArtifactGenerator.corruptionAbility(player.getItemBySlot(slot))))
				return true;
		return false;
	}

	/**
	 * Main-hand and offhand amounts are added together, so the same affix on both hands stacks
	 * before any cap.
	 */
	private static double handAffix(ServerPlayer player, String effectId) {
		return DXDArtifactGenerator.customAffixAmount(player.getMainHandItem(), effectId)
				+ DXDArtifactGenerator.customAffixAmount(player.getOffhandItem(), effectId);
	}

	/**
	 * Uses the bow and crossbow enchantable tags, so any item in those tags counts.
	 */
	private static boolean isBowOrCrossbow(ItemStack stack) {
		return stack != null && !stack.isEmpty()
				&& (stack.is(ItemTags.BOW_ENCHANTABLE) || stack.is(ItemTags.CROSSBOW_ENCHANTABLE));
	}

	/**
	 * Items from the dxd namespace or any artifact count as protected.
	 */
	private static boolean isProtectedLoot(ItemStack stack) {
		return BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals("dxd")
				|| DXDArtifactGenerator.isArtifact(stack);
	}

	/**
	 * Colours a dropped item's glow by joining it to a scoreboard team per tier, since a glowing
	 * entity's outline uses its team colour. Tier orbs are treated like artifacts of that tier.
	 */
	private static void applyTierGlow(ItemEntity itemEntity, ServerLevel level) {
		ItemStack stack = itemEntity.getItem();
		DXDArtifactGenerator.ArtifactTier tier = DXDArtifactGenerator.artifactTier(stack);
		// A stack that is neither an artifact nor a currency gives a null orbType, which case null
		// maps to no tier.
		if (tier == null)
			tier = switch (orbType(stack)) {
				case LEGENDARY -> DXDArtifactGenerator.ArtifactTier.LEGENDARY;
				case DEMONIC -> DXDArtifactGenerator.ArtifactTier.DEMONIC;
				case COSMIC -> DXDArtifactGenerator.ArtifactTier.COSMIC;
				case null, default -> null;
			};
		if (tier == null || tier == DXDArtifactGenerator.ArtifactTier.UNTIERED)
			return;

		String teamName;
		ChatFormatting color;
		switch (tier) {
			case LEGENDARY -> { teamName = "dxd_glow_lg"; color = ChatFormatting.GOLD; }
			case DEMONIC -> { teamName = "dxd_glow_dc"; color = ChatFormatting.RED; }
			case COSMIC -> { teamName = "dxd_glow_cs"; color = ChatFormatting.LIGHT_PURPLE; }
			default -> { return; }
		}
		Scoreboard scoreboard = level.getScoreboard();
		PlayerTeam team = scoreboard.getPlayerTeam(teamName);
		// Teams are created on first use and their colour is reset if it has changed, so they need
		// no setup in advance.
		if (team == null)
			team = scoreboard.addPlayerTeam(teamName);
		if (team.getColor() != color)
			team.setColor(color);
		// The item entity joins by its scoreboard name; onEntityLeave removes it again.
		scoreboard.addPlayerToTeam(itemEntity.getScoreboardName(), team);
		itemEntity.setGlowingTag(true);
	}

	/**
	 * Prefers the weapon recorded on the arrow, then a bow or crossbow in either hand. It returns
	 * EMPTY when none matches.
	 */
	private static ItemStack projectileWeapon(AbstractArrow arrow, ServerPlayer player) {
		ItemStack recorded = arrow.getWeaponItem();
		if (isBowOrCrossbow(recorded))
			return recorded;
		if (isBowOrCrossbow(player.getMainHandItem()))
			return player.getMainHandItem();
		if (isBowOrCrossbow(player.getOffhandItem()))
			return player.getOffhandItem();
		return ItemStack.EMPTY;
	}

	/**
	 * Turns a chance that may exceed 1 into a count: 2.3 gives 2, plus 30% odds of 3. Input is
	 * clamped to [0, 16].
	 */
	private static int rollOverflowChance(double chance, RandomSource random) {
		double bounded = Math.min(16.0D, Math.max(0.0D, chance));
		int result = (int) Math.floor(bounded);
		if (random.nextDouble() < bounded - result)
			result++;
		return result;
	}

	/**
	 * Writes the new level into the arrow's own save data and reads it back, so the arrow loads it
	 * as its pierce level. The value is capped at 127 to fit the byte.
	 */
	private static void addPierceLevels(AbstractArrow arrow, int levels) {
		int updated = Math.min(127, Math.max(0, arrow.getPierceLevel()) + levels);
		CompoundTag arrowData = new CompoundTag();
		arrow.addAdditionalSaveData(arrowData);
		arrowData.putByte("PierceLevel", (byte) updated);
		arrow.readAdditionalSaveData(arrowData);
	}

	private static boolean isExaltedOrb(OrbType orb) {
		return orb == OrbType.EXALTED || orb == OrbType.GREATER_EXALTED || orb == OrbType.PERFECT_EXALTED;
	}

	private static boolean isChaosOrb(OrbType orb) {
		return orb == OrbType.CHAOS || orb == OrbType.GREATER_CHAOS || orb == OrbType.PERFECT_CHAOS;
	}

	/**
	 * Greater orbs require the LEGENDARY floor and perfect orbs DEMONIC. Every other currency uses
	 * ANY.
	 */
	private static DXDArtifactGenerator.CraftingFloor craftingFloor(OrbType orb) {
		return switch (orb) {
			case GREATER_EXALTED, GREATER_CHAOS -> DXDArtifactGenerator.CraftingFloor.LEGENDARY;
			case PERFECT_EXALTED, PERFECT_CHAOS -> DXDArtifactGenerator.CraftingFloor.DEMONIC;
			default -> DXDArtifactGenerator.CraftingFloor.ANY;
		};
	}

	/**
	 * The chaos bias plus the erasure omens that chose it, consumed only when the reroll succeeds.
	 */
	private record ChaosDirective(DXDArtifactGenerator.ChaosBias bias, EnumSet<OmenType> usedSideOmens) {
	}

	private static ChaosDirective chaosDirective(OmenState omens, ItemStack target) {
		boolean dextral = omens.has(OmenType.DEXTRAL_ERASURE);
		boolean sinistral = omens.has(OmenType.SINISTRAL_ERASURE);
		EnumSet<OmenType> used = EnumSet.noneOf(OmenType.class);
		// Both erasure omens cancel out to an unbiased reroll, and both are spent.
		if (dextral && sinistral) {
			used.add(OmenType.DEXTRAL_ERASURE);
			used.add(OmenType.SINISTRAL_ERASURE);
			return new ChaosDirective(DXDArtifactGenerator.ChaosBias.ANY, used);
		}
		// Dextral wins over Sinistral, but only when the target has a suffix it can reroll.
		if (dextral && DXDArtifactGenerator.hasChaosChoice(target, DXDArtifactGenerator.ChaosBias.SUFFIX)) {
			used.add(OmenType.DEXTRAL_ERASURE);
			return new ChaosDirective(DXDArtifactGenerator.ChaosBias.SUFFIX, used);
		}
		if (sinistral && DXDArtifactGenerator.hasChaosChoice(target, DXDArtifactGenerator.ChaosBias.PREFIX)) {
			used.add(OmenType.SINISTRAL_ERASURE);
			return new ChaosDirective(DXDArtifactGenerator.ChaosBias.PREFIX, used);
		}
		// Degenerate requests keep the matching omen for the next compatible target.
		return new ChaosDirective(DXDArtifactGenerator.ChaosBias.ANY, used);
	}

	/**
	 * The active omen stacks of a player, at most one per kind, keyed by kind. stack returns null
	 * for a kind that is not active.
	 */
	private record OmenState(EnumMap<OmenType, ItemStack> stacks) {
		private boolean has(OmenType type) {
			return stacks.containsKey(type);
		}

		private ItemStack stack(OmenType type) {
			return stacks.get(type);
		}

		private long seed(OmenType type) {
			return omenSeed(stack(type));
		}
	}

	/**
	 * Scans the whole inventory in slot order. putIfAbsent keeps the first active stack of each
	 * kind.
	 */
	private static OmenState activeOmens(Player player) {
		EnumMap<OmenType, ItemStack> active = new EnumMap<>(OmenType.class);
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			ItemStack stack = player.getInventory().getItem(slot);
			OmenType type = omenType(stack);
			if (type != null && isActiveOmen(stack))
				active.putIfAbsent(type, stack);
		}
		return new OmenState(active);
	}

	/**
	 * A kind that is not in the snapshot gives a null stack, which consumeOmen ignores.
	 */
	private static void consumeOmens(ServerPlayer player, OmenState omens, Set<OmenType> used) {
		for (OmenType type : used)
			consumeOmen(player, omens.stack(type));
	}

	/**
	 * Deactivates before shrinking, so in creative, where the stack is kept, the omen still turns
	 * off.
	 */
	private static void consumeOmen(ServerPlayer player, ItemStack stack) {
		if (stack == null || stack.isEmpty())
			return;
		setOmenActive(stack, false, 0L);
		if (!player.getAbilities().instabuild)
			stack.shrink(1);
	}

	/**
	 * True only for an omen item whose custom data has the active flag.
	 */
	public static boolean isActiveOmen(ItemStack stack) {
		if (omenType(stack) == null)
			return false;
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		return data != null && data.copyTag().getBoolean(OMEN_ACTIVE);
	}

	/**
	 * A missing custom-data component or seed reads as 0.
	 */
	private static long omenSeed(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		return data == null ? 0L : data.copyTag().getLong(OMEN_SEED);
	}

	/**
	 * Turning on sets the flag, plus the seed when it is non-zero; turning off removes both. The
	 * glint override marks active omens visually, and an empty stack is left untouched.
	 */
	private static void setOmenActive(ItemStack stack, boolean active, long seed) {
		if (stack.isEmpty())
			return;
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
			if (active) {
				tag.putBoolean(OMEN_ACTIVE, true);
				if (seed != 0L)
					tag.putLong(OMEN_SEED, seed);
			} else {
				tag.remove(OMEN_ACTIVE);
				tag.remove(OMEN_SEED);
			}
		});
		if (active)
			stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
		else
			stack.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
	}

	/**
	 * Essences build their text from the kind's display name. Everything else uses fixed text.
	 */
	private static String description(OrbType orb) {
		if (isEssence(orb)) {
			String theme = essenceKind(orb).displayName();
			return isGreaterEssence(orb)
					? "Adds one stronger [C] " + theme + " affix. Requires LG+."
					: "Adds one [C] " + theme + " affix to a UT+ item.";
		}
		return switch (orb) {
			case EXALTED -> "Adds one weighted affix in an open slot. Maximum: three prefixes and three suffixes.";
			case CHAOS -> "Rerolls one affix family and its tier within the item's current ceiling.";
			case DIVINE -> "Rerolls the numeric values of every DIST x DIFF affix.";
			case VAAL -> "Corrupts unpredictably, then permanently locks the item.";
			case ANNULMENT -> "Removes one random affix while preserving the item's available slots.";
			case FRACTURING -> "Permanently fractures one random affix on an item with at least four.";
			case MIRROR -> "Creates an immutable mirrored copy while preserving the original.";
			case LEGENDARY -> "Raises a UT item's affix ceiling to LG without changing existing affixes.";
			case DEMONIC -> "Raises an LG item's affix ceiling to DC without changing existing affixes.";
			case COSMIC -> "Raises a DC item's affix ceiling to CS without changing existing affixes.";
			case GREATER_EXALTED -> "Adds one affix with a minimum roll tier of [LG]. Requires an LG+ item.";
			case GREATER_CHAOS -> "Rerolls one affix with a minimum new tier of [LG]. Requires an LG+ item.";
			case PERFECT_EXALTED -> "Adds one affix with a minimum roll tier of [DC]. Requires a DC+ item.";
			case PERFECT_CHAOS -> "Rerolls one affix with a minimum new tier of [DC]. Requires a DC+ item.";
			// onTooltip calls this only with types orbType can return, which never includes the
			// DROP_ constants, and essences return above, so this default is not reached from
			// there.
			default -> throw new IllegalStateException("Essence description handled above");
		};
	}

	/**
	 * Has no default, so a new OmenType constant must be given text here before the code compiles.
	 */
	private static String omenDescription(OmenType omen) {
		return switch (omen) {
			case WHITTLING -> "The next Chaos Orb targets the lowest-tier, most commonly weighted eligible affix.";
			case DEXTRAL_ERASURE -> "The next Chaos Orb targets a suffix. Cancels with Sinistral Erasure.";
			case SINISTRAL_ERASURE -> "The next Chaos Orb targets a prefix. Cancels with Dextral Erasure.";
			case HOMOGENIZING_EXALTATION -> "The next Exalted Orb adds an affix sharing a type with an existing affix.";
			case HINEKORAS_LOCK -> "Reveals the exact result of the next successful currency craft.";
			case CORRUPTION -> "The next Vaal Orb is guaranteed to produce a visible corruption outcome.";
			case GREATER_EXALTATION -> "The next Exalted Orb applies twice when two compatible slots remain.";
		};
	}

	private static boolean isEssence(OrbType orb) {
		return switch (orb) {
			case ESSENCE_LUCK, ESSENCE_GOLDEN_LUCK, ESSENCE_HEALTH, ESSENCE_VIGOR,
					ESSENCE_DAMAGE, ESSENCE_DESTRUCTION, ESSENCE_ARMOR, ESSENCE_TITANS,
					ESSENCE_ABSORPTION, ESSENCE_IMMERSION, ESSENCE_SPEED, ESSENCE_HASTE -> true;
			default -> false;
		};
	}

	/**
	 * The greater essence of each pair; essenceKind maps both members of a pair to the same kind.
	 */
	private static boolean isGreaterEssence(OrbType orb) {
		return switch (orb) {
			case ESSENCE_GOLDEN_LUCK, ESSENCE_VIGOR, ESSENCE_DESTRUCTION, ESSENCE_TITANS,
					ESSENCE_IMMERSION, ESSENCE_HASTE -> true;
			default -> false;
		};
	}

	private static DXDArtifactGenerator.EssenceKind essenceKind(OrbType orb) {
		return switch (orb) {
			case ESSENCE_LUCK, ESSENCE_GOLDEN_LUCK -> DXDArtifactGenerator.EssenceKind.LUCK;
			case ESSENCE_HEALTH, ESSENCE_VIGOR -> DXDArtifactGenerator.EssenceKind.HEALTH;
			case ESSENCE_DAMAGE, ESSENCE_DESTRUCTION -> DXDArtifactGenerator.EssenceKind.DAMAGE;
			case ESSENCE_ARMOR, ESSENCE_TITANS -> DXDArtifactGenerator.EssenceKind.ARMOR;
			case ESSENCE_ABSORPTION, ESSENCE_IMMERSION -> DXDArtifactGenerator.EssenceKind.ABSORPTION;
			case ESSENCE_SPEED, ESSENCE_HASTE -> DXDArtifactGenerator.EssenceKind.SPEED;
			default -> throw new IllegalArgumentException("Not an Essence: " + orb);
		};
	}

	/**
	 * Broadcasts a Mirror drop to every player on the server, naming the beneficiary when there is
	 * one, the killed mob and the drop location.
	 */
	private static void announceMirror(ServerLevel level, ServerPlayer beneficiary, Entity source, ItemEntity drop) {
		Component message = Component.literal("[DIST x DIFF] ").withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD)
				.append(Component.literal("A MIRROR OF KALANDRA HAS DROPPED")
						.withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
				.append(Component.literal(beneficiary == null ? " from " : " for " + beneficiary.getName().getString() + " from ")
						.withStyle(ChatFormatting.GRAY))
				.append(source.getDisplayName().copy().withStyle(ChatFormatting.RED))
				.append(dropLocation(level, drop));
		level.getServer().getPlayerList().broadcastSystemMessage(message, false);
	}

	/**
	 * Block coordinates plus the dimension id, added to drop announcements.
	 */
	private static Component dropLocation(ServerLevel level, Entity drop) {
		BlockPos pos = drop.blockPosition();
		return Component.literal(" at [" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
				+ "] in " + level.dimension().location()).withStyle(ChatFormatting.DARK_AQUA);
	}

	/**
	 * Finds who gets drop credit, in order: a player killer, the player owner of a tamed killer,
	 * the mob's kill credit, then the nearest player at any distance (-1 removes the range limit).
	 * It returns null when none is found.
	 */
	private static ServerPlayer resolvePlayer(LivingDropsEvent event, Monster mob) {
		Entity source = event.getSource().getEntity();
		if (source instanceof ServerPlayer player)
			return player;
		if (source instanceof OwnableEntity ownable && ownable.getOwner() instanceof ServerPlayer owner)
			return owner;
		if (mob.getKillCredit() instanceof ServerPlayer player)
			return player;
		Player nearest = mob.level().getNearestPlayer(mob, -1.0D);
		return nearest instanceof ServerPlayer player ? player : null;
	}

	/**
	 * Maps omen items to their kind and returns null for everything else, including empty stacks.
	 */
	private static OmenType omenType(ItemStack stack) {
		if (stack.isEmpty())
			return null;
		Item item = stack.getItem();
		if (item == DxdModItems.OMEN_OF_WHITTLING.get())
			return OmenType.WHITTLING;
		if (item == DxdModItems.OMEN_OF_DEXTRAL_ERASURE.get())
			return OmenType.DEXTRAL_ERASURE;
		if (item == DxdModItems.OMEN_OF_SINISTRAL_ERASURE.get())
			return OmenType.SINISTRAL_ERASURE;
		if (item == DxdModItems.OMEN_OF_HOMOGENIZING_EXALTATION.get())
			return OmenType.HOMOGENIZING_EXALTATION;
		if (item == DxdModItems.HINEKORAS_LOCK.get())
			return OmenType.HINEKORAS_LOCK;
		if (item == DxdModItems.OMEN_OF_CORRUPTION.get())
			return OmenType.CORRUPTION;
		if (item == DxdModItems.OMEN_OF_GREATER_EXALTATION.get())
			return OmenType.GREATER_EXALTATION;
		return null;
	}

	/**
	 * Maps currency and essence items to OrbType. Omen items return null here and go through
	 * omenType.
	 */
	private static OrbType orbType(ItemStack stack) {
		if (stack.isEmpty())
			return null;

		Item item = stack.getItem();
		if (item == DxdModItems.EXALTED_ORB.get())
			return OrbType.EXALTED;
		if (item == DxdModItems.CHAOS_ORB.get())
			return OrbType.CHAOS;
		if (item == DxdModItems.DIVINE_ORB.get())
			return OrbType.DIVINE;
		if (item == DxdModItems.VAAL_ORB.get())
			return OrbType.VAAL;
		if (item == DxdModItems.ANNULMENT_ORB.get())
			return OrbType.ANNULMENT;
		if (item == DxdModItems.FRACTURING_ORB.get())
			return OrbType.FRACTURING;
		if (item == DxdModItems.MIRROR_OF_KALANDRA.get())
			return OrbType.MIRROR;
		if (item == DxdModItems.LEGENDARY_ORB.get())
			return OrbType.LEGENDARY;
		if (item == DxdModItems.DEMONIC_ORB.get())
			return OrbType.DEMONIC;
		if (item == DxdModItems.COSMIC_ORB.get())
			return OrbType.COSMIC;
		if (item == DxdModItems.GREATER_EXALTED_ORB.get())
			return OrbType.GREATER_EXALTED;
		if (item == DxdModItems.GREATER_CHAOS_ORB.get())
			return OrbType.GREATER_CHAOS;
		if (item == DxdModItems.PERFECT_EXALTED_ORB.get())
			return OrbType.PERFECT_EXALTED;
		if (item == DxdModItems.PERFECT_CHAOS_ORB.get())
			return OrbType.PERFECT_CHAOS;
		if (item == DxdModItems.ESSENCE_OF_LUCK.get())
			return OrbType.ESSENCE_LUCK;
		if (item == DxdModItems.ESSENCE_OF_GOLDEN_LUCK.get())
			return OrbType.ESSENCE_GOLDEN_LUCK;
		if (item == DxdModItems.ESSENCE_OF_HEALTH.get())
			return OrbType.ESSENCE_HEALTH;
		if (item == DxdModItems.ESSENCE_OF_VIGOR.get())
			return OrbType.ESSENCE_VIGOR;
		if (item == DxdModItems.ESSENCE_OF_DAMAGE.get())
			return OrbType.ESSENCE_DAMAGE;
		if (item == DxdModItems.ESSENCE_OF_DESTRUCTION.get())
			return OrbType.ESSENCE_DESTRUCTION;
		if (item == DxdModItems.ESSENCE_OF_ARMOR.get())
			return OrbType.ESSENCE_ARMOR;
		if (item == DxdModItems.ESSENCE_OF_TITANS.get())
			return OrbType.ESSENCE_TITANS;
		if (item == DxdModItems.ESSENCE_OF_ABSORPTION.get())
			return OrbType.ESSENCE_ABSORPTION;
		if (item == DxdModItems.ESSENCE_OF_IMMERSION.get())
			return OrbType.ESSENCE_IMMERSION;
		if (item == DxdModItems.ESSENCE_OF_SPEED.get())
			return OrbType.ESSENCE_SPEED;
		if (item == DxdModItems.ESSENCE_OF_HASTE.get())
			return OrbType.ESSENCE_HASTE;
		return null;
	}

	/**
	 * Maps every OrbType to its item. There is no default, so a new constant fails to compile
	 * until it is mapped.
	 */
	private static Item item(OrbType orb) {
		return switch (orb) {
			case EXALTED -> DxdModItems.EXALTED_ORB.get();
			case CHAOS -> DxdModItems.CHAOS_ORB.get();
			case DIVINE -> DxdModItems.DIVINE_ORB.get();
			case VAAL -> DxdModItems.VAAL_ORB.get();
			case ANNULMENT -> DxdModItems.ANNULMENT_ORB.get();
			case FRACTURING -> DxdModItems.FRACTURING_ORB.get();
			case MIRROR -> DxdModItems.MIRROR_OF_KALANDRA.get();
			case LEGENDARY -> DxdModItems.LEGENDARY_ORB.get();
			case DEMONIC -> DxdModItems.DEMONIC_ORB.get();
			case COSMIC -> DxdModItems.COSMIC_ORB.get();
			case GREATER_EXALTED -> DxdModItems.GREATER_EXALTED_ORB.get();
			case GREATER_CHAOS -> DxdModItems.GREATER_CHAOS_ORB.get();
			case PERFECT_EXALTED -> DxdModItems.PERFECT_EXALTED_ORB.get();
			case PERFECT_CHAOS -> DxdModItems.PERFECT_CHAOS_ORB.get();
			case DROP_OMEN_WHITTLING -> DxdModItems.OMEN_OF_WHITTLING.get();
			case DROP_OMEN_DEXTRAL_ERASURE -> DxdModItems.OMEN_OF_DEXTRAL_ERASURE.get();
			case DROP_OMEN_SINISTRAL_ERASURE -> DxdModItems.OMEN_OF_SINISTRAL_ERASURE.get();
			case DROP_OMEN_HOMOGENIZING_EXALTATION -> DxdModItems.OMEN_OF_HOMOGENIZING_EXALTATION.get();
			case DROP_HINEKORAS_LOCK -> DxdModItems.HINEKORAS_LOCK.get();
			case DROP_OMEN_CORRUPTION -> DxdModItems.OMEN_OF_CORRUPTION.get();
			case DROP_OMEN_GREATER_EXALTATION -> DxdModItems.OMEN_OF_GREATER_EXALTATION.get();
			case ESSENCE_LUCK -> DxdModItems.ESSENCE_OF_LUCK.get();
			case ESSENCE_GOLDEN_LUCK -> DxdModItems.ESSENCE_OF_GOLDEN_LUCK.get();
			case ESSENCE_HEALTH -> DxdModItems.ESSENCE_OF_HEALTH.get();
			case ESSENCE_VIGOR -> DxdModItems.ESSENCE_OF_VIGOR.get();
			case ESSENCE_DAMAGE -> DxdModItems.ESSENCE_OF_DAMAGE.get();
			case ESSENCE_DESTRUCTION -> DxdModItems.ESSENCE_OF_DESTRUCTION.get();
			case ESSENCE_ARMOR -> DxdModItems.ESSENCE_OF_ARMOR.get();
			case ESSENCE_TITANS -> DxdModItems.ESSENCE_OF_TITANS.get();
			case ESSENCE_ABSORPTION -> DxdModItems.ESSENCE_OF_ABSORPTION.get();
			case ESSENCE_IMMERSION -> DxdModItems.ESSENCE_OF_IMMERSION.get();
			case ESSENCE_SPEED -> DxdModItems.ESSENCE_OF_SPEED.get();
			case ESSENCE_HASTE -> DxdModItems.ESSENCE_OF_HASTE.get();
		};
	}

	/**
	 * Tier index for drop popups: 0 legendary, 1 demonic, 2 cosmic. It is -1 for everything else,
	 * which sends no popup.
	 */
	private static int popupTier(OrbType orb) {
		return switch (orb) {
			case LEGENDARY -> 0;
			case DEMONIC -> 1;
			case COSMIC -> 2;
			default -> -1;
		};
	}

	/**
	 * Saved health to restore and the player tick count after which it is applied anyway.
	 */
	private record PendingHealthRestore(float health, int deadlineTick) {
	}
}
