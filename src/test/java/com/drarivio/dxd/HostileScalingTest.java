/*
 * Checks that hostile mobs grow with their distance from the origin: health, gear, damage dealt to
 * players, armour wear, creeper clouds and extra copies. The expected numbers match a factor of
 * distance divided by 1000 blocks beyond a safe radius. At x 5000 a zombie has 100 health instead
 * of 20 and a 3-damage hit deals 15, while at x 1000 nothing changes. Each test starts a fresh
 * game in its own directory. start() turns mob duplication off so spawn counts stay exact unless a
 * test turns it back on, and restore() resets every config value the tests change.
 */
package com.drarivio.dxd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.difficulty.DXDMinibossManager;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class HostileScalingTest {
    /**
     * The live config shared by all games; changes to it are undone in restore().
     */
    private static final DXDConfig.Common C = DXDConfig.COMMON;
    private static final List<EquipmentSlot> ARMOR = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
    @TempDir
    Path runDir;
    Game game;

    @BeforeEach
    void start() {
        game = Game.start(runDir);
        C.duplicateMobs.set(false);
    }

    @AfterEach
    void restore() {
        C.duplicateMobs.set(true);
        C.minibosses.set(true);
        C.maxHealthMultiplier.set(1000D);
        C.maxDamageMultiplier.set(100D);
        C.maxExtraMobs.set(8);
        C.nearbyHostileCap.set(48);
    }

    // zombies spawned at one spot that did not become minibosses
    private List<Zombie> zombies(int count, double x, double z) {
        // Can return fewer than count zombies, because any that became minibosses have different
        // stats and are dropped.
        return IntStream.range(0, count).mapToObj(i -> game.spawn(EntityType.ZOMBIE, x, 64, z))
                .filter(zombie -> !DXDMinibossManager.isMiniboss(zombie)).toList();
    }

    private List<Zombie> near(double x, double z) {
        // A 6-by-6 block column around the spot, from y 60 to 70, enough to catch copies spawned
        // near the original.
        return game.level().getEntitiesOfClass(Zombie.class, new AABB(x - 3, 60, z - 3, x + 3, 70, z + 3));
    }

    // health a full-health player loses to one hit
    private float took(ServerPlayer player, ResourceKey<DamageType> type, Entity direct, Entity causing, float amount) {
        player.setHealth(20.0F);
        // Clearing the hurt cooldown keeps a second hit right after the first from being reduced
        // or ignored.
        player.invulnerableTime = 0;
        game.hurt(player, game.source(type, direct, causing), amount);
        return 20.0F - player.getHealth();
    }

    private Entity arrow() {
        // The arrow is created but never added to the world; it serves only as the direct entity
        // of an arrow damage source.
        return EntityType.ARROW.create(game.level());
    }

    @Test
    void distanceScaling() {
        List<Zombie> far = zombies(4, 5000, 0);
        assertFalse(far.isEmpty());
        for (Zombie zombie : far) {
            // At x 5000 a zombie starts with full scaled health: 20 times 5 gives 100.
            assertEquals(100.0F, zombie.getMaxHealth());
            assertEquals(100.0F, zombie.getHealth());
        }
        // x 500 is inside the safe radius, so the zombie keeps vanilla's 20 health.
        assertEquals(20.0F, game.spawn(EntityType.ZOMBIE, 500, 64, 0).getMaxHealth());

        var enchantments = game.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        int armoured = 0, armed = 0, buffed = 0;
        for (Zombie zombie : zombies(60, 0, 21000)) {
            // At z 21000 the factor is 21, so health is 20 times 21, or 420.
            assertEquals(420.0F, zombie.getMaxHealth());
            ItemStack chest = zombie.getItemBySlot(EquipmentSlot.CHEST);
            armoured += chest.isEmpty() ? 0 : 1;
            // Any armour that appears carries Protection IV and any weapon Sharpness V, but
            // whether gear or effects appear is random.
            assertTrue(chest.isEmpty() || chest.getEnchantments().getLevel(enchantments.getHolderOrThrow(Enchantments.PROTECTION)) == 4);
            ItemStack weapon = zombie.getMainHandItem();
            armed += weapon.isEmpty() ? 0 : 1;
            assertTrue(weapon.isEmpty() || weapon.getEnchantments().getLevel(enchantments.getHolderOrThrow(Enchantments.SHARPNESS)) == 5);
            buffed += zombie.getActiveEffects().isEmpty() ? 0 : 1;
        }
        // The bounds are loose because gear and effects are rolled per zombie. They show that each
        // feature sometimes appears and sometimes doesn't.
        assertTrue(armoured > 10 && armoured < 50 && armed > 10 && buffed > 10 && buffed < 50, armoured + " " + armed + " " + buffed);
    }

    @Test
    void scaledDamage() {
        ServerPlayer player = game.join("Steve", 5000, 64, 0);
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 5000, 64, 0);
        // Zombie melee at x 5000 is scaled by 5: 3 becomes 15.
        assertEquals(15.0F, took(player, DamageTypes.MOB_ATTACK, zombie, zombie, 3), 1e-4);
        Skeleton skeleton = game.spawn(EntityType.SKELETON, 5000, 64, 0);
        // Arrows from a skeleton at x 5000 scale by the square root of 5, not by 5.
        assertEquals(4 * Math.sqrt(5), took(player, DamageTypes.ARROW, arrow(), skeleton, 4), 1e-4);
        // The attacker's position decides the scale: a skeleton at x 16000 turns 4 into 12.
        assertEquals(12.0F, took(player, DamageTypes.ARROW, arrow(), game.spawn(EntityType.SKELETON, 16000, 64, 0), 4), 1e-4);
        ServerPlayer other = game.join("Alex", 5000, 64, 0);
        // Player-versus-player hits are never scaled.
        assertEquals(3.0F, took(player, DamageTypes.PLAYER_ATTACK, other, other, 3), 1e-4);

        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        took(player, DamageTypes.MOB_ATTACK, zombie, zombie, 3);
        // A 15-damage hit wears each iron piece by only 1, the wear of the unscaled 3. Vanilla
        // wear is damage over 4 rounded down, with a minimum of 1.
        for (EquipmentSlot slot : ARMOR) {
            assertEquals(1, player.getItemBySlot(slot).getDamageValue());
        }
    }

    @Test
    void creeperCloudsSuppressed() {
        game.spawn(EntityType.CREEPER, 5000, 64, 0).discard();
        // A bare cloud next to a creeper that was just discarded is refused, so game.spawn returns
        // null.
        assertNull(game.spawn(EntityType.AREA_EFFECT_CLOUD, 5001, 64, 0));

        Creeper owner = game.spawn(EntityType.CREEPER, 7000, 64, 0);
        game.tick(5);
        AreaEffectCloud owned = EntityType.AREA_EFFECT_CLOUD.create(game.level());
        owned.moveTo(7000, 64, 0, 0, 0);
        owned.setOwner(owner);
        // A cloud owned by a living far creeper is refused, while the later bare cloud at x 5001
        // is allowed again after the ticks.
        assertFalse(game.level().addFreshEntity(owned));
        assertNotNull(game.spawn(EntityType.AREA_EFFECT_CLOUD, 5001, 64, 0));
    }

    @Test
    void hostileDuplication() {
        C.duplicateMobs.set(true);
        C.minibosses.set(false);
        game.tick(64); // copies still queued by earlier games
        double[][] spots = {{11000, 0}, {0, 11000}, {-11000, 0}, {0, -11000}};
        for (double[] spot : spots) {
            game.spawn(EntityType.ZOMBIE, spot[0], 64, spot[1]);
        }
        // Forty ticks give the queued copies time to appear.
        game.tick(40);
        for (double[] spot : spots) {
            List<Zombie> group = near(spot[0], spot[1]);
            // At distance 11000 each zombie gets two copies, each tagged with the
            // "dxdDistanceDuplicate" flag, so every spot holds three.
            assertEquals(3, group.size());
            assertEquals(2, group.stream().filter(z -> z.getPersistentData().getBoolean("dxdDistanceDuplicate")).count());
        }
        // Four spots with three zombies each gives 12. Nothing else in the world may be a zombie.
        assertEquals(12, game.level().getEntitiesOfClass(Zombie.class, new AABB(-20000, 0, -20000, 20000, 300, 20000)).size());
    }

    @Test
    void noScalingInsideSafeRadiusAndAppliedOnce() {
        Zombie edge = game.spawn(EntityType.ZOMBIE, 1000, 64, 0);
        // x 1000 is still inside the safe radius, so neither health nor damage is scaled.
        assertEquals(20.0F, edge.getMaxHealth());
        ServerPlayer player = game.join("Steve", 500, 64, 0);
        assertEquals(3.0F, took(player, DamageTypes.MOB_ATTACK, edge, edge, 3), 1e-4);
        // Lava at x 500 deals its base 2.
        assertEquals(2.0F, took(player, DamageTypes.LAVA, null, null, 2), 1e-4);

        Zombie scaled = zombies(3, 5000, 0).get(0);
        // Saves and reloads a scaled zombie to check that adding it again doesn't scale it a
        // second time: it keeps 100 health, not 500.
        CompoundTag saved = scaled.saveWithoutId(new CompoundTag());
        scaled.discard();
        Zombie reloaded = EntityType.ZOMBIE.create(game.level());
        reloaded.load(saved);
        reloaded.moveTo(5000, 64, 0, 0, 0);
        assertTrue(game.level().addFreshEntity(reloaded));
        assertEquals(100.0F, reloaded.getMaxHealth());
    }

    @Test
    void healthCapAndDamageCap() {
        C.maxHealthMultiplier.set(3D);
        // A health multiplier cap of 3 gives 60 at x 5000 instead of 100.
        assertEquals(60.0F, zombies(3, 5000, 0).get(0).getMaxHealth());

        ServerPlayer player = game.join("Steve", 0, 64, 0);
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 16000, 64, 0);
        // The player stands at the origin, but the zombie's distance of 16000 sets the factor: 1
        // becomes 16.
        assertEquals(16.0F, took(player, DamageTypes.MOB_ATTACK, zombie, zombie, 1), 1e-4);
        C.maxDamageMultiplier.set(10D);
        // A damage multiplier cap of 10 turns the 16 into 10.
        assertEquals(10.0F, took(player, DamageTypes.MOB_ATTACK, zombie, zombie, 1), 1e-4);
    }

    @Test
    void damageSourcesScaledOrNot() {
        ServerPlayer player = game.join("Steve", 5000, 64, 0);
        ServerPlayer bomber = game.join("Alex", 5000, 64, 0);
        // Player explosions, tamable wolves and falls are not scaled, even at x 5000.
        assertEquals(2.0F, took(player, DamageTypes.PLAYER_EXPLOSION, bomber, bomber, 2), 1e-4);
        Entity wolf = game.spawn(EntityType.WOLF, 5000, 64, 0);
        assertEquals(3.0F, took(player, DamageTypes.MOB_ATTACK, wolf, wolf, 3), 1e-4);
        assertEquals(3.0F, took(player, DamageTypes.FALL, null, null, 3), 1e-4);
        // Lava and magic have no attacker, so the victim's own position at x 5000 scales 2 to 10.
        assertEquals(10.0F, took(player, DamageTypes.LAVA, null, null, 2), 1e-4);
        assertEquals(10.0F, took(player, DamageTypes.MAGIC, null, null, 2), 1e-4);

        ServerPlayer home = game.join("Sam", 0, 64, 0);
        Creeper creeper = game.spawn(EntityType.CREEPER, 5000, 64, 0);
        // A creeper at x 5000 scales its blast by 5 even against a player at the origin.
        assertEquals(10.0F, took(home, DamageTypes.EXPLOSION, creeper, creeper, 2), 1e-4);
    }

    @Test
    void armourLeftAtUnscaledWear() {
        ServerPlayer player = game.join("Steve", 5000, 64, 0);
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 5000, 64, 0);
        ItemStack helmet = new ItemStack(Items.IRON_HELMET);
        helmet.setDamageValue(162);
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        boots.setDamageValue(194);
        player.setItemSlot(EquipmentSlot.FEET, boots);
        // The scaled hit wears each piece by only the unscaled 1 point. The boots, one point from
        // breaking, break and leave the slot empty.
        took(player, DamageTypes.MOB_ATTACK, zombie, zombie, 3);
        assertEquals(163, player.getItemBySlot(EquipmentSlot.HEAD).getDamageValue());
        assertTrue(player.getItemBySlot(EquipmentSlot.FEET).isEmpty());
    }

    @Test
    void duplicationRules() {
        C.duplicateMobs.set(true);
        C.minibosses.set(false);
        game.tick(64);
        // With a nearby cap of 8, four zombies and their copies must stop at 8 in the area.
        C.nearbyHostileCap.set(8);
        for (int i = 0; i < 4; i++) {
            game.spawn(EntityType.ZOMBIE, 0, 64, 11000);
        }
        game.tick(20);
        assertEquals(8, near(0, 11000).size());

        C.nearbyHostileCap.set(48);
        C.maxExtraMobs.set(1);
        game.spawn(EntityType.ZOMBIE, 21000, 64, 0);
        // Discarding the original before the copies spawn means none appear at x -11000.
        game.spawn(EntityType.ZOMBIE, -11000, 64, 0).discard();
        game.tick(20);
        // maxExtraMobs 1 lets a zombie at x 21000 gain only one copy.
        assertEquals(2, near(21000, 0).size());
        assertEquals(0, near(-11000, 0).size());

        C.duplicateMobs.set(false);
        game.spawn(EntityType.ZOMBIE, 0, 64, -21000);
        game.tick(20);
        // With duplication off, the spawn stays alone.
        assertEquals(1, near(0, -21000).size());
    }
}
