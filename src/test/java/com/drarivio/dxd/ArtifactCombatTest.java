/*
 * Exercises artifact gear end to end: combat effects, ranged affixes, caps, corruption abilities
 * and player upkeep. A single Game runs in a class-wide temp directory, so every test shares one
 * world and clock and keeps apart by joining its own named player at its own z (0, 100, 200 …
 * 900). Artifacts are built by gear in the mod's stored NBT layout without version tags, so the
 * mod's migration path is exercised too. Damage goes through hit, which waits out the hurt
 * cooldown and reports health lost. Random effects are checked by counting outcomes over many
 * trials against wide bounds.
 */
package com.drarivio.dxd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class ArtifactCombatTest {
    /**
     * Static, so JUnit creates one directory for the whole class and the BeforeAll start can use
     * it.
     */
    @TempDir
    static Path runDir;
    /**
     * Shared by all tests, so ticks, entities and players carry over between them in whatever
     * order JUnit runs them.
     */
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(runDir);
    }

    // an artifact as the mod stores it: ability and affix rolls (name, effect, amount); no version tags, so the mod migrates it
    private static ItemStack gear(Item item, String ability, Object... affixes) {
        ItemStack stack = new ItemStack(item);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString("dxdArtifactTier", "LEGENDARY");
            tag.putString("dxdCorruptionAbility", ability);
            ListTag rolls = new ListTag();
            // Affixes are read in triples of name, effect and amount, so the varargs length must
            // be a multiple of three; six entries give rolls with index 0 and 1.
            for (int i = 0; i < affixes.length; i += 3) {
                CompoundTag roll = new CompoundTag();
                roll.putString("band", "LEGENDARY");
                roll.putString("name", (String) affixes[i]);
                roll.putString("effect", (String) affixes[i + 1]);
                // The amount must be a double literal such as 10.0, because an int would box to
                // Integer and this cast would throw.
                roll.putDouble("amount", (Double) affixes[i + 2]);
                // Names starting with "of " are stored as suffixes and all others as prefixes: "of
                // Precision" gives false and "Vital" gives true.
                roll.putBoolean("prefix", !((String) affixes[i]).startsWith("of "));
                roll.putInt("index", i / 3);
                rolls.add(roll);
            }
            tag.put("dxdAffixes", rolls);
        });
        return stack;
    }

    // after invulnerability wears off: a player attack (or, without attacker, generic damage); returns the health lost
    private static float hit(LivingEntity target, Entity attacker, float amount) {
        // Ten ticks let the vanilla hurt cooldown from the previous hit run down far enough that
        // the next hit lands in full and is not reduced to a difference.
        game.tick(10);
        float before = target.getHealth();
        // With no attacker the source is generic damage with no entity, so effects that need an
        // attacking player do not fire.
        game.hurt(target, attacker == null ? game.source(DamageTypes.GENERIC, null, null)
                : game.source(DamageTypes.PLAYER_ATTACK, attacker, attacker), amount);
        // Anything that heals the target during the hit lowers this figure, and it is zero when
        // the damage is cancelled.
        return before - target.getHealth();
    }

    /**
     * The box spans ±10000 on x and y 0–200, so the z band alone decides which test's bolts are
     * counted.
     */
    private static List<LightningBolt> bolts(double z1, double z2) {
        return game.level().getEntitiesOfClass(LightningBolt.class, new AABB(-1e4, 0, z1, 1e4, 200, z2));
    }

    @Test
    void artifactCombatEffects() {
        ServerPlayer player = game.join("Crit", 0, 64, 0);
        // A 0.5 critical chance should crit about half of the 100 hits; 30 to 70 leaves room for
        // random spread.
        player.setItemSlot(EquipmentSlot.MAINHAND, gear(Items.IRON_SWORD, "blood_price", "of Precision", "critical_chance", 0.5));
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 2, 64, 0);
        float normal = 0;
        List<Float> crits = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            zombie.setHealth(20);
            float lost = hit(zombie, player, 4);
            // Against a base of 4, any loss over 5 counts as a crit; each non-crit overwrites
            // normal with the plain damage.
            if (lost > 5) crits.add(lost); else normal = lost;
        }
        assertTrue(crits.size() > 30 && crits.size() < 70, "crits " + crits.size());
        for (float crit : crits) assertTrue(crit >= 1.49F * normal, crit + " vs " + normal);

        // blood_price is checked on a killing blow: the player goes from 10 to 12 health, a gain
        // of 2.
        player.setHealth(10);
        zombie.setHealth(1);
        hit(zombie, player, 4);
        assertTrue(zombie.isDeadOrDying());
        assertEquals(12.0F, player.getHealth(), 0.01F);
    }

    @Test
    void rangedAffixes() {
        ServerPlayer player = game.join("Archer", 5000, 64, 100);
        // The extra_projectile_chance of 2.0 is a whole number, so both extra arrows are certain,
        // and 1 + 2 = 3 arrows must come out.
        player.setItemSlot(EquipmentSlot.MAINHAND, gear(Items.BOW, "storm_sentence", "Hydra-Strung", "extra_projectile_chance", 2.0));
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 5000, 64, 110);
        List<AbstractArrow> arrows = game.shoot(player, 20, zombie);
        assertEquals(3, arrows.size());
        for (AbstractArrow arrow : arrows) {
            assertSame(player, arrow.getOwner());
            assertTrue(arrow.isRemoved()); // each struck home: player arrows ignore invulnerability ticks
            // Extra arrows must leave at the same speed as the first arrow.
            assertEquals(arrows.get(0).getDeltaMovement().length(), arrow.getDeltaMovement().length(), 1e-6);
        }
        // Only the first arrow can be picked up; the two extras are DISALLOWED.
        assertEquals(2, arrows.stream().filter(a -> a.pickup == AbstractArrow.Pickup.DISALLOWED).count());
        List<LightningBolt> bolts = bolts(100, 120);
        // storm_sentence gives one bolt per arrow that hits, each at the zombie's z of 110 and
        // caused by the shooter.
        assertEquals(3, bolts.size());
        for (LightningBolt bolt : bolts) {
            assertSame(player, bolt.getCause());
            assertEquals(110, bolt.getZ(), 0.01);
        }
    }

    @Test
    void playerUpkeep() {
        ServerPlayer player = game.join("Walker", 900, 64, 0);
        List<String> seen = new ArrayList<>();
        for (int step = 0; step <= 100; step++) {
            // The player walks out 4 blocks a step from 900 to 1100 at step 50, then back from
            // 1096 to 900 at step 100.
            double x = step <= 50 ? 900 + step * 4 : 1300 - step * 4;
            player.moveTo(x, 64, 0, 0, 0);
            // Taking the size first means only messages from this step's ten ticks are credited to
            // this x.
            int before = player.receivedMessages.size();
            game.tick(10);
            player.receivedMessages.subList(before, player.receivedMessages.size()).forEach(m -> seen.add((int) x + " " + m.getString()));
        }
        assertEquals(2, seen.size(), seen.toString());
        // Tagging each message with x pins the exit report to x 1032 and the return report to x
        // 968.
        assertTrue(seen.get(0).startsWith("1032 SAFE ZONE EXITED  //  DIST x DIFF "), seen.get(0));
        assertTrue(seen.get(1).startsWith("968 SAFE ZONE ENTERED"), seen.get(1));
        // 101 steps of 10 ticks is 1010 ticks, which at one payload per 10 ticks is 101 payloads.
        assertEquals(101, player.receivedPayloads.size()); // difficulty payload every 10 ticks

        // An empty effect with amount 10.0 on "Vital" is the stored form of a max-health roll: 20
        // base + 10 = 30.
        player.setItemSlot(EquipmentSlot.CHEST, gear(Items.IRON_CHESTPLATE, "", "Vital", "", 10.0));
        game.tick(20);
        assertEquals(30.0F, player.getMaxHealth()); // the old artifact was migrated: its MAX_HEALTH modifier now applies
        player.setHealth(28);
        // 28 is above the base maximum of 20, so after rejoining this health only survives if it
        // is restored once the artifact bonus is back.
        game.leave(player);
        player = game.join("Walker", 900, 64, 0);
        game.tick(1);
        assertEquals(28.0F, player.getHealth());
    }

    @Test
    void corruptionAbilityConditions() {
        ServerPlayer player = game.join("Warden", 0, 64, 200);
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 2, 64, 200);
        // execution_protocol is checked on both sides of a low-health line: at 4 health the same
        // 2-damage hit must do over 1.4 times what it did at 5.
        player.setItemSlot(EquipmentSlot.MAINHAND, gear(Items.IRON_SWORD, "execution_protocol"));
        zombie.setHealth(5);
        float above = hit(zombie, player, 2);
        zombie.setHealth(4);
        assertTrue(hit(zombie, player, 2) > 1.4F * above);

        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // redline is checked at 8 health, where there is no speed and no bonus, and again at 7,
        // where damage exceeds 1.2 times and speed appears.
        player.setItemSlot(EquipmentSlot.CHEST, gear(Items.IRON_CHESTPLATE, "redline"));
        zombie.setHealth(20);
        player.setHealth(8);
        above = hit(zombie, player, 2);
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SPEED));
        zombie.setHealth(20);
        player.setHealth(7);
        assertTrue(hit(zombie, player, 2) > 1.2F * above);
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED));

        player.setItemSlot(EquipmentSlot.CHEST, gear(Items.IRON_CHESTPLATE, "event_horizon"));
        player.setHealth(20);
        // event_horizon must turn 15 generic damage into exactly 6 health lost.
        assertEquals(6.0F, hit(player, null, 15), 0.01F);

        player.setItemSlot(EquipmentSlot.CHEST, gear(Items.IRON_CHESTPLATE, "voidstep"));
        int erased = 0;
        // voidstep should erase 1-damage hits now and then; 8 to 45 of 300 accepts random spread.
        for (int i = 0; i < 300; i++) {
            player.setHealth(20);
            if (hit(player, null, 1) == 0) erased++;
        }
        assertTrue(erased >= 8 && erased <= 45, "erased " + erased);

        player.setItemSlot(EquipmentSlot.CHEST, gear(Items.IRON_CHESTPLATE, "last_light"));
        player.setHealth(20);
        hit(player, null, 100);
        assertEquals(1.0F, player.getHealth());
        // The lethal hit leaves 1 health. Then 5990 ticks pass plus hit's own 10, which is 6000
        // ticks or five minutes at 20 ticks a second, so last_light triggers again.
        game.tick(5990);
        hit(player, null, 100); // five minutes on: ready again
        assertEquals(1.0F, player.getHealth());
        // 5980 + 10 is only 5990 ticks, so last_light is still on cooldown and the 100 damage
        // kills.
        game.tick(5980);
        hit(player, null, 100); // ten ticks short of five minutes
        assertTrue(player.isDeadOrDying());
    }

    @Test
    void leechAndCriticalCaps() {
        ServerPlayer player = game.join("Leech", 0, 64, 300);
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 2, 64, 300);
        // Each amount is far over its cap, so the asserts below check the caps rather than the
        // rolls.
        player.setItemSlot(EquipmentSlot.MAINHAND, gear(Items.IRON_SWORD, "", "of Precision", "critical_chance", 2.0,
                "of Ruin", "critical_damage", 10.0, "of Siphoning", "life_leech", 1.0));
        int crits = 0;
        for (int i = 0; i < 100; i++) {
            zombie.setHealth(20);
            player.setHealth(10);
            float lost = hit(zombie, player, 2);
            // A plain hit loses 2, so any loss over 3 counts as a crit.
            boolean crit = lost > 3;
            if (crit) crits++;
            assertTrue(lost < 10); // critical damage capped at 4.5x
            // Leech at the 25% cap heals 0.5 from a plain 2, or 2.25 from a capped crit of 2 × 4.5
            // = 9.
            assertEquals(crit ? 2.25F : 0.5F, player.getHealth() - 10, 0.01F); // leech capped at 25%
        }
        // The crit chance of 2.0 is held to 75%, about 75 of 100 hits, with 55 to 95 as slack.
        assertTrue(crits > 55 && crits < 95, "crits " + crits); // chance capped at 75%

        player.setItemSlot(EquipmentSlot.MAINHAND, gear(Items.IRON_SWORD, "", "of the Ravenous", "hunger_leech", 1.0));
        // Starting from zero food, any gain comes from hunger_leech alone over twenty 1-damage
        // hits.
        player.getFoodData().setFoodLevel(0);
        for (int i = 0; i < 20; i++) {
            zombie.setHealth(20);
            hit(zombie, player, 1);
        }
        int food = player.getFoodData().getFoodLevel();
        assertTrue(food >= 1 && food <= 12, "food " + food); // chance capped at 20% per point of damage
    }

    @Test
    void extraProjectileCounts() {
        ServerPlayer player = game.join("Volley", 0, 64, 700);
        player.setItemSlot(EquipmentSlot.MAINHAND, gear(Items.BOW, "", "Hydra-Strung", "extra_projectile_chance", 1.5));
        Set<Integer> counts = new HashSet<>();
        // The fractional part 0.5 adds a third arrow on some shots only, so twenty shots should
        // show both 2 and 3.
        for (int i = 0; i < 20; i++) counts.add(game.shoot(player, 20, null).size());
        assertEquals(Set.of(2, 3), counts);
        player.setItemSlot(EquipmentSlot.MAINHAND, gear(Items.BOW, "", "Hydra-Strung", "extra_projectile_chance", 40.0));
        // An amount of 40.0 still yields only 17 arrows in total.
        assertEquals(17, game.shoot(player, 20, null).size());
    }

    @Test
    void stormSentenceAfterPierces() {
        ServerPlayer player = game.join("Pierce", 0, 64, 400);
        // A pierce chance of 1.0 means the arrow always passes through the zombie at z 410.
        player.setItemSlot(EquipmentSlot.MAINHAND, gear(Items.BOW, "storm_sentence", "of Impaling", "projectile_pierce_chance", 1.0));
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 410);
        List<AbstractArrow> arrows = game.shoot(player, 20, zombie);
        // The arrow records one lightning hit in its own persistent data.
        assertEquals(1, arrows.get(0).getPersistentData().getInt("dxdArtifactLightningHits"));
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        // No bolt lands near the pierced zombie; the single bolt falls beyond it, between z 415
        // and 500.
        assertEquals(0, bolts(405, 415).size());
        assertEquals(1, bolts(415, 500).size());
    }

    @Test
    void shootingSpeedCarriesFraction() {
        ServerPlayer player = game.join("Quick", 0, 64, 500);
        // Both shots must match the same speed, so the first shot's leftover must not build up
        // across draws.
        player.setItemSlot(EquipmentSlot.MAINHAND, gear(Items.BOW, "", "Quickened", "shooting_speed", 0.5));
        // 3 drawn ticks + 1 carried = 4 ticks of draw: power 0.1467, speed 0.44; the next draw starts without the leftover half
        for (int i = 0; i < 2; i++) assertEquals(0.44, game.shoot(player, 3, null).get(0).getDeltaMovement().length(), 0.05);
    }

    @Test
    void loginRestoreEndsAtDeadline() {
        ServerPlayer player = game.join("Login", 0, 64, 800);
        // The chestplate raises max health to 30 so that 28 can be stored before leaving.
        player.setItemSlot(EquipmentSlot.CHEST, gear(Items.IRON_CHESTPLATE, "", "Vital", "", 10.0));
        game.tick(20);
        player.setHealth(28);
        game.leave(player);
        player = game.join("Login", 0, 64, 800);
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // With the chestplate off, max health drops to 20 for the restore window, which is at
        // least 100 ticks long.
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        game.tick(100);
        assertEquals(20.0F, player.getHealth());
        // Once the chestplate is back, max health is 30 again, but health must stay at 20 because
        // the restore deadline has passed.
        player.setItemSlot(EquipmentSlot.CHEST, chest);
        game.tick(1);
        assertEquals(20.0F, player.getHealth()); // no restore once 100 ticks have passed
    }

    @Test
    void absorptionRechargeDelay() {
        ServerPlayer player = game.join("Shield", 0, 64, 900);
        // "Warded" with 4.0 should charge up to 4 absorption within 60 ticks.
        player.setItemSlot(EquipmentSlot.HEAD, gear(Items.IRON_HELMET, "", "Warded", "", 4.0));
        game.tick(60);
        assertEquals(4.0F, player.getAbsorptionAmount(), 0.01F);
        hit(player, null, 2);
        assertEquals(2.0F, player.getAbsorptionAmount(), 0.01F);
        // hit spends its 10 ticks before the damage, so this checks that 190 ticks after the hit
        // there is still no recharge.
        game.tick(190);
        assertEquals(2.0F, player.getAbsorptionAmount(), 0.01F);
        game.tick(30);
        // By 220 ticks after the hit, recharge has begun and absorption is above 2.5.
        assertTrue(player.getAbsorptionAmount() > 2.5F);
    }
}
