/*
 * Checks what dxd currency and special loot do when a zombie dies, when loot lies on the ground,
 * in tooltips and during smithing-table crafts. A single game is shared by every test in the
 * class. start() joins Alex far out at x 5000 and Steve at the origin, then raises Alex's command
 * luck by 1000 before any test runs. Tests get zombies through zombie() and their drops through
 * kill(), which credits the kill to Alex and clears the dropped entities. Because the game and
 * config are shared, restore() puts every changed config value and the excluded-item tag back
 * after each test.
 */
package com.drarivio.dxd;

import static com.drarivio.dxd.init.DxdModItems.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.difficulty.DXDGearRegistry;
import com.drarivio.dxd.difficulty.DXDLootSoundNetwork.LootSoundPayload;
import com.drarivio.dxd.difficulty.DXDMinibossManager;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;
import standin.Tags;

class CurrencyLootTest {
    @TempDir
    static Path runDir;
    static Game game;
    static ServerPlayer alex, steve;
    /**
     * Z coordinate of the next spawn. zombie() advances it by 8, so kill()'s search box, the
     * zombie's box grown by 2 blocks, never reaches another kill's drops.
     */
    static int spot;
    /**
     * TIER_ORBS order matters: minibossCurrency expects the loot sound payload of a tier orb to
     * carry that orb's index in this list.
     */
    static List<Item> RARE, TIER_ORBS;

    @BeforeAll
    static void start() {
        game = Game.start(runDir);
        // Items are read from their suppliers only here, after the game has started, because all()
        // calls get() at once.
        RARE = all(MIRROR_OF_KALANDRA, HINEKORAS_LOCK, OMEN_OF_WHITTLING, OMEN_OF_DEXTRAL_ERASURE,
                OMEN_OF_SINISTRAL_ERASURE, OMEN_OF_HOMOGENIZING_EXALTATION, OMEN_OF_CORRUPTION, OMEN_OF_GREATER_EXALTATION,
                GREATER_EXALTED_ORB, GREATER_CHAOS_ORB, PERFECT_EXALTED_ORB, PERFECT_CHAOS_ORB);
        TIER_ORBS = all(LEGENDARY_ORB, DEMONIC_ORB, COSMIC_ORB);
        // Alex stands at x 5000, where the zombies used for full currency drops are spawned. Steve
        // stays near the origin so currencyDrops can check that the Mirror broadcast also reaches
        // a distant player.
        alex = game.join("Alex", 5000, 64, 0);
        steve = game.join("Steve", 0, 64, 0);
        // Runs the command as Alex at permission level 2. With 1000 luck, currencyDrops expects
        // every item in RARE from a single kill.
        game.command(game.sourceOf(alex, 2), "dxd luck 1000");
    }

    @AfterEach
    void restore() {
        // These are the values each test starts from. For example, safeZoneCurrency relies on the
        // 0.25 safe-zone multiplier still letting common currency drop.
        DXDConfig.Common c = DXDConfig.COMMON;
        c.safeZoneCurrencyMultiplier.set(0.25D);
        c.currencyDrops.set(true);
        c.protectSpecialLoot.set(true);
        c.baseMinibossChance.set(0.015D);
        c.maxMinibossChance.set(0.08D);
        c.maxCombinedTierOrbChance.set(0.15D);
        c.bossCurrencyBaseDrops.set(1);
        c.bossCurrencyMaxDrops.set(3);
        // Undoes the exclusions added by dropSwitches so later kills drop the exalted orb and iron
        // sword again.
        Tags.clear(DXDGearRegistry.EXCLUDED_ITEMS);
    }

    /**
     * Spawns at x until a zombie's miniboss status matches the boss flag. Spawns that don't match
     * stay in the world at their own spots.
     */
    static Zombie zombie(double x, boolean boss) {
        Zombie zombie;
        do {
            zombie = game.spawn(EntityType.ZOMBIE, x, 64, spot += 8);
        } while (DXDMinibossManager.isMiniboss(zombie) != boss);
        return zombie;
    }

    static List<ItemStack> kill(Zombie zombie) {
        // 1e9 damage kills even a distance-scaled or miniboss zombie in one hit. Alex as attacker
        // makes the drops and broadcasts name him.
        game.hurt(zombie, game.source(DamageTypes.PLAYER_ATTACK, alex, alex), 1.0E9F);
        // Collects the drops before discarding their entities; the returned stacks are read from
        // the same list afterwards.
        List<ItemEntity> items = game.level().getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox().inflate(2));
        items.forEach(Entity::discard);
        return items.stream().map(ItemEntity::getItem).toList();
    }

    static Set<Item> items(List<ItemStack> drops) {
        return drops.stream().map(ItemStack::getItem).collect(Collectors.toSet());
    }

    /**
     * Counts only items whose registry namespace is "dxd" and sums their stack sizes, so vanilla
     * drops such as rotten flesh or worn gear never count.
     */
    static int dxdCount(List<ItemStack> drops) {
        return drops.stream().filter(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace().equals("dxd")).mapToInt(ItemStack::getCount).sum();
    }

    @SafeVarargs
    static List<Item> all(Supplier<? extends Item>... items) {
        // Each supplier is resolved when all() runs, and the result is cast to Item so mixed item
        // subclasses fit one list.
        return Arrays.stream(items).map(Supplier::get).map(Item.class::cast).toList();
    }

    static List<String> text(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }

    /**
     * Uses the omen from the main hand to activate it, then puts that same stack into the given
     * inventory slot. The main hand is then free for the currency, and the tooltip in tooltips
     * reads the activated stack.
     */
    static void activate(ServerPlayer player, ItemStack omen, int slot) {
        player.setItemInHand(InteractionHand.MAIN_HAND, omen);
        game.useItem(player);
        player.getInventory().setItem(slot, omen);
    }

    @Test
    void currencyDrops() {
        // A normal zombie at x 5000 is outside the safe zone, so the full currency table applies.
        List<ItemStack> drops = kill(zombie(5000, false));
        assertTrue(items(drops).containsAll(all(EXALTED_ORB, CHAOS_ORB, VAAL_ORB, ANNULMENT_ORB, DIVINE_ORB, FRACTURING_ORB)));
        assertTrue(items(drops).containsAll(RARE));
        // Exactly two essence stacks are expected; they are matched by the "essence_of_" text in
        // their description id.
        assertEquals(2, drops.stream().filter(s -> s.getItem().getDescriptionId().contains("essence_of_")).count());
        for (ServerPlayer player : List.of(alex, steve))
            assertTrue(text(game.messages(player)).stream().anyMatch(line -> line.contains("A MIRROR OF KALANDRA HAS DROPPED for Alex from ")));
    }

    @Test
    void specialLootOnTheGround() {
        // A dropped Legendary Orb joins the "dxd_glow_lg" team with gold colour, which tints its
        // glow.
        ItemEntity orb = alex.drop(new ItemStack(LEGENDARY_ORB.get()), false);
        Scoreboard scoreboard = game.level().getScoreboard();
        PlayerTeam team = scoreboard.getPlayersTeam(orb.getScoreboardName());
        assertEquals("dxd_glow_lg", team.getName());
        assertEquals(ChatFormatting.GOLD, team.getColor());
        // hurt returns false because special-loot protection refuses lava and explosion damage, so
        // the orb stays alive.
        assertFalse(game.hurt(orb, game.source(DamageTypes.LAVA, null, null), 5.0F));
        assertFalse(game.hurt(orb, game.source(DamageTypes.EXPLOSION, null, null), 5.0F));
        assertTrue(orb.isAlive());
        orb.discard();
        // Discarding the orb also takes its entity out of the glow team.
        assertNull(scoreboard.getPlayersTeam(orb.getScoreboardName()));
    }

    @Test
    void tooltips() {
        List<String> orb = text(game.tooltip(new ItemStack(EXALTED_ORB.get()), alex));
        assertEquals(List.of("Exalted Orb", "Adds one weighted affix in an open slot. Maximum: three prefixes and three suffixes.",
                "Main hand: currency | Offhand: target", "Right-click a Smithing Table to commit the result."), orb);
        ItemStack omen = new ItemStack(OMEN_OF_CORRUPTION.get());
        activate(alex, omen, 9);
        // Once the omen is activated, its tooltip gains the waiting line until a matching craft
        // uses it.
        assertTrue(text(game.tooltip(omen, alex)).contains("ACTIVE — waiting for a compatible craft."));
    }

    @Test
    void safeZoneCurrency() {
        // x 10 is inside the safe zone: common currency still drops at the 0.25 multiplier, but
        // none of the RARE items do.
        Set<Item> drops = items(kill(zombie(10, false)));
        assertTrue(drops.contains(EXALTED_ORB.get()));
        assertTrue(Collections.disjoint(drops, RARE));
        DXDConfig.COMMON.safeZoneCurrencyMultiplier.set(0.0D);
        // With the multiplier at 0, a safe-zone kill drops no dxd items at all.
        assertEquals(0, dxdCount(kill(zombie(10, false))));
    }

    @Test
    void minibossCurrency() {
        // A miniboss chance of 0.5 keeps zombie(..., true) short. A combined tier-orb chance of
        // 1.0 makes every miniboss kill drop one tier orb, which orElseThrow below depends on.
        DXDConfig.COMMON.baseMinibossChance.set(0.5D);
        DXDConfig.COMMON.maxMinibossChance.set(0.5D);
        DXDConfig.COMMON.maxCombinedTierOrbChance.set(1.0D);
        int payloads = alex.receivedPayloads.size();
        // A normal zombie must drop no tier orb and send Alex no loot sound payload.
        assertTrue(Collections.disjoint(items(kill(zombie(5000, false))), TIER_ORBS));
        assertEquals(payloads, alex.receivedPayloads.size());

        // With zero boss currency, the plain kill's drops serve as the baseline for the last
        // check.
        DXDConfig.COMMON.bossCurrencyBaseDrops.set(0);
        DXDConfig.COMMON.bossCurrencyMaxDrops.set(0);
        int messages = game.messages(alex).size();
        List<ItemStack> plain = kill(zombie(5000, true));
        ItemStack orb = plain.stream().filter(s -> TIER_ORBS.contains(s.getItem())).findFirst().orElseThrow();
        // Takes only the chat lines Alex received after this kill.
        List<String> lines = text(game.messages(alex).subList(messages, game.messages(alex).size()));
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("TIER ORB DROPPED for Alex: " + orb.getHoverName().getString() + " at [")));
        List<Object> sent = List.copyOf(alex.receivedPayloads.subList(payloads, alex.receivedPayloads.size()));
        // The payload carries the orb's position in TIER_ORBS: 0 for Legendary, 1 for Demonic, 2
        // for Cosmic.
        assertTrue(sent.contains(new LootSoundPayload(TIER_ORBS.indexOf(orb.getItem()))));
        // One payload is sent for each TIER ORB or ARTIFACT broadcast line, no more and no less.
        assertEquals(lines.stream().filter(line -> line.startsWith("TIER ORB DROPPED") || line.startsWith("ARTIFACT DROPPED")).count(), sent.size());

        DXDConfig.COMMON.bossCurrencyBaseDrops.set(64);
        DXDConfig.COMMON.bossCurrencyMaxDrops.set(2);
        // A base of 64 with a max of 2 must add exactly two dxd items over the zero-drop kill, so
        // the max caps the base.
        assertEquals(dxdCount(plain) + 2, dxdCount(kill(zombie(5000, true))));
    }

    @Test
    void dropSwitches() {
        // Both a dxd currency item and a vanilla weapon are excluded; the helmet is not excluded
        // and must still drop.
        Tags.add(DXDGearRegistry.EXCLUDED_ITEMS, BuiltInRegistries.ITEM.getKey(EXALTED_ORB.get()), BuiltInRegistries.ITEM.getKey(Items.IRON_SWORD));
        Zombie zombie = zombie(5000, false);
        zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
        // A chance above 1 makes the equipment drop on every death, so only the exclusion can stop
        // the sword.
        zombie.setDropChance(EquipmentSlot.MAINHAND, 2.0F);
        zombie.setDropChance(EquipmentSlot.HEAD, 2.0F);
        Set<Item> drops = items(kill(zombie));
        assertTrue(drops.containsAll(List.of(CHAOS_ORB.get(), Items.DIAMOND_HELMET)));
        assertFalse(drops.contains(EXALTED_ORB.get()) || drops.contains(Items.IRON_SWORD));

        // With currency drops off, nothing from the dxd namespace drops.
        DXDConfig.COMMON.currencyDrops.set(false);
        assertEquals(0, dxdCount(kill(zombie(5000, false))));

        // Without protection, lava destroys the orb and removes its entity.
        DXDConfig.COMMON.protectSpecialLoot.set(false);
        ItemEntity orb = alex.drop(new ItemStack(LEGENDARY_ORB.get()), false);
        game.hurt(orb, game.source(DamageTypes.LAVA, null, null), 5.0F);
        assertTrue(orb.isRemoved());
    }

    @Test
    void craftingPreviews() {
        // A new player means no omens activated by other tests are in this inventory. The player
        // stands at the origin, so the table at x 2 is in reach.
        ServerPlayer player = game.join("Cora", 0, 64, 0);
        BlockPos table = new BlockPos(2, 64, 0);
        game.level().setBlock(table, Blocks.SMITHING_TABLE.defaultBlockState(), 3);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        player.setItemInHand(InteractionHand.OFF_HAND, sword);
        ItemStack exalted = new ItemStack(EXALTED_ORB.get(), 8);
        player.setItemInHand(InteractionHand.MAIN_HAND, exalted);
        // The sword is the offhand target and the exalted orb is in the main hand. Two uses commit
        // two affixes, which later show as the two "[Roll: +" tooltip lines.
        game.useItemOn(player, table);
        game.useItemOn(player, table);

        // Hinekora's Lock is activated in slot 1, then the same exalted stack goes back into the
        // main hand so the sword's tooltip previews the next exalt.
        activate(player, new ItemStack(HINEKORAS_LOCK.get()), 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, exalted);
        List<String> lines = text(game.tooltip(sword, player));
        assertEquals(2, lines.stream().filter(line -> line.contains("  [Roll: +")).count());
        // The line after the "Hinekora foresees:" header is the predicted affix.
        String foreseen = lines.get(lines.indexOf("Hinekora foresees:") + 1);
        // Snapshots the lore so that only the line added by the third exalt remains after the
        // craft.
        List<String> before = text(sword.get(DataComponents.LORE).lines());
        game.useItemOn(player, table);
        List<String> added = text(sword.get(DataComponents.LORE).lines()).stream()
                .filter(line -> !before.contains(line)).toList();
        // The added lore line, prefixed with "Adds " and with its first " - " turned into a space,
        // must equal the foreseen text exactly.
        assertEquals(List.of(foreseen), added.stream().map(line -> "Adds " + line.replaceFirst(" - ", " ")).toList());

        // Omen of Whittling combined with a Chaos Orb must mark exactly one affix with "✦ " in the
        // tooltip.
        activate(player, new ItemStack(OMEN_OF_WHITTLING.get()), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CHAOS_ORB.get()));
        List<String> marked = text(game.tooltip(sword, player)).stream().filter(line -> line.startsWith("✦ ")).toList();
        game.useItemOn(player, table);
        String craft = text(game.messages(player)).getLast();
        // Cuts the removed affix's name out of a message shaped like "Chaos: removed X and added
        // ...".
        String removed = craft.substring("Chaos: removed ".length(), craft.indexOf(" and added"));
        assertEquals(1, marked.size());
        // Once the " Prefix -" or " Suffix -" tag is stripped, the marked line must name the affix
        // the chaos craft actually removed, so the mark predicts the removal.
        assertTrue(marked.get(0).replaceFirst(" (Prefix|Suffix) -", "").startsWith("✦ " + removed + ": "), marked + " / " + craft);
    }
}
