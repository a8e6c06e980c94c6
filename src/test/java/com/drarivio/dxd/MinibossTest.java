/*
 * Checks the miniboss feature in a fresh game that each test starts in its own temporary run
 * folder. It covers the promotion of zombies spawned far out, and the boss's name, health,
 * effects, targeting and lunge. It also covers its reward drops with their chat and sound notices,
 * the cases that must never become bosses, and how a boss handles fall damage, low health, blocked
 * paths and suffocation. Each test gets its boss by spawning zombies until one is promoted, with
 * the base miniboss chance held at 0.5 so that loop ends quickly. The config values the tests
 * change are put back after all tests have run.
 */
package com.drarivio.dxd;

import static org.junit.jupiter.api.Assertions.*;

import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.difficulty.DXDLootSoundNetwork.LootSoundPayload;
import com.drarivio.dxd.difficulty.DXDMinibossManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class MinibossTest {
    /**
     * Negative means not yet captured. The first setup stores the configured chance here, so
     * restore puts back the value in force before any test, not the 0.5 each test sets. It is
     * static because JUnit makes a new instance for each test.
     */
    private static double chance = -1;
    @TempDir
    Path runDir;
    Game game;
    ServerLevel level;

    @BeforeEach
    void start() {
        game = Game.start(runDir);
        level = game.level();
        chance = chance < 0 ? DXDConfig.COMMON.baseMinibossChance.get() : chance;
        // At 0.5 about half of the eligible spawns become bosses, which the count window in
        // minibosses and the retry loop in boss both rely on.
        DXDConfig.COMMON.baseMinibossChance.set(0.5);
    }

    @AfterAll
    static void restore() {
        // Runs once after every test. tierLootRateMultiplier is reset to 1.3 here as well, because
        // guaranteedLegendaryFromDifficulty100 sets it to 0, and a failing assertion there would
        // skip that test's own reset.
        DXDConfig.COMMON.baseMinibossChance.set(chance);
        DXDConfig.COMMON.tierLootRateMultiplier.set(1.3);
    }

    @Test
    void minibosses() {
        List<Zombie> bosses = new ArrayList<>();
        int plain = 0;
        // Forty spawns at x = 20000 with a 0.5 chance average 20 bosses. The 10 to 30 window below
        // leaves room for luck while still catching a chance stuck at 0 or 1.
        for (int i = 0; i < 40; i++) {
            Zombie zombie = game.spawn(EntityType.ZOMBIE, 20000, 64, 0);
            if (DXDMinibossManager.isMiniboss(zombie)) bosses.add(zombie);
        }
        assertTrue(bosses.size() >= 10 && bosses.size() <= 30, "bosses: " + bosses.size());
        for (Zombie boss : bosses) {
            // Bosses must show their name and must not despawn.
            assertTrue(boss.isCustomNameVisible() && boss.isPersistenceRequired());
            assertEquals(TextColor.fromLegacyFormat(ChatFormatting.DARK_RED), boss.getCustomName().getStyle().getColor());
            AttributeInstance health = boss.getAttribute(Attributes.MAX_HEALTH);
            // 400 from distance, x2.75, x1.5; vanilla caps max health at 1024
            assertEquals(1650.0, health.getBaseValue() + health.getModifier(ResourceLocation.fromNamespaceAndPath("dxd", "miniboss_health")).amount(), 1e-6);
            assertEquals(1024.0F, boss.getMaxHealth());
            assertEquals(1024.0F, boss.getHealth());
            assertTrue(boss.hasEffect(MobEffects.FIRE_RESISTANCE) && boss.hasEffect(MobEffects.MOVEMENT_SPEED));
            // Only bosses with no weapon and no Strength effect have a predictable attack damage
            // of 7.5. The plain > 0 check below makes sure at least one such boss was actually
            // checked.
            if (boss.getMainHandItem().isEmpty() && !boss.hasEffect(MobEffects.DAMAGE_BOOST)) {
                plain++;
                assertEquals(7.5, boss.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
            }
        }
        assertTrue(plain > 0);

        Zombie boss = bosses.get(0);
        // The player stands 10 blocks east of the first boss. Within 20 ticks the boss must target
        // the player, and its newest navigation request must lead there.
        ServerPlayer player = game.join("Alex", boss.getX() + 10, 64, boss.getZ());
        game.tick(20);
        assertSame(player, boss.getTarget());
        assertSame(player, last(boss.getNavigation()).target());
        // With instabuild set, as in creative mode, the boss must let go of its target.
        player.getAbilities().instabuild = true;
        game.tick(20);
        assertNull(boss.getTarget());

        player.getAbilities().instabuild = false;
        // Standing 3 blocks east of the boss and 4 above it (68 against 64) must trigger a lunge,
        // with upward and eastward speed both above 0.5 blocks per tick.
        player.moveTo(boss.getX() + 3, 68, boss.getZ(), 0, 0);
        game.tick(20);
        assertTrue(boss.getDeltaMovement().y > 0.5 && boss.getDeltaMovement().x > 0.5, "lunge " + boss.getDeltaMovement());
    }

    @Test
    void minibossArtifactReward() {
        // The player stands 3 blocks from the spot where killBossFor spawns the boss (z 3.5
        // against 0.5).
        ServerPlayer player = game.join("Alex", 101000.5, 64, 3.5);
        ItemStack artifact = killBossFor(player, 101000.5).getItem();
        // This one-block box around the boss's spawn column collects its drops, which must include
        // golden carrots and a splash potion.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(101000, 60, 0, 101001, 70, 1));
        assertTrue(drops.stream().anyMatch(d -> d.getItem().is(Items.GOLDEN_CARROT)));
        assertTrue(drops.stream().anyMatch(d -> d.getItem().is(Items.SPLASH_POTION)));

        String name = artifact.getHoverName().getString();
        // Characters 1 and 2 of the name are the tier tag, so "[DC] ..." gives index 1. A name
        // without a known tag gives -1 and so an expected affix count of 0.
        int tier = List.of("LG", "DC", "CS").indexOf(name.substring(1, 3));
        List<String> affixes = artifact.get(DataComponents.LORE).lines().stream().map(Component::getString)
                .filter(line -> line.matches("\\[..] (Prefix|Suffix) - .*")).toList();
        // Each tier step adds two affixes: LG expects 2, DC 4 and CS 6.
        assertEquals(2 * (tier + 1), affixes.size(), name);
        // Affix lines read "[xx] Prefix - Name: ...", and the first 14 characters are the tag and
        // the kind, so substring(14, index of ": ") is the affix name. Some prefix name must
        // follow the tag in the item name, and some suffix name must end it.
        assertTrue(affixes.stream().anyMatch(l -> l.contains("Prefix - ") && name.startsWith(name.substring(0, 5) + l.substring(14, l.indexOf(": ")) + " ")));
        assertTrue(affixes.stream().anyMatch(l -> l.contains("Suffix - ") && name.endsWith(" " + l.substring(14, l.indexOf(": ")))));
        for (var entry : artifact.get(DataComponents.ATTRIBUTE_MODIFIERS).modifiers()) {
            AttributeModifier modifier = entry.modifier();
            if (!modifier.id().getPath().startsWith("artifact/")) continue;
            // Every modifier with an artifact/ id must appear at the end of some affix line,
            // followed by the attribute's translated name. Flat amounts show as "+2.0 " and the
            // others as percentages, so 0.15 shows as "+15.0% ".
            String shown = modifier.operation() == AttributeModifier.Operation.ADD_VALUE
                    ? String.format(Locale.ROOT, "+%.1f ", modifier.amount()) : String.format(Locale.ROOT, "+%.1f%% ", modifier.amount() * 100);
            String stat = shown + Component.translatable(entry.attribute().value().getDescriptionId()).getString();
            assertTrue(affixes.stream().anyMatch(l -> l.endsWith(stat)), stat + " in " + affixes);
        }

        var enchantments = artifact.get(DataComponents.ENCHANTMENTS);
        // At least one enchantment must go past its normal maximum level.
        assertTrue(enchantments.keySet().stream().anyMatch(e -> enchantments.getLevel(e) > e.value().getMaxLevel()));
        // Compared by reference, so the drop must hold the very stack that killBossFor returned.
        ItemEntity drop = drops.stream().filter(d -> d.getItem() == artifact).findFirst().orElseThrow();
        assertTrue(drop.hasGlowingTag() && drop.isCustomNameVisible());
        BlockPos at = drop.blockPosition();
        // The chat notice must match this exact form, naming the player, the artifact and the
        // drop's block position in the overworld.
        String line = "ARTIFACT DROPPED for Alex: " + name + " at [" + at.getX() + ", " + at.getY() + ", " + at.getZ() + "] in minecraft:overworld";
        assertTrue(game.messages(player).stream().anyMatch(m -> m.getString().equals(line)), line);
        // The player must receive a loot sound packet that carries the tier index.
        assertTrue(player.receivedPayloads.contains(new LootSoundPayload(tier)));
    }

    @Test
    void noPromotionOfSafeZoneBossesOrCopies() {
        game.tick(64); // copies still queued by earlier games
        // One boss plus five plain zombies at the same spot feed the distance copies. After 100
        // ticks at least 10 monsters marked dxdDistanceDuplicate must be in the 20-block box, and
        // none of them may be a boss.
        boss(20000.5, 5000.5);
        for (int i = 0; i < 5; i++) game.spawn(EntityType.ZOMBIE, 20000.5, 64, 5000.5);
        game.tick(100);
        List<Monster> copies = level.getEntitiesOfClass(Monster.class, new AABB(19990, 60, 4990, 20010, 70, 5010),
                m -> m.getPersistentData().getBoolean("dxdDistanceDuplicate"));
        assertTrue(copies.size() >= 10);
        assertTrue(copies.stream().noneMatch(DXDMinibossManager::isMiniboss));
        // Twenty tries per kind at chance 0.5 would almost surely show a promotion if one were
        // allowed. The tries cover zombies at x = 500, plus withers, wardens and elder guardians
        // far out, spread 200 blocks apart in z.
        for (int i = 0; i < 20; i++) {
            assertFalse(DXDMinibossManager.isMiniboss(game.spawn(EntityType.ZOMBIE, 500, 64, 0)));
            assertFalse(DXDMinibossManager.isMiniboss(game.spawn(EntityType.WITHER, 20000, 64, i * 200)));
            assertFalse(DXDMinibossManager.isMiniboss(game.spawn(EntityType.WARDEN, 20000, 64, i * 200)));
            assertFalse(DXDMinibossManager.isMiniboss(game.spawn(EntityType.ELDER_GUARDIAN, 20000, 64, i * 200)));
        }
    }

    @Test
    void noFallDamageAndEnragedOnceAtHalfHealth() {
        Zombie boss = boss(20000.5, 0.5);
        // A 12-block fall dealing 50 damage must leave health at the 1024 cap and clear the fall
        // distance.
        boss.fallDistance = 12;
        game.hurt(boss, game.source(DamageTypes.FALL, null, null), 50);
        assertEquals(1024.0F, boss.getHealth());
        assertEquals(0.0F, boss.fallDistance);
        // 600 is still above half of 1024, so no enrage growl may play. 400 is below half and must
        // enrage the boss once: Speed rises to amplifier 2 or more, Strength to 1 or more, and
        // exactly one growl plays over the next 60 ticks.
        boss.setHealth(600);
        game.tick(40);
        assertEquals(0, level.playedSounds.stream().filter(s -> s.sound() == SoundEvents.ENDER_DRAGON_GROWL).count());
        boss.setHealth(400);
        game.tick(60);
        assertTrue(boss.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier() >= 2 && boss.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier() >= 1);
        assertEquals(1, level.playedSounds.stream().filter(s -> s.sound() == SoundEvents.ENDER_DRAGON_GROWL).count());
    }

    @Test
    void stuckBossBreaksDoorsOnlyWithMobGriefingAndNoHardBlocks() {
        Zombie boss = boss(20000.5, 0.5);
        // A two-block door stack directly east of the boss blocks its way to the player, who
        // stands 10 blocks beyond it.
        BlockPos door = new BlockPos(20001, 64, 0), upper = new BlockPos(20001, 65, 0);
        level.setBlock(door, Blocks.OAK_DOOR.defaultBlockState(), 3);
        level.setBlock(upper, Blocks.OAK_DOOR.defaultBlockState(), 3);
        game.join("Alex", 20010.5, 64, 0.5);
        GameRules.BooleanValue griefing = level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING);
        // With mobGriefing off the door must survive 100 ticks. Turning it on lets the boss break
        // both halves within 20 ticks.
        griefing.set(false, game.server());
        game.tick(100);
        assertEquals(Blocks.OAK_DOOR, block(door));
        griefing.set(true, game.server());
        game.tick(20);
        assertEquals(Blocks.AIR, block(door));
        assertEquals(Blocks.AIR, block(upper));

        // With cobblestone below and dirt above, only the dirt may be broken, even over 100 ticks.
        level.setBlock(door, Blocks.COBBLESTONE.defaultBlockState(), 3);
        level.setBlock(upper, Blocks.DIRT.defaultBlockState(), 3);
        game.tick(100);
        assertEquals(Blocks.COBBLESTONE, block(door));
        assertEquals(Blocks.AIR, block(upper));
    }

    @Test
    void suffocationShrinksBossUntilThereIsRoom() {
        // The boss is taller than 2.2 blocks (checked last), so stone at y = 66 over a boss
        // standing at y = 64 sits inside its head.
        Zombie boss = boss(20000.5, 0.5);
        float height = boss.getBbHeight();
        BlockPos above = BlockPos.containing(boss.getX(), 66, boss.getZ());
        level.setBlock(above, Blocks.STONE.defaultBlockState(), 3);
        // One point of in-wall damage shrinks the boss to 1.95, which fits under the stone. It
        // stays that small while the stone is there and regains its full height within 5 ticks of
        // the stone's removal.
        game.hurt(boss, game.source(DamageTypes.IN_WALL, null, null), 1);
        assertEquals(1.95F, boss.getBbHeight(), 1e-4);
        game.tick(20);
        assertEquals(1.95F, boss.getBbHeight(), 1e-4);
        level.setBlock(above, Blocks.AIR.defaultBlockState(), 3);
        game.tick(5);
        assertEquals(height, boss.getBbHeight(), 1e-4);
        assertTrue(height > 2.2F);
    }

    @Test
    void bossIdlesInsideSafeZone() {
        Zombie boss = boss(20000.5, 0.5);
        // x = 995.5 lies inside the zone where the boss must idle. A target set by hand must be
        // dropped within 20 ticks, and the newest navigation request must then have no target.
        boss.moveTo(995.5, 64, 0.5, 0, 0);
        ServerPlayer player = game.join("Alex", 1010.5, 64, 0.5);
        boss.setTarget(player);
        game.tick(20);
        assertNull(boss.getTarget());
        assertNull(last(boss.getNavigation()).target());
    }

    @Test
    void oneRewardRollPerParticipantWithTheirLooting() {
        // The killer and Steve, 37 blocks away, take part in the kill. Faraway, 197 blocks away,
        // does not, and must get no artifact notice.
        ServerPlayer killer = game.join("Alex", 101000.5, 64, 3.5);
        ServerPlayer near = game.join("Steve", 101000.5, 64, 40.5);
        ServerPlayer far = game.join("Faraway", 101000.5, 64, 200.5);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.enchant(level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.LOOTING), 3);
        killer.setItemSlot(EquipmentSlot.MAINHAND, sword);
        killBossFor(killer, 101000.5);
        List<Integer> carrots = level.getEntitiesOfClass(ItemEntity.class, new AABB(101000, 60, 0, 101001, 70, 1)).stream()
                .filter(d -> d.getItem().is(Items.GOLDEN_CARROT)).map(d -> d.getItem().getCount()).sorted().toList();
        assertEquals(2, carrots.size());
        // Sorted so drop order doesn't matter: one participant's carrot stack must hold 7 to 9 and
        // the other's 10 to 12.
        assertTrue(carrots.get(0) >= 7 && carrots.get(0) <= 9 && carrots.get(1) >= 10 && carrots.get(1) <= 12, carrots.toString());
        assertEquals(1, artifactLines(killer));
        assertEquals(1, artifactLines(near));
        assertEquals(0, artifactLines(far));
    }

    @Test
    void guaranteedLegendaryFromDifficulty100() {
        // With the tier loot rate multiplier at 0, a kill at x = 100000 must still give a "[LG] "
        // artifact. A kill at x = 99000 gives none, so the notice count stays at 1.
        DXDConfig.COMMON.tierLootRateMultiplier.set(0.0);
        ServerPlayer player = game.join("Alex", 100000.5, 64, 3.5);
        assertTrue(killBossFor(player, 100000.5).getItem().getHoverName().getString().startsWith("[LG] "));
        player.moveTo(99000.5, 64, 3.5, 0, 0);
        killBossFor(player, 99000.5);
        assertEquals(1, artifactLines(player));
        // Reset here as well as in restore, so the tests that run later see 1.3.
        DXDConfig.COMMON.tierLootRateMultiplier.set(1.3);
    }

    /**
     * Spawns zombies at (x, 64, z) until one is promoted, discarding the others so they don't
     * linger. At a spot where no zombie can be promoted this never returns.
     */
    private Zombie boss(double x, double z) {
        while (true) {
            Zombie zombie = game.spawn(EntityType.ZOMBIE, x, 64, z);
            if (DXDMinibossManager.isMiniboss(zombie)) return zombie;
            zombie.discard();
        }
    }

    // the artifact dropped for the player when it kills a boss at (x, 64, 0.5)
    private ItemEntity killBossFor(ServerPlayer player, double x) {
        Zombie boss = boss(x, 0.5);
        // 1,000,000 damage is far above the 1024 health cap, so one hit kills, and the damage
        // source names the player as the attacker.
        game.hurt(boss, game.source(DamageTypes.PLAYER_ATTACK, player, player), 1.0E6F);
        assertTrue(boss.isDeadOrDying());
        // Picks the first drop inside the boss's bounding box whose name carries a tier tag, or
        // null if there is none.
        return level.getEntitiesOfClass(ItemEntity.class, boss.getBoundingBox()).stream()
                .filter(d -> d.getItem().getHoverName().getString().matches("\\[(LG|DC|CS)] .*")).findFirst().orElse(null);
    }

    private static long artifactLines(ServerPlayer player) {
        // Counts the artifact notices this player received, matched by the text that comes before
        // the item name.
        return player.receivedMessages.stream().filter(m -> m.getString().startsWith("ARTIFACT DROPPED for " + player.getName().getString())).count();
    }

    private Block block(BlockPos pos) {
        return level.getBlockState(pos).getBlock();
    }

    private static PathNavigation.Request last(PathNavigation navigation) {
        // The newest path request. It throws if the boss never asked for a path.
        return navigation.requests.get(navigation.requests.size() - 1);
    }
}
