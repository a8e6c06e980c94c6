/*
 * Turns ordinary hostile mobs into named minibosses with boosted attributes, then drives their
 * fights and rewards through three event handlers. The public tryPromote rolls a chance from
 * distance steps and, on success, writes a flag, a loot seed and the step count into the mob's
 * persistent data. The damage, tick and drop handlers read that data rather than any in-memory
 * state, so a boss keeps its status across saves. Combat logic records contributing players,
 * cancels fall damage, shrinks and regrows the boss when it is stuck in a wall, hunts players,
 * lunges, breaks blocks and enrages at half health. On death each participant gets a seeded loot
 * roll that can also yield an artifact tier. Attribute boosts are flat modifiers, sized so that
 * each attribute lands on a computed target value.
 */
package com.drarivio.dxd.difficulty;

import com.drarivio.dxd.DxdMod;
import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.procedures.ProDifficultyMobDuplicateProcedure;
import com.drarivio.dxd.procedures.ProDifficultyScaleProcedure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "dxd")
public final class DXDMinibossManager {
   /**
    * Persistent-data key read by isMiniboss. Every handler in this class does nothing unless this
    * key is true.
    */
   public static final String BOSS_FLAG = "dxdMiniboss";
   /**
    * Promotion skips any mob that carries this key set to true.
    */
   public static final String MINION_FLAG = "dxdMinibossMinion";
   /**
    * This key is set before loot is rolled, so a boss produces its rewards at most once even if
    * the drop event reaches it again.
    */
   private static final String LOOTED_FLAG = "dxdMinibossLooted";
   /**
    * Marks the one-time half-health enrage, so the stronger effects and the growl fire only once
    * per boss.
    */
   private static final String ENRAGED_FLAG = "dxdMinibossEnraged";
   /**
    * Key for a list of compounds, each holding a player UUID under CONTRIBUTOR_UUID and the
    * highest looting level seen for that player under CONTRIBUTOR_LOOTING. Each player has at most
    * one entry.
    */
   private static final String CONTRIBUTORS = "dxdMinibossContributors";
   /**
    * Present only while the boss scale modifier is removed. The two keys below hold what is needed
    * to put it back.
    */
   private static final String SCALE_REDUCED_FLAG = "dxdMinibossScaleReduced";
   private static final String SCALE_MODIFIER_AMOUNT = "dxdMinibossScaleModifierAmount";
   private static final String SCALE_TARGET_VALUE = "dxdMinibossScaleTargetValue";
   private static final String CONTRIBUTOR_UUID = "Player";
   private static final String CONTRIBUTOR_LOOTING = "Looting";
   /**
    * Written once at promotion. The loot code below draws its rarity roll from the seeded random
    * instead.
    */
   private static final String RARITY_ROLL = "dxdMinibossRarityRoll";
   /**
    * Base seed for all loot randomness. It is combined with each player's UUID and roll index, so
    * a given boss and player always get the same outcome.
    */
   private static final String LOOT_SEED = "dxdMinibossLootSeed";
   /**
    * Steps recorded at promotion. Loot scales by these steps, not by the spot where the boss dies.
    */
   private static final String DIFFICULTY_STEPS = "dxdMinibossDifficultySteps";
   /**
    * The boss position at the previous once-per-second hunt check, used to measure how far it has
    * moved since then.
    */
   private static final String LAST_HUNT_X = "dxdMinibossLastHuntX";
   private static final String LAST_HUNT_Z = "dxdMinibossLastHuntZ";
   /**
    * Stuck counter kept between 0 and 200. It rises or falls by 20 on each hunt check.
    */
   private static final String STUCK_TICKS = "dxdMinibossStuckTicks";
   /**
    * Game-time deadlines for the next lunge and the next block break. A missing key reads as 0, so
    * the first attempt is allowed at once.
    */
   private static final String NEXT_LUNGE_TICK = "dxdMinibossNextLungeTick";
   private static final String NEXT_BREAK_TICK = "dxdMinibossNextBreakTick";
   /**
    * Base "1 in N" odds for each artifact tier at a combined multiplier of 1. The loot multiplier
    * divides these odds, so higher multipliers improve them.
    */
   private static final double LEGENDARY_ARTIFACT_DENOMINATOR = 80.0;
   private static final double DEMONIC_ARTIFACT_DENOMINATOR = 600.0;
   private static final double COSMIC_ARTIFACT_DENOMINATOR = 1350.0;
   /**
    * One naming style pairs one of these names with one of BOSS_TITLES, giving 20 × 20
    * combinations.
    */
   private static final String[] PROPER_NAMES = new String[]{
      "Vharos",
      "Malachar",
      "Zereth",
      "Kharvox",
      "Sythra",
      "Oroth",
      "Velkryn",
      "Nerezza",
      "Tharos",
      "Xaldrin",
      "Mordrake",
      "Azrath",
      "Kaelgor",
      "Veyra",
      "Draevos",
      "Sarnak",
      "Rhaziel",
      "Korvath",
      "Nyxara",
      "Zoruun"
   };
   private static final String[] BOSS_TITLES = new String[]{
      "the Ashen Maw",
      "Breaker of Oaths",
      "the Red Hunger",
      "Born of the Black Star",
      "the Hollow King",
      "Keeper of the Last Door",
      "the Unburied",
      "World-Scar",
      "the Carrion Saint",
      "of the Endless Hunt",
      "the Grave-Treader",
      "Eater of Dawn",
      "the Thousand-Cursed",
      "Voice of the Deep",
      "the Godless Fang",
      "of Shattered Heavens",
      "the Bone Oracle",
      "Warden of Nothing",
      "the Final Blasphemy",
      "Herald of Ruin"
   };
   /**
    * The other naming style wraps the mob type's own name between one of these prefixes and one of
    * TYPE_SUFFIXES.
    */
   private static final String[] TYPE_PREFIXES = new String[]{
      "Blood-Crowned",
      "Graveborn",
      "Starved",
      "Oath-Broken",
      "God-Touched",
      "Black-Iron",
      "Soul-Flayed",
      "Ashen",
      "Void-Marked",
      "Carrion",
      "Doom-Sworn",
      "World-Bleeding",
      "Thrice-Damned",
      "Red-Handed",
      "Moon-Cursed",
      "Deathless"
   };
   private static final String[] TYPE_SUFFIXES = new String[]{
      "of the Last Hunt",
      "of Dying Suns",
      "of the Hollow Throne",
      "of Endless Teeth",
      "of the Black Pyre",
      "of Ruined Kings",
      "of the Unmade World",
      "of the Crimson Deep",
      "of Broken Oaths",
      "of Heaven's Wound",
      "of the Final Door",
      "of the Starless Night",
      "of Ten Thousand Graves",
      "of the Screaming Void",
      "of the Red Feast",
      "of Unending Malice"
   };
   /**
    * Fixed modifier ids. addOrReplacePermanentModifier uses the id as its key, so applying a boost
    * again replaces the previous modifier instead of stacking a second one.
    */
   private static final ResourceLocation HEALTH_ID = id("miniboss_health");
   private static final ResourceLocation DAMAGE_ID = id("miniboss_damage");
   private static final ResourceLocation ARMOR_ID = id("miniboss_armor");
   private static final ResourceLocation TOUGHNESS_ID = id("miniboss_toughness");
   private static final ResourceLocation SPEED_ID = id("miniboss_speed");
   private static final ResourceLocation FOLLOW_ID = id("miniboss_follow_range");
   private static final ResourceLocation KNOCKBACK_ID = id("miniboss_knockback_resistance");
   private static final ResourceLocation SCALE_ID = id("miniboss_scale");

   /**
    * Static utility holder. The private constructor means no instances are made.
    */
   private DXDMinibossManager() {
   }

   /**
    * getBoolean yields false when the key is absent, so an unmarked entity is not a boss.
    */
   public static boolean isMiniboss(Entity entity) {
      return entity.getPersistentData().getBoolean(BOSS_FLAG);
   }

   /**
    * Promotes only when steps are positive, the feature is enabled in config, the mob is not an
    * excluded boss type, and it is not a duplicate, minion or existing miniboss. Each check reads
    * persistent data, which makes repeated calls on the same mob harmless.
    */
   public static void tryPromote(Monster mob, ServerLevel level, double steps, RandomSource random) {
      if (steps > 0.0
         && DXDConfig.COMMON.minibosses.get()
         && !isExcluded(mob)
         && !mob.getPersistentData().getBoolean(ProDifficultyMobDuplicateProcedure.DUPLICATE_FLAG)
         && !mob.getPersistentData().getBoolean(MINION_FLAG)
         && !isMiniboss(mob)) {
         double baseChance = DXDConfig.COMMON.baseMinibossChance.get();
         double maxChance = Math.max(baseChance, DXDConfig.COMMON.maxMinibossChance.get());
         // The chance grows by 0.0025 per step and is capped. With base 0.02 and max 0.1, steps 20
         // gives 0.02 + 0.05 = 0.07, while steps 40 gives 0.12, capped to 0.1. maxChance is
         // floored at baseChance, so a misconfigured max never drops below the base.
         double chance = Math.min(maxChance, baseChance + Math.max(0.0, steps) * 0.0025);
         if (random.nextDouble() < chance) {
            mob.getPersistentData().putBoolean(BOSS_FLAG, true);
            mob.getPersistentData().putDouble(RARITY_ROLL, random.nextDouble());
            mob.getPersistentData().putLong(LOOT_SEED, random.nextLong());
            mob.getPersistentData().putDouble(DIFFICULTY_STEPS, Math.max(0.0, steps));
            // Keeps the promoted mob from despawning, so an unkilled boss stays in the world.
            mob.setPersistenceRequired();
            mob.setCustomName(createBossName(mob, random));
            mob.setCustomNameVisible(true);
            // Only ground navigation exposes the door flags. Other navigation types skip this and
            // rely on block breaking instead.
            if (mob.getNavigation() instanceof GroundPathNavigation navigation) {
               navigation.setCanPassDoors(true);
               navigation.setCanOpenDoors(true);
            }

            // Stats are applied before effects. applyBossStats also refills health to the raised
            // maximum.
            applyBossStats(mob, steps);
            applyBossEffects(mob, random);
            level.playSound(null, mob.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.35F, 1.35F);
         }
      }
   }

   /**
    * These vanilla bosses are never promoted.
    */
   private static boolean isExcluded(Monster mob) {
      return mob instanceof WitherBoss || mob instanceof Warden || mob instanceof ElderGuardian;
   }

   /**
    * Every boost goes through setValue as a flat ADD_VALUE modifier, and each result is capped. An
    * attribute the mob lacks is skipped.
    */
   private static void applyBossStats(Monster mob, double steps) {
      AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
      if (health != null) {
         // The distance bonus grows 3% per step and is capped at +50% from 16.7 steps on. Example:
         // base health 20, health multiplier 3, steps 10 gives a bonus of 1.3 and a target of 20 ×
         // 3 × 1.3 = 78. The result is clamped to between 1 and Float.MAX_VALUE.
         double distanceBonus = 1.0 + Math.min(0.5, Math.max(0.0, steps) * 0.03);
         double target = Math.max(
            1.0, Math.min(Float.MAX_VALUE, health.getValue() * DXDConfig.COMMON.minibossHealthMultiplier.get() * distanceBonus)
         );
         setValue(health, HEALTH_ID, target);
         // Current health is set to the new maximum, so the boss starts at full boosted health.
         mob.setHealth((float)health.getValue());
      }

      boostMultiplicatively(mob, Attributes.ATTACK_DAMAGE, DAMAGE_ID, DXDConfig.COMMON.minibossDamageMultiplier.get(), 2048.0);
      // At steps 10, armor gains 3 + 4 = 7. The bonus reaches its largest value of 12 from 22.5
      // steps on, and total armor never exceeds 30.
      boostAdditively(mob, Attributes.ARMOR, ARMOR_ID, 3.0 + Math.min(9.0, steps * 0.4), 30.0);
      // Toughness gains 2 plus 0.25 per step, up to a bonus of 8 at 24 steps, and the total is
      // capped at 20.
      boostAdditively(mob, Attributes.ARMOR_TOUGHNESS, TOUGHNESS_ID, 2.0 + Math.min(6.0, steps * 0.25), 20.0);
      boostMultiplicatively(mob, Attributes.MOVEMENT_SPEED, SPEED_ID, 1.14, 1024.0);
      boostAdditively(mob, Attributes.FOLLOW_RANGE, FOLLOW_ID, 16.0, 2048.0);
      boostAdditively(mob, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_ID, 0.2, 1.0);
      // Size multiplier runs from 1.12 at zero steps to 1.25 from 26 steps on. This is the
      // modifier that reduceBossScale removes and restores.
      boostMultiplicatively(mob, Attributes.SCALE, SCALE_ID, 1.12 + Math.min(0.13, steps * 0.005), 16.0);
   }

   private static void applyBossEffects(Monster mob, RandomSource random) {
      // Converts minutes to ticks at 20 ticks per second. For example, 5 minutes gives 6000 ticks.
      int duration = DXDConfig.COMMON.potionDurationMinutes.get() * 60 * 20;
      mob.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, duration, 0, false, true));
      mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, duration, random.nextBoolean() ? 0 : 1, false, true));
      if (random.nextBoolean()) {
         mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 0, false, true));
      }
   }

   /**
    * Only bosses are handled. Damage dealt by a player, or by a pet whose owner is a player,
    * counts as a contribution toward loot.
    */
   @SubscribeEvent
   public static void onBossIncomingDamage(LivingIncomingDamageEvent event) {
      if (event.getEntity() instanceof Monster mob && isMiniboss(mob)) {
         // The source entity is tried first, then the direct entity, so either the attacker or the
         // thing that hit the boss can be credited.
         ServerPlayer contributor = playerFromEntity(event.getSource().getEntity());
         if (contributor == null) {
            contributor = playerFromEntity(event.getSource().getDirectEntity());
         }

         if (contributor != null) {
            recordContribution(mob, contributor);
         }

         // Fall damage is cancelled by zeroing the amount. Resetting fallDistance stops the fall
         // from carrying over into the next landing.
         if (event.getSource().is(DamageTypes.FALL)) {
            mob.fallDistance = 0.0F;
            event.setAmount(0.0F);
         }

         // Suffocating in a wall drops the extra size until there is room again
         if (event.getSource().is(DamageTypes.IN_WALL)) {
            // reduceBossScale acts only on the first wall hit. Later hits while the boss is
            // already shrunk change nothing.
            reduceBossScale(mob);
         }
      }
   }

   /**
    * Runs after each server-side tick for live bosses. Scale restore runs first, and everything
    * else depends on the distance steps at the boss's position.
    */
   @SubscribeEvent
   public static void onEntityTick(EntityTickEvent.Post event) {
      if (event.getEntity() instanceof Monster mob && mob.level() instanceof ServerLevel level && isMiniboss(mob) && mob.isAlive()) {
         // Regrowth is tried every 5 ticks while the boss is shrunk.
         if (mob.getPersistentData().getBoolean(SCALE_REDUCED_FLAG) && mob.tickCount % 5 == 0) {
            tryRestoreBossScale(mob, level);
         }

         // Where steps are zero or less, the boss drops its target and stops pathing. It shows no
         // particles, does not hunt and never enrages there.
         if (ProDifficultyScaleProcedure.getDistanceSteps(level, mob.getX(), mob.getZ()) <= 0.0) {
            mob.setTarget(null);
            mob.getNavigation().stop();
         } else {
            if (mob.tickCount % 10 == 0) {
               level.sendParticles(
                  ParticleTypes.WITCH, mob.getX(), mob.getY() + mob.getBbHeight() * 0.65, mob.getZ(), 2, mob.getBbWidth() * 0.35, mob.getBbHeight() * 0.3, mob.getBbWidth() * 0.35, 0.0
               );
            }

            // Checked every tick, so a player who turns creative or spectator, dies, or steps into
            // a zero-step area is released at once.
            if (mob.getTarget() instanceof Player player && !isValidHuntTarget(player)) {
               mob.setTarget(null);
            }

            // Everything below runs once every 20 ticks, which is once per second.
            if (mob.tickCount % 20 != 0) {
               return;
            }

            // The current target is kept if it is still valid. The nearest valid player within the
            // configured range overrides it.
            ServerPlayer huntTarget = mob.getTarget() instanceof ServerPlayer player && isValidHuntTarget(player) ? player : null;
            Player nearest = level.getNearestPlayer(mob.getX(), mob.getY(), mob.getZ(), DXDConfig.COMMON.minibossTargetRange.get(), true);
            if (nearest instanceof ServerPlayer serverPlayer && isValidHuntTarget(serverPlayer)) {
               huntTarget = serverPlayer;
               mob.setTarget(serverPlayer);
            }

            if (huntTarget != null) {
               huntPlayer(mob, level, huntTarget);
            }

            // Enrage triggers once, at half health or below. Amplifier 2 gives Speed III and
            // amplifier 1 gives Strength II, both stronger than the effects granted at promotion.
            if (!mob.getPersistentData().getBoolean(ENRAGED_FLAG) && mob.getHealth() <= mob.getMaxHealth() * 0.5F) {
               mob.getPersistentData().putBoolean(ENRAGED_FLAG, true);
               int duration = DXDConfig.COMMON.potionDurationMinutes.get() * 60 * 20;
               mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, duration, 2, false, true));
               mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 1, false, true));
               level.sendParticles(
                  ParticleTypes.SOUL_FIRE_FLAME,
                  mob.getX(),
                  mob.getY() + mob.getBbHeight() * 0.5,
                  mob.getZ(),
                  30,
                  mob.getBbWidth() * 0.6,
                  mob.getBbHeight() * 0.5,
                  mob.getBbWidth() * 0.6,
                  0.04
               );
               level.playSound(null, mob.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.0F, 0.75F);
            }
         }
      }
   }

   /**
    * Saves the modifier amount and the full-size scale value, then removes the modifier so the
    * boss shrinks to its unboosted size. If no boss scale modifier is present, nothing is stored
    * or flagged.
    */
   private static void reduceBossScale(Monster mob) {
      if (!mob.getPersistentData().getBoolean(SCALE_REDUCED_FLAG)) {
         AttributeInstance scale = mob.getAttribute(Attributes.SCALE);
         if (scale != null) {
            AttributeModifier bossScale = scale.getModifier(SCALE_ID);
            if (bossScale != null) {
               mob.getPersistentData().putDouble(SCALE_MODIFIER_AMOUNT, bossScale.amount());
               mob.getPersistentData().putDouble(SCALE_TARGET_VALUE, scale.getValue());
               mob.getPersistentData().putBoolean(SCALE_REDUCED_FLAG, true);
               scale.removeModifier(SCALE_ID);
               mob.refreshDimensions();
            }
         }
      }
   }

   /**
    * Regrows only if the full-size box would fit. currentScale is floored at 1.0E-6 to avoid
    * dividing by zero, and targetScale is at least currentScale, so ratio is at least 1.
    */
   private static void tryRestoreBossScale(Monster mob, ServerLevel level) {
      AttributeInstance scale = mob.getAttribute(Attributes.SCALE);
      if (scale != null) {
         double currentScale = Math.max(1.0E-6, scale.getValue());
         double targetScale = Math.max(currentScale, mob.getPersistentData().getDouble(SCALE_TARGET_VALUE));
         double ratio = targetScale / currentScale;
         // Predict the full-size bounding box and only regrow if it fits
         AABB current = mob.getBoundingBox();
         // The box grows outward from its horizontal centre but upward from its feet. Example: a
         // ratio of 1.2 turns a box 0.6 wide and 1.95 tall into one 0.72 wide and 2.34 tall, with
         // the same minY.
         double halfWidth = current.getXsize() * ratio * 0.5;
         double halfDepth = current.getZsize() * ratio * 0.5;
         double centerX = (current.minX + current.maxX) * 0.5;
         double centerZ = (current.minZ + current.maxZ) * 0.5;
         AABB expanded = new AABB(centerX - halfWidth, current.minY, centerZ - halfDepth, centerX + halfWidth, current.minY + current.getYsize() * ratio, centerZ + halfDepth);
         if (level.noCollision(mob, expanded)) {
            double amount = mob.getPersistentData().getDouble(SCALE_MODIFIER_AMOUNT);
            scale.addOrReplacePermanentModifier(new AttributeModifier(SCALE_ID, amount, AttributeModifier.Operation.ADD_VALUE));
            mob.refreshDimensions();
            // The real box after refreshDimensions may differ from the prediction. If it collides,
            // the modifier is removed again and the stored keys stay, so a later tick retries.
            if (!level.noCollision(mob, mob.getBoundingBox())) {
               scale.removeModifier(SCALE_ID);
               mob.refreshDimensions();
            } else {
               // Once regrown, the keys are cleared, so the tick handler stops trying and a later
               // wall hit can shrink the boss again.
               mob.getPersistentData().remove(SCALE_REDUCED_FLAG);
               mob.getPersistentData().remove(SCALE_MODIFIER_AMOUNT);
               mob.getPersistentData().remove(SCALE_TARGET_VALUE);
            }
         }
      }
   }

   /**
    * Adds boss loot to the event's drop list. Vanilla drops are not removed.
    */
   @SubscribeEvent
   public static void onLivingDrops(LivingDropsEvent event) {
      if (event.getEntity() instanceof Monster boss && boss.level() instanceof ServerLevel level && isMiniboss(boss) && !boss.getPersistentData().getBoolean(LOOTED_FLAG)) {
         // A boss killed where steps are zero or less gives no bonus loot. LOOTED_FLAG stays unset
         // in that case.
         if (ProDifficultyScaleProcedure.getDistanceSteps(level, boss.getX(), boss.getZ()) <= 0.0) {
            return;
         }

         // Marked before any rolls, so a second drop event for the same boss adds nothing.
         boss.getPersistentData().putBoolean(LOOTED_FLAG, true);
         double steps = boss.getPersistentData().getDouble(DIFFICULTY_STEPS);
         long seed = boss.getPersistentData().getLong(LOOT_SEED);
         // The killer is recorded so that their current looting level is counted even if they
         // never hit the boss directly.
         ServerPlayer killer = resolveKiller(event, boss);
         if (killer != null) {
            recordContribution(boss, killer);
         }

         List<RewardParticipant> participants = rewardParticipants(event, boss);
         // With no online participants, one roll is made with no player. That roll uses a fixed
         // player seed, luck 0 and looting 0.
         if (participants.isEmpty()) {
            rollMinibossLoot(event, boss, level, steps, seed, null, 0, 1, 1);
            return;
         }

         // Each participant gets an independent roll. rollIndex is 1-based and feeds both the seed
         // and the log line.
         for (int i = 0; i < participants.size(); i++) {
            RewardParticipant participant = participants.get(i);
            rollMinibossLoot(event, boss, level, steps, seed, participant.player(), participant.lootingLevel(), i + 1, participants.size());
         }
      }
   }

   /**
    * One reward roll. It always adds generic loot, then may add one artifact, and logs the outcome
    * when logging is enabled.
    */
   private static void rollMinibossLoot(
      LivingDropsEvent event,
      Monster boss,
      ServerLevel level,
      double steps,
      long seed,
      @Nullable ServerPlayer player,
      int looting,
      int rollIndex,
      int rollCount
   ) {
      // The UUID halves are mixed so that each player gets their own seed stream for the same
      // boss. The no-player case uses a fixed constant.
      long playerSeed = player == null
         ? 7883954021590856563L
         : player.getUUID().getMostSignificantBits() ^ Long.rotateLeft(player.getUUID().getLeastSignificantBits(), 23);
      // Multiplication binds tighter than XOR, so this is seed ^ playerSeed ^ (rollIndex ×
      // constant). Rolls for different indices draw from different streams.
      RandomSource random = RandomSource.create(seed ^ playerSeed ^ rollIndex * -7046029254386353131L);
      addGenericLoot(event, boss, steps, random, looting);
      double luck = player == null ? 0.0 : DXDCommands.getEffectiveLuck(player);
      // Looting lowers the roll, and a lower roll makes a tier more likely, because tiers are
      // granted when the roll is under a threshold.
      double rarityRoll = lootingAdjustedRoll(random.nextDouble(), looting);
      DXDArtifactGenerator.ArtifactTier tier = rollTier(rarityRoll, luck, steps);
      double legendaryFloor = DXDConfig.COMMON.guaranteedLegendaryDifficultyMultiplier.get();
      // A failed roll is upgraded to legendary once 1 + steps reaches the configured floor. For
      // example, a floor of 11 guarantees at least legendary from 10 steps on. A floor of 0 or
      // below disables this.
      if (tier == null && legendaryFloor > 0.0 && 1.0 + Math.max(0.0, steps) >= legendaryFloor) {
         tier = DXDArtifactGenerator.ArtifactTier.LEGENDARY;
      }

      if (tier == null) {
         logRarityOutcome(boss, player, luck, steps, looting, rollIndex, rollCount, rarityRoll, null, "nothing");
      } else {
         // The artifact seed depends on the tier but not on rollIndex. The same player therefore
         // gets the same artifact for a given tier on this boss.
         long artifactSeed = seed ^ playerSeed ^ tier.ordinal() * -3335678366873096957L;
         ItemStack artifact = DXDArtifactGenerator.generateArtifact(level, steps, tier, artifactSeed);
         // When no item fits the tier, the outcome is logged and no artifact drops.
         if (artifact.isEmpty()) {
            logRarityOutcome(boss, player, luck, steps, looting, rollIndex, rollCount, rarityRoll, tier, tier.name() + " roll, no compatible item");
         } else {
            logRarityOutcome(boss, player, luck, steps, looting, rollIndex, rollCount, rarityRoll, tier, artifact.getHoverName().getString());
            // Artifacts drop as special item entities. A chat notice goes only to a real player,
            // and only when the drop was actually added.
            ItemEntity drop = addDrop(event, boss, artifact, true);
            if (player != null && drop != null) {
               notifyArtifact(player, artifact, tier, level, drop);
            }
         }
      }
   }

   /**
    * Every roll drops golden carrots and one splash potion, and may drop golden apples and an
    * enchanted golden apple. Amounts rise with steps and looting.
    */
   private static void addGenericLoot(LivingDropsEvent event, Monster boss, double steps, RandomSource random, int looting) {
      ItemStack carrots = new ItemStack(
         Items.GOLDEN_CARROT, Math.min(64, 2 + random.nextInt(3) + Math.min(5, (int)Math.floor(steps / 3.0)) + Math.min(8, Math.max(0, looting)))
      );
      addDrop(event, boss, carrots, false);
      // Each looting level raises the apple chances by 15%. Example: looting 3 gives ×1.45, so at
      // steps 10 the golden apple chance is (0.25 + 0.12) × 1.45 ≈ 0.54, below the 0.85 cap.
      double lootingChance = 1.0 + Math.max(0, looting) * 0.15;
      if (random.nextDouble() < Math.min(0.85, (0.25 + steps * 0.012) * lootingChance)) {
         // From 8 steps on, a coin flip adds a second golden apple.
         addDrop(event, boss, new ItemStack(Items.GOLDEN_APPLE, 1 + (steps >= 8.0 && random.nextBoolean() ? 1 : 0)), false);
      }

      // Example: at steps 10 with looting 3, the chance is (0.025 + 0.03) × 1.45 ≈ 0.08, capped at
      // 0.35.
      if (random.nextDouble() < Math.min(0.35, (0.025 + steps * 0.003) * lootingChance)) {
         addDrop(event, boss, new ItemStack(Items.ENCHANTED_GOLDEN_APPLE), false);
      }

      ItemStack potion = PotionContents.createItemStack(Items.SPLASH_POTION, random.nextBoolean() ? Potions.STRONG_HEALING : Potions.LONG_SWIFTNESS);
      // Potion count is 1, plus a 35% chance of one more from 6 steps on, plus one per full 3
      // looting levels through integer division, capped at 4.
      potion.setCount(Math.min(4, 1 + (steps >= 6.0 && random.nextDouble() < 0.35 ? 1 : 0) + Math.max(0, looting) / 3));
      addDrop(event, boss, potion, false);
   }

   /**
    * Returns null, and adds nothing, for an empty stack or one the gear registry excludes. Callers
    * must check for null before using the entity.
    */
   @Nullable
   private static ItemEntity addDrop(LivingDropsEvent event, Monster boss, ItemStack stack, boolean special) {
      if (!stack.isEmpty() && !DXDGearRegistry.isExcluded(stack)) {
         ItemEntity drop = new ItemEntity(boss.level(), boss.getX(), boss.getY() + 0.35, boss.getZ(), stack);
         // Uses the normal pickup delay. Special drops also last longer, glow and show their item
         // name above them.
         drop.setDefaultPickUpDelay();
         if (special) {
            drop.setExtendedLifetime();
            drop.setGlowingTag(true);
            drop.setCustomName(stack.getHoverName());
            drop.setCustomNameVisible(true);
         }

         event.getDrops().add(drop);
         return drop;
      } else {
         return null;
      }
   }

   /**
    * Upserts this player's entry, keeping the higher looting level. The list is written back in
    * both branches so that a newly created list is stored.
    */
   private static void recordContribution(Monster boss, ServerPlayer player) {
      int looting = lootingLevel(player);
      ListTag contributors = boss.getPersistentData().getList(CONTRIBUTORS, Tag.TAG_COMPOUND);

      for (int i = 0; i < contributors.size(); i++) {
         CompoundTag entry = contributors.getCompound(i);
         if (entry.hasUUID(CONTRIBUTOR_UUID) && player.getUUID().equals(entry.getUUID(CONTRIBUTOR_UUID))) {
            if (looting > entry.getInt(CONTRIBUTOR_LOOTING)) {
               entry.putInt(CONTRIBUTOR_LOOTING, looting);
            }

            boss.getPersistentData().put(CONTRIBUTORS, contributors);
            return;
         }
      }

      CompoundTag entry = new CompoundTag();
      entry.putUUID(CONTRIBUTOR_UUID, player.getUUID());
      entry.putInt(CONTRIBUTOR_LOOTING, looting);
      contributors.add(entry);
      boss.getPersistentData().put(CONTRIBUTORS, contributors);
   }

   /**
    * Builds the reward list in a fixed order: recorded contributors with their best looting, then
    * living non-spectator players in range with looting 0, then the killer's looting merged in as
    * a maximum. Each UUID appears once, and players no longer online are dropped.
    */
   public static List<RewardParticipant> rewardParticipants(LivingDropsEvent event, Monster boss) {
      if (!(boss.level() instanceof ServerLevel level)) {
         return List.of();
      } else {
         Map<UUID, Integer> eligible = new LinkedHashMap<>();
         ListTag contributors = boss.getPersistentData().getList(CONTRIBUTORS, Tag.TAG_COMPOUND);

         for (int i = 0; i < contributors.size(); i++) {
            CompoundTag entry = contributors.getCompound(i);
            if (entry.hasUUID(CONTRIBUTOR_UUID)) {
               eligible.merge(entry.getUUID(CONTRIBUTOR_UUID), Math.max(0, entry.getInt(CONTRIBUTOR_LOOTING)), Math::max);
            }
         }

         // The configured range is floored at 0, and distances are compared squared to avoid a
         // square root.
         double range = Math.max(0.0, DXDConfig.COMMON.minibossTargetRange.get());
         double rangeSquared = range * range;

         for (ServerPlayer player : level.players()) {
            if (player.isAlive() && !player.isSpectator() && player.distanceToSqr(boss) <= rangeSquared) {
               // putIfAbsent means a nearby player never overwrites a contributor's recorded
               // looting.
               eligible.putIfAbsent(player.getUUID(), 0);
            }
         }

         ServerPlayer killer = resolveKiller(event, boss);
         if (killer != null) {
            eligible.merge(killer.getUUID(), lootingLevel(killer), Math::max);
         }

         List<RewardParticipant> result = new ArrayList<>(eligible.size());

         for (Map.Entry<UUID, Integer> entry : eligible.entrySet()) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
               result.add(new RewardParticipant(player, entry.getValue()));
            }
         }

         return result;
      }
   }

   /**
    * Looting counts from either hand, taking the higher level.
    */
   private static int lootingLevel(ServerPlayer player) {
      Holder<Enchantment> looting = player.level()
         .registryAccess()
         .lookupOrThrow(Registries.ENCHANTMENT)
         .getOrThrow(Enchantments.LOOTING);
      return Math.max(
         EnchantmentHelper.getItemEnchantmentLevel(looting, player.getMainHandItem()),
         EnchantmentHelper.getItemEnchantmentLevel(looting, player.getOffhandItem())
      );
   }

   /**
    * Returns the player directly, or the owner of a tamed or owned entity. Anything else gives
    * null.
    */
   @Nullable
   private static ServerPlayer playerFromEntity(@Nullable Entity entity) {
      if (entity instanceof ServerPlayer player) {
         return player;
      } else {
         return entity instanceof OwnableEntity ownable && ownable.getOwner() instanceof ServerPlayer owner ? owner : null;
      }
   }

   // Equivalent to keeping the best of (1 + looting) uniform rolls
   private static double lootingAdjustedRoll(double roll, int looting) {
      // Example: a roll of 0.5 with looting 1 becomes 1 − √0.5 ≈ 0.29. The clamp keeps 1 − roll
      // above 0 so the power stays finite.
      double attempts = 1.0 + Math.max(0, looting);
      return 1.0 - Math.pow(1.0 - Mth.clamp(roll, 0.0, Math.nextDown(1.0)), 1.0 / attempts);
   }

   /**
    * A player paired with the looting level used for that player's roll.
    */
   public record RewardParticipant(ServerPlayer player, int lootingLevel) {
   }

   /**
    * Tries the damage source's player, then the owner of an owned source, then the entity's kill
    * credit, then the nearest player in the level.
    */
   @Nullable
   private static ServerPlayer resolveKiller(LivingDropsEvent event, Monster boss) {
      Entity source = event.getSource().getEntity();
      if (source instanceof ServerPlayer player) {
         return player;
      } else if (source instanceof OwnableEntity ownable && ownable.getOwner() instanceof ServerPlayer owner) {
         return owner;
      } else if (boss.getKillCredit() instanceof ServerPlayer player) {
         return player;
      } else if (boss.level() instanceof ServerLevel level) {
         // A negative distance means no range limit. The first lookup passes true and the second
         // false, so a player is found if any is present.
         Player nearest = level.getNearestPlayer(boss.getX(), boss.getY(), boss.getZ(), -1.0, true);
         if (nearest instanceof ServerPlayer player) {
            return player;
         } else {
            nearest = level.getNearestPlayer(boss.getX(), boss.getY(), boss.getZ(), -1.0, false);
            return nearest instanceof ServerPlayer player ? player : null;
         }
      } else {
         return null;
      }
   }

   /**
    * Tiers are stacked bands starting at zero. At multiplier 1: cosmic if the roll is under
    * 0.00074, demonic under 0.00241, legendary under 0.01491, else null. A large multiplier can
    * push the total above 1, which makes some tier certain.
    */
   @Nullable
   private static DXDArtifactGenerator.ArtifactTier rollTier(double roll, double luck, double steps) {
      double multiplier = tierLootMultiplier(luck, steps);
      double cosmic = multiplier / COSMIC_ARTIFACT_DENOMINATOR;
      double demonic = multiplier / DEMONIC_ARTIFACT_DENOMINATOR;
      double legendary = multiplier / LEGENDARY_ARTIFACT_DENOMINATOR;
      if (roll < cosmic) {
         return DXDArtifactGenerator.ArtifactTier.COSMIC;
      } else if (roll < cosmic + demonic) {
         return DXDArtifactGenerator.ArtifactTier.DEMONIC;
      } else {
         return roll < cosmic + demonic + legendary ? DXDArtifactGenerator.ArtifactTier.LEGENDARY : null;
      }
   }

   private static void logRarityOutcome(
      Monster boss,
      @Nullable ServerPlayer killer,
      double luck,
      double steps,
      int looting,
      int rollIndex,
      int rollCount,
      double roll,
      @Nullable DXDArtifactGenerator.ArtifactTier tier,
      String outcome
   ) {
      if (DXDConfig.COMMON.logLootRolls.get()) {
         double luckMultiplier = DXDCommands.luckMultiplier(luck);
         double distanceMultiplier = distanceLootMultiplier(steps);
         double rateMultiplier = DXDConfig.COMMON.tierLootRateMultiplier.get();
         double multiplier = luckMultiplier * distanceMultiplier * rateMultiplier;
         // Odds shown as "1 in N". Example: a multiplier of 2 turns 80, 600 and 1350 into 40, 300
         // and 675.
         long legendaryOdds = effectiveDenominator(LEGENDARY_ARTIFACT_DENOMINATOR, multiplier);
         long demonicOdds = effectiveDenominator(DEMONIC_ARTIFACT_DENOMINATOR, multiplier);
         long cosmicOdds = effectiveDenominator(COSMIC_ARTIFACT_DENOMINATOR, multiplier);
         double cosmicChance = multiplier / COSMIC_ARTIFACT_DENOMINATOR;
         double demonicChance = multiplier / DEMONIC_ARTIFACT_DENOMINATOR;
         // Each number is where the roll lands within that tier's band, from 1 to odds. A value of
         // 1 means the roll fell inside the band. Example: roll 0.01 at multiplier 1 gives CS
         // 14/1350, DC 6/600 and LG 1/80, so legendary was hit.
         long cosmicRoll = rarityNumerator(roll, cosmicOdds);
         long demonicRoll = rarityNumerator(Math.max(0.0, roll - cosmicChance), demonicOdds);
         long legendaryRoll = rarityNumerator(Math.max(0.0, roll - cosmicChance - demonicChance), legendaryOdds);
         long displayedDenominator;
         long displayedRoll;
         String bracket;
         if (tier == DXDArtifactGenerator.ArtifactTier.COSMIC) {
            displayedDenominator = cosmicOdds;
            displayedRoll = cosmicRoll;
            bracket = "CS";
         } else if (tier == DXDArtifactGenerator.ArtifactTier.DEMONIC) {
            displayedDenominator = demonicOdds;
            displayedRoll = demonicRoll;
            bracket = "DC";
         } else {
            displayedDenominator = legendaryOdds;
            displayedRoll = legendaryRoll;
            // When no tier is granted, the legendary numbers are displayed, since legendary is the
            // widest band.
            bracket = tier == DXDArtifactGenerator.ArtifactTier.LEGENDARY ? "LG" : "NONE";
         }

         String killerName = killer == null ? "nearest player unavailable" : killer.getGameProfile().getName();
         DxdMod.LOGGER
            .info(
               "[DIST x DIFF] Killed \"{}\" reward {}/{} drops: {} [{}], selected {}/{} | rolls LG {}/{}, DC {}/{}, CS {}/{} | luck {} ({}x), distance {} steps ({}x), rate {}x, looting {} | combined {}x | credited to {}",
               boss.getDisplayName().getString(),
               rollIndex,
               rollCount,
               outcome,
               bracket,
               displayedRoll,
               displayedDenominator,
               legendaryRoll,
               legendaryOdds,
               demonicRoll,
               demonicOdds,
               cosmicRoll,
               cosmicOdds,
               String.format(Locale.ROOT, "%.2f", luck),
               String.format(Locale.ROOT, "%.3f", luckMultiplier),
               String.format(Locale.ROOT, "%.2f", Math.max(0.0, steps)),
               String.format(Locale.ROOT, "%.3f", distanceMultiplier),
               String.format(Locale.ROOT, "%.3f", rateMultiplier),
               looting,
               String.format(Locale.ROOT, "%.3f", multiplier),
               killerName
            );
      }
   }

   /**
    * The combined multiplier divides every tier denominator, so doubling it doubles each tier's
    * chance.
    */
   private static double tierLootMultiplier(double luck, double steps) {
      return DXDCommands.luckMultiplier(luck)
         * distanceLootMultiplier(steps)
         * DXDConfig.COMMON.tierLootRateMultiplier.get();
   }

   /**
    * Example: with 0.05 per step and an exponent of 1.5, steps 20 gives a linear value of 2.0 and
    * a scaled value of ≈ 2.83. An infinite or NaN result becomes Double.MAX_VALUE.
    */
   public static double distanceLootMultiplier(double steps) {
      double linear = 1.0 + Math.max(0.0, steps) * DXDConfig.COMMON.currencyDifficultyBonusPerStep.get();
      double scaled = Math.pow(linear, DXDConfig.COMMON.lootDistanceExponent.get());
      return Double.isFinite(scaled) ? scaled : Double.MAX_VALUE;
   }

   /**
    * Clamped to the range 1 to the denominator, so even a roll far past the band still logs as the
    * denominator.
    */
   private static long rarityNumerator(double shiftedRoll, long denominator) {
      return Math.min(denominator, Math.max(1L, 1L + (long)Math.floor(shiftedRoll * denominator)));
   }

   private static long effectiveDenominator(double baseDenominator, double multiplier) {
      // A multiplier at or above the base means the band is certain, so the odds are shown as 1.
      // MIN_NORMAL avoids dividing by zero.
      if (!Double.isFinite(multiplier) || multiplier >= baseDenominator) {
         return 1L;
      } else {
         return Math.max(1L, Math.round(baseDenominator / Math.max(Double.MIN_NORMAL, multiplier)));
      }
   }

   /**
    * Sends a chat line with the artifact name and where it dropped, then asks DXDLootSoundNetwork
    * to play a sound keyed by tier ordinal.
    */
   private static void notifyArtifact(
      ServerPlayer player, ItemStack artifact, DXDArtifactGenerator.ArtifactTier tier, ServerLevel level, ItemEntity drop
   ) {
      player.sendSystemMessage(
         Component.literal("ARTIFACT DROPPED")
            .withStyle(tier.color(), ChatFormatting.BOLD)
            .append(Component.literal(" for " + player.getName().getString() + ": ").withStyle(ChatFormatting.GRAY))
            .append(artifact.getHoverName())
            .append(dropLocation(level, drop))
      );
      DXDLootSoundNetwork.send(player, tier.ordinal());
   }

   private static Component dropLocation(ServerLevel level, Entity drop) {
      BlockPos pos = drop.blockPosition();
      return Component.literal(
            " at [" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + "] in " + level.dimension().location()
         )
         .withStyle(ChatFormatting.DARK_AQUA);
   }

   /**
    * Even odds between "Name, title" and "Prefix <mob type> suffix". Both styles use dark red bold
    * for the leading part.
    */
   private static Component createBossName(Monster mob, RandomSource random) {
      if (random.nextBoolean()) {
         String properName = PROPER_NAMES[random.nextInt(PROPER_NAMES.length)];
         String title = BOSS_TITLES[random.nextInt(BOSS_TITLES.length)];
         return Component.literal(properName)
            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD)
            .append(Component.literal(", " + title).withStyle(ChatFormatting.RED));
      } else {
         String prefix = TYPE_PREFIXES[random.nextInt(TYPE_PREFIXES.length)];
         String suffix = TYPE_SUFFIXES[random.nextInt(TYPE_SUFFIXES.length)];
         return Component.literal(prefix + " ")
            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD)
            .append(mob.getType().getDescription().copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
            .append(Component.literal(" " + suffix).withStyle(ChatFormatting.RED));
      }
   }

   /**
    * Targets must be alive, not in creative or spectator mode, and standing where distance steps
    * are positive.
    */
   private static boolean isValidHuntTarget(Player player) {
      return player.isAlive()
         && !player.isCreative()
         && !player.isSpectator()
         && ProDifficultyScaleProcedure.getDistanceSteps(player.level(), player.getX(), player.getZ()) > 0.0;
   }

   /**
    * Called once per second. It re-paths toward the target at speed 1.35, then updates a stuck
    * estimate that drives lunges and block breaking.
    */
   private static void huntPlayer(Monster mob, ServerLevel level, ServerPlayer target) {
      mob.getNavigation().moveTo(target, 1.35);
      CompoundTag data = mob.getPersistentData();
      int stuckTicks = data.getInt(STUCK_TICKS);
      // Count up while barely moving and still far from the target, count down otherwise
      if (data.contains(LAST_HUNT_X) && data.contains(LAST_HUNT_Z)) {
         // Stuck means the boss moved less than 0.25 blocks since the last check (0.0625 = 0.25²)
         // while still more than 3.5 blocks away (12.25 = 3.5²). The first call only records a
         // position.
         double movedSqr = Mth.square(mob.getX() - data.getDouble(LAST_HUNT_X)) + Mth.square(mob.getZ() - data.getDouble(LAST_HUNT_Z));
         if (movedSqr < 0.0625 && mob.distanceToSqr(target) > 12.25) {
            stuckTicks = Math.min(200, stuckTicks + 20);
         } else {
            stuckTicks = Math.max(0, stuckTicks - 20);
         }
      }

      data.putDouble(LAST_HUNT_X, mob.getX());
      data.putDouble(LAST_HUNT_Z, mob.getZ());
      data.putInt(STUCK_TICKS, stuckTicks);
      tryLunge(mob, level, target, stuckTicks);
      // 40 equals two stuck checks in a row. The local count is used here, so a lunge that zeroed
      // the stored counter does not prevent a break attempt in the same call.
      if (stuckTicks >= 40 || mob.getNavigation().isStuck()) {
         tryBreakObstruction(mob, level, target);
      }
   }

   /**
    * Lunges at a target above it (more than 1.75 blocks up, within 12 blocks horizontally) or when
    * stuck within 8 blocks. Only a grounded boss whose cooldown has passed can lunge.
    */
   private static void tryLunge(Monster mob, ServerLevel level, ServerPlayer target, int stuckTicks) {
      if (DXDConfig.COMMON.minibossLunges.get() && mob.onGround() && level.getGameTime() >= mob.getPersistentData().getLong(NEXT_LUNGE_TICK)) {
         double x = target.getX() - mob.getX();
         double z = target.getZ() - mob.getZ();
         double horizontalDistance = Math.sqrt(x * x + z * z);
         double verticalDistance = target.getY() - mob.getY();
         boolean pillaring = verticalDistance > 1.75 && horizontalDistance <= 12.0;
         boolean unreachable = stuckTicks >= 40 && horizontalDistance <= 8.0;
         if (pillaring || unreachable) {
            // A target almost directly overhead gives no horizontal direction, so the lunge goes
            // straight up.
            Vec3 direction = horizontalDistance < 0.01 ? Vec3.ZERO : new Vec3(x / horizontalDistance, 0.0, z / horizontalDistance);
            // Example: 5 blocks away and 3 blocks up gives a horizontal speed of 0.55 + 0.4 = 0.95
            // and a vertical speed of 0.48 + 0.33 = 0.81, each clamped to 1.25.
            double horizontalSpeed = Mth.clamp(0.55 + horizontalDistance * 0.08, 0.55, 1.25);
            double verticalSpeed = Mth.clamp(0.48 + Math.max(0.0, verticalDistance) * 0.11, 0.48, 1.25);
            mob.getNavigation().stop();
            mob.setDeltaMovement(direction.x * horizontalSpeed, verticalSpeed, direction.z * horizontalSpeed);
            mob.hasImpulse = true;
            // Setting hurtMarked makes the server send the new velocity to clients.
            mob.hurtMarked = true;
            mob.getPersistentData().putInt(STUCK_TICKS, 0);
            mob.getPersistentData()
               .putLong(
                  NEXT_LUNGE_TICK,
                  level.getGameTime()
                     + Math.max(5L, Math.round(DXDConfig.COMMON.minibossLungeCooldownSeconds.get() * 20.0))
               );
            level.sendParticles(ParticleTypes.CLOUD, mob.getX(), mob.getY() + 0.2, mob.getZ(), 10, mob.getBbWidth() * 0.4, 0.1, mob.getBbWidth() * 0.4, 0.03);
         }
      }
   }

   /**
    * Needs at least one break option enabled, the mobGriefing game rule on, and an elapsed
    * cooldown. At most one block breaks per call, then a 20-tick cooldown starts.
    */
   private static void tryBreakObstruction(Monster mob, ServerLevel level, ServerPlayer target) {
      if ((DXDConfig.COMMON.minibossBreakDoors.get() || DXDConfig.COMMON.minibossBreakSoftBlocks.get())
         && level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)
         && level.getGameTime() >= mob.getPersistentData().getLong(NEXT_BREAK_TICK)) {
         Vec3 direction = new Vec3(target.getX() - mob.getX(), 0.0, target.getZ() - mob.getZ());
         // A target straight above gives no horizontal direction, so the boss's look direction is
         // used instead.
         if (direction.lengthSqr() < 0.01) {
            direction = new Vec3(mob.getLookAngle().x, 0.0, mob.getLookAngle().z);
         }

         if (direction.lengthSqr() >= 0.01) {
            direction = direction.normalize();
            // Perpendicular to the facing direction, used to offset scan points left and right.
            Vec3 side = new Vec3(-direction.z, 0.0, direction.x);
            // Scans at least two block layers up, or the boss's full rounded-up height.
            int height = Math.max(2, Mth.ceil(mob.getBbHeight()));

            // Scan a small grid in front of the mob and break the first allowed block
            for (double forward : new double[]{0.75, 1.25, 1.75}) {
               for (double lateral : new double[]{0.0, -0.55, 0.55}) {
                  for (int y = 0; y < height; y++) {
                     BlockPos pos = BlockPos.containing(
                        mob.getX() + direction.x * forward + side.x * lateral,
                        mob.getY() + y,
                        mob.getZ() + direction.z * forward + side.z * lateral
                     );
                     if (breakIfAllowed(mob, level, pos)) {
                        mob.getPersistentData().putInt(STUCK_TICKS, 0);
                        mob.getPersistentData().putLong(NEXT_BREAK_TICK, level.getGameTime() + 20L);
                        return;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Air and blocks tagged wither- or dragon-immune are never broken. Blocks break with no drops,
    * with the boss as the breaker.
    */
   private static boolean breakIfAllowed(Monster mob, ServerLevel level, BlockPos pos) {
      BlockState state = level.getBlockState(pos);
      if (!state.isAir() && !state.is(BlockTags.WITHER_IMMUNE) && !state.is(BlockTags.DRAGON_IMMUNE)) {
         boolean doorway = state.getBlock() instanceof DoorBlock || state.getBlock() instanceof TrapDoorBlock || state.getBlock() instanceof FenceGateBlock;
         // Doors, trapdoors and fence gates break whenever door breaking is on. With door breaking
         // off, they fall through to the soft-block rules.
         if (doorway && DXDConfig.COMMON.minibossBreakDoors.get()) {
            return level.destroyBlock(pos, false, mob);
         } else if (!DXDConfig.COMMON.minibossBreakSoftBlocks.get()
            || state.hasBlockEntity()
            || !level.getFluidState(pos).isEmpty()
            || state.getCollisionShape(level, pos).isEmpty()) {
            // Soft-block breaking skips blocks that have a block entity, hold fluid, or have no
            // collision shape.
            return false;
         } else {
            float hardness = state.getDestroySpeed(level, pos);
            // A negative hardness marks an unbreakable block, so only hardness from 0 to the
            // configured maximum is broken.
            return hardness >= 0.0F && hardness <= DXDConfig.COMMON.minibossMaxBreakHardness.get() && level.destroyBlock(pos, false, mob);
         }
      } else {
         return false;
      }
   }

   /**
    * Target = min(maximum, current + amount). If the value already exceeds the cap, the modifier
    * lowers it to the cap.
    */
   private static void boostAdditively(Monster mob, Holder<Attribute> attribute, ResourceLocation id, double amount, double maximum) {
      AttributeInstance instance = mob.getAttribute(attribute);
      if (instance != null) {
         setValue(instance, id, Math.min(maximum, instance.getValue() + amount));
      }
   }

   /**
    * Target = min(maximum, current × multiplier), stored as a flat difference rather than a
    * multiply operation.
    */
   private static void boostMultiplicatively(Monster mob, Holder<Attribute> attribute, ResourceLocation id, double multiplier, double maximum) {
      AttributeInstance instance = mob.getAttribute(attribute);
      if (instance != null) {
         setValue(instance, id, Math.min(maximum, instance.getValue() * multiplier));
      }
   }

   // Adds a flat modifier so the attribute ends up at the target value
   private static void setValue(AttributeInstance instance, ResourceLocation id, double target) {
      // The difference is taken from the current value, so a target below it yields a negative
      // modifier.
      double difference = target - instance.getValue();
      instance.addOrReplacePermanentModifier(new AttributeModifier(id, difference, AttributeModifier.Operation.ADD_VALUE));
   }

   /**
    * All modifier ids use the "dxd" namespace.
    */
   private static ResourceLocation id(String path) {
      return ResourceLocation.fromNamespaceAndPath("dxd", path);
   }
}
