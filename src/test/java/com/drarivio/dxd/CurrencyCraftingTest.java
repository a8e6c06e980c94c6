/*
 * Tests currency crafting on a smithing table, grindstone salvage and omens. Each test starts a
 * fresh Game in its own temp directory, with a player at x 5000 and the table and grindstone
 * beside him, so items never leak between tests. A craft means right-clicking the table with eight
 * orbs in the main hand while the target sits in the offhand. Results are read from the last
 * action-bar message and from the target's name and lore lines. An omen is activated by using it,
 * then parked in an inventory slot, and the next craft that applies to it consumes it.
 */
package com.drarivio.dxd;

import static com.drarivio.dxd.init.DxdModItems.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.init.DxdModSounds;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class CurrencyCraftingTest {
    static final BlockPos TABLE = new BlockPos(5001, 64, 0), GRINDSTONE = new BlockPos(5002, 64, 0);
    @TempDir
    Path runDir;
    Game game;
    ServerPlayer player;

    /**
     * Runs before every test, with a non-static TempDir, so each test gets a fresh world.
     */
    @BeforeEach
    void start() {
        game = Game.start(runDir);
        player = game.join("Crafter", 5000, 64, 0);
        // Flag 3 places each block with a neighbour update and sends it to clients.
        game.level().setBlock(TABLE, Blocks.SMITHING_TABLE.defaultBlockState(), 3);
        game.level().setBlock(GRINDSTONE, Blocks.GRINDSTONE.defaultBlockState(), 3);
    }

    // right-clicks the table with 8 of `orb`; checks one was spent (or none) and returns the action-bar answer
    String craft(ItemLike orb, boolean spent) {
        // Eight orbs make a spent orb show as a count of 7.
        ItemStack orbs = new ItemStack(orb, 8);
        player.setItemInHand(InteractionHand.MAIN_HAND, orbs);
        // The table answers SUCCESS even when it refuses; a refusal only shows in the unspent
        // count and the message.
        assertEquals(InteractionResult.SUCCESS, game.useItemOn(player, TABLE));
        assertEquals(spent ? 7 : 8, orbs.getCount());
        return last();
    }

    String last() {
        // Fails if the player has had no message yet.
        List<Component> messages = game.messages(player);
        return messages.get(messages.size() - 1).getString();
    }

    ItemStack hold(ItemStack target) {
        player.setItemInHand(InteractionHand.OFF_HAND, target);
        return target;
    }

    /**
     * Each Exalted Orb adds one affix, so exalted(4) gives a fresh diamond sword with four
     * affixes.
     */
    ItemStack exalted(int affixes) {
        ItemStack sword = hold(new ItemStack(Items.DIAMOND_SWORD));
        IntStream.range(0, affixes).forEach(i -> craft(EXALTED_ORB, true));
        return sword;
    }

    // activates an omen in the main hand and keeps it in inventory slot `slot`
    ItemStack omen(ItemLike item, int slot) {
        // After use the same stack object goes into the slot, so the test can later check that the
        // craft emptied it.
        ItemStack omen = new ItemStack(item);
        player.setItemInHand(InteractionHand.MAIN_HAND, omen);
        assertEquals(InteractionResult.SUCCESS, game.useItem(player));
        player.getInventory().setItem(slot, omen);
        return omen;
    }

    static List<String> lore(ItemStack stack) {
        // The stack must carry a lore component; get returns null otherwise and the call chain
        // fails.
        return stack.get(DataComponents.LORE).lines().stream().map(Component::getString).toList();
    }

    /**
     * Matching "fix - " counts both "Prefix - " and "Suffix - " lines, that is, every affix.
     */
    static long lines(ItemStack stack, String part) {
        return lore(stack).stream().filter(line -> line.contains(part)).count();
    }

    static String name(ItemStack stack) {
        return stack.getHoverName().getString();
    }

    @Test
    void currencyCrafting() {
        ItemStack sword = hold(new ItemStack(Items.DIAMOND_SWORD));
        // The first Exalted Orb on a plain sword also tags it [UT] and adds exactly one modifier
        // in the dxd namespace.
        assertTrue(craft(EXALTED_ORB, true).startsWith("[UT] Exalted: added "));
        assertTrue(name(sword).startsWith("[UT] "));
        assertEquals(1, lines(sword, "fix - "));
        assertEquals(1, sword.get(DataComponents.ATTRIBUTE_MODIFIERS).modifiers().stream().filter(e -> e.modifier().id().getNamespace().equals("dxd")).count());
        assertTrue(game.level().playedSounds.stream().anyMatch(s -> s.sound() == DxdModSounds.EXALTED_USE.get()));
        assertEquals(24, game.level().particles.get(game.level().particles.size() - 1).count());
        for (int i = 0; i < 5; i++) {
            craft(EXALTED_ORB, true);
        }
        // Six affixes in all fill three prefix and three suffix slots; a seventh is refused and
        // the orb kept.
        assertEquals(List.of(3L, 3L), List.of(lines(sword, "Prefix - "), lines(sword, "Suffix - ")));
        assertEquals("This item already has three prefixes and three suffixes.", craft(EXALTED_ORB, false));
        hold(ItemStack.EMPTY);
        assertEquals("Put the item to modify in your offhand.", craft(EXALTED_ORB, false));

        hold(sword);
        craft(LEGENDARY_ORB, true);
        assertTrue(name(sword).startsWith("[LG] "));
    }

    @Test
    void omens() {
        ItemStack omen = omen(OMEN_OF_GREATER_EXALTATION, 5);
        // The omen gets a glint while it is active, and it makes one Exalted Orb add two affixes
        // before being used up.
        assertEquals("Activated Omen of Greater Exaltation.", last());
        assertTrue(omen.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
        ItemStack sword = exalted(1);
        assertEquals(2, lines(sword, "fix - "));
        assertTrue(omen.isEmpty());
    }

    @Test
    void grindstoneSalvage() {
        ItemStack sword = exalted(1);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        player.setShiftKeyDown(true);
        // Sneak-using the grindstone with a [UT] sword does nothing; only after the sword is
        // raised to [LG], and only while sneaking, is it salvaged into a shard.
        assertEquals(InteractionResult.PASS, game.useItemOn(player, GRINDSTONE));
        hold(sword);
        craft(LEGENDARY_ORB, true);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        player.setShiftKeyDown(false);
        assertEquals(InteractionResult.PASS, game.useItemOn(player, GRINDSTONE));
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, game.useItemOn(player, GRINDSTONE));
        assertTrue(sword.isEmpty());
        assertTrue(player.getMainHandItem().is(LEGENDARY_SHARD.get()));
        assertTrue(last().startsWith("Salvaged [LG] ") && last().endsWith(" into Legendary Shard"));
    }

    @Test
    void chaosAndDivine() {
        ItemStack sword = exalted(4);
        // Fracturing needs at least four affixes and marks one lore line with " [F]".
        assertTrue(craft(FRACTURING_ORB, true).startsWith("[F] Fractured "));
        String fractured = lore(sword).stream().filter(line -> line.endsWith(" [F]")).findFirst().orElseThrow();
        for (int i = 0; i < 4; i++) {
            List<String> before = lore(sword);
            assertTrue(craft(CHAOS_ORB, true).startsWith("Chaos: removed "));
            assertEquals(4, lines(sword, "fix - "));
            // Chaos swaps exactly one affix, so all but one line of the new lore were there
            // before, the count stays 4, and the fractured line survives.
            assertEquals(lore(sword).size() - 1, lore(sword).stream().filter(before::contains).count());
            assertTrue(lore(sword).contains(fractured));
        }
        List<String> before = lore(sword);
        assertEquals("Divine: every affix value was rerolled.", craft(DIVINE_ORB, true));
        // Divine keeps each affix name (the text before ':') but rerolls values, again sparing the
        // fractured line.
        assertEquals(before.stream().map(line -> line.split(":")[0]).toList(), lore(sword).stream().map(line -> line.split(":")[0]).toList());
        assertNotEquals(before, lore(sword));
        assertTrue(lore(sword).contains(fractured));
    }

    @Test
    void vaal() {
        exalted(2);
        double failureChance = DXDConfig.COMMON.vaalFailureChance.get();
        // Forcing the failure chance to 1.0 makes the Vaal outcome certain; finally puts the
        // static config back for the other tests.
        DXDConfig.COMMON.vaalFailureChance.set(1.0D);
        try {
            assertTrue(craft(VAAL_ORB, true).startsWith("Vaal: nothing visible happened."));
            // A corrupted item refuses every listed orb and essence with no orb spent.
            for (ItemLike orb : List.of(EXALTED_ORB, CHAOS_ORB, DIVINE_ORB, VAAL_ORB, ANNULMENT_ORB, FRACTURING_ORB, LEGENDARY_ORB, GREATER_EXALTED_ORB, ESSENCE_OF_HEALTH)) {
                assertEquals("Corrupted items cannot be modified.", craft(orb, false));
            }
            assertEquals("Corrupted items cannot be mirrored.", craft(MIRROR_OF_KALANDRA, false));
            // Omen of Corruption on a new sword overrides the forced failure and is used up.
            ItemStack omen = omen(OMEN_OF_CORRUPTION, 5);
            exalted(2);
            assertFalse(craft(VAAL_ORB, true).contains("nothing visible"));
            assertTrue(omen.isEmpty());
        } finally {
            DXDConfig.COMMON.vaalFailureChance.set(failureChance);
        }
    }

    @Test
    void annulmentAndFracturing() {
        ItemStack sword = exalted(3);
        // Three affixes are below the four fracturing needs.
        assertEquals("Fracturing requires an item with at least four affixes.", craft(FRACTURING_ORB, false));
        assertTrue(craft(ANNULMENT_ORB, true).startsWith("Annulled "));
        assertEquals(2, lines(sword, "fix - "));
        craft(EXALTED_ORB, true);
        craft(EXALTED_ORB, true);
        craft(FRACTURING_ORB, true);
        assertEquals("This item already has a fractured affix.", craft(FRACTURING_ORB, false));
        String fractured = lore(sword).stream().filter(line -> line.endsWith(" [F]")).findFirst().orElseThrow();
        // With four affixes, one of them fractured, three annulments remove every other affix, and
        // a fourth finds nothing it may remove.
        for (int i = 0; i < 3; i++) {
            craft(ANNULMENT_ORB, true);
        }
        assertEquals("There are no removable DIST x DIFF affixes left to annul.", craft(ANNULMENT_ORB, false));
        assertEquals(1, lines(sword, "fix - "));
        assertTrue(lore(sword).contains(fractured));
    }

    @Test
    void tierOrbsAndFloors() {
        exalted(1);
        // Both Demonic and Greater Exalted need a LEGENDARY target; once raised, Greater orbs add
        // [LG] affixes and, after Demonic, Perfect orbs add [DC].
        assertEquals("DEMONIC Orb requires a LEGENDARY item.", craft(DEMONIC_ORB, false));
        assertEquals("LG or better item tier required for this Exalted Orb.", craft(GREATER_EXALTED_ORB, false));
        assertTrue(craft(LEGENDARY_ORB, true).startsWith("[LG] Raised item tier to LEGENDARY."));
        assertTrue(craft(GREATER_EXALTED_ORB, true).startsWith("[LG] Exalted: added "));
        assertTrue(craft(GREATER_CHAOS_ORB, true).contains(" and added [LG] "));
        craft(DEMONIC_ORB, true);
        assertTrue(craft(PERFECT_EXALTED_ORB, true).startsWith("[DC] Exalted: added "));
        assertTrue(craft(PERFECT_CHAOS_ORB, true).contains(" and added [DC] "));
        assertTrue(craft(COSMIC_ORB, true).startsWith("[CS] "));
    }

    @Test
    void essences() {
        hold(new ItemStack(Items.DIAMOND_SWORD));
        // A plain sword has no Exalted affix, so the essence is refused before any tier check.
        assertEquals("Essences require at least one Exalted affix (UT or better).", craft(ESSENCE_OF_HEALTH, false));
        ItemStack sword = exalted(1);
        assertEquals("Greater Essences require a Legendary or better item.", craft(ESSENCE_OF_VIGOR, false));
        assertTrue(craft(ESSENCE_OF_HEALTH, true).startsWith("[C] Essence of Health added "));
        assertEquals(1, lines(sword, "[C] "));
        craft(LEGENDARY_ORB, true);
        // Only one [C] essence affix is allowed per item, so a fresh sword is exalted and raised
        // for Vigor.
        assertEquals("This item already has its one [C] Essence affix.", craft(ESSENCE_OF_VIGOR, false));
        exalted(1);
        craft(LEGENDARY_ORB, true);
        assertTrue(craft(ESSENCE_OF_VIGOR, true).startsWith("[C] Essence of Vigor added "));
    }

    @Test
    void mirror() {
        ItemStack sword = exalted(1);
        craft(MIRROR_OF_KALANDRA, true);
        // Slots 0–40 cover the whole player inventory; exactly one item there is marked
        // [MIRRORED].
        assertEquals(1, IntStream.range(0, 41).filter(i -> name(player.getInventory().getItem(i)).endsWith("[MIRRORED]")).count());
        ItemStack copy = hold(player.getInventory().getItem(1));
        assertEquals(lore(sword), lore(copy));
        assertEquals("A mirrored copy cannot be mirrored again.", craft(MIRROR_OF_KALANDRA, false));
        assertEquals("Mirrored copies cannot be modified.", craft(EXALTED_ORB, false));
        hold(new ItemStack(CHAOS_ORB));
        assertEquals("Currency cannot be mirrored.", craft(MIRROR_OF_KALANDRA, false));
        // A stack of two swords must be split before it can be mirrored.
        hold(new ItemStack(Items.DIAMOND_SWORD, 2));
        assertEquals("Split the target down to one item before mirroring it.", craft(MIRROR_OF_KALANDRA, false));
    }

    @Test
    void creativeAndOmenRules() {
        player.getAbilities().instabuild = true;
        ItemStack sword = hold(new ItemStack(Items.DIAMOND_SWORD));
        // In creative the orb is not spent, yet the affix is still added.
        craft(EXALTED_ORB, false);
        assertEquals(1, lines(sword, "fix - "));
        player.getAbilities().instabuild = false;

        omen(OMEN_OF_DEXTRAL_ERASURE, 5);
        // Using an active omen again switches it off.
        assertEquals(InteractionResult.SUCCESS, game.useItem(player));
        assertEquals("Deactivated Omen of Dextral Erasure.", last());
        ItemStack dextral = omen(OMEN_OF_DEXTRAL_ERASURE, 5);
        ItemStack sinistral = omen(OMEN_OF_SINISTRAL_ERASURE, 6);
        sword = exalted(6);
        craft(CHAOS_ORB, true);
        // One Chaos Orb uses up both erasure omens at once.
        assertTrue(dextral.isEmpty() && sinistral.isEmpty());

        dextral = omen(OMEN_OF_DEXTRAL_ERASURE, 5);
        List<String> before = lore(sword);
        craft(CHAOS_ORB, true);
        assertTrue(dextral.isEmpty());
        // With only Dextral active, Chaos leaves every prefix line untouched.
        assertEquals(before.stream().filter(line -> line.contains("Prefix - ")).toList(), lore(sword).stream().filter(line -> line.contains("Prefix - ")).toList());

        // The lock and sword copies are taken while the lock is active. Rolling Divine on the
        // copied sword under the copied lock must give the same lore as the original.
        ItemStack lock = omen(HINEKORAS_LOCK, 5), lockCopy = lock.copy(), swordCopy = sword.copy();
        craft(DIVINE_ORB, true);
        assertTrue(lock.isEmpty());
        player.getInventory().setItem(5, lockCopy);
        hold(swordCopy);
        craft(DIVINE_ORB, true);
        assertEquals(lore(sword), lore(swordCopy));
    }
}
