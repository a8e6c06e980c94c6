/*
 * Starts a game in a temporary run folder and checks that the mod's setup is in place. It covers
 * the counts of its items and sounds, its luck_boost effect, and its creative tab's name, icon and
 * item order. It also checks the common config written on start, its two client-bound payload ids,
 * its config screen, and that a player can run its luck command.
 */
package com.drarivio.dxd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivio.dxd.init.DxdModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class ModLoadsTest {
    @TempDir
    Path runDir;

    @Test
    void modLoads() throws Exception {
        Game game = Game.start(runDir);

        // 38 items in the dxd namespace, matching the 38 entries the creative tab must show below.
        assertEquals(38, BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("dxd")).count());
        assertEquals(12, BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(id -> id.getNamespace().equals("dxd")).count());
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(ResourceLocation.fromNamespaceAndPath("dxd", "luck_boost")));

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("dxd", "dx_d_tab"));
        assertEquals("DIST x DIFF", tab.getDisplayName().getString());
        assertEquals(DxdModItems.DEMONIC_ORB.get(), tab.getIconItem().getItem());
        List<ItemStack> items = tab.standinDisplayItems();
        assertEquals(38, items.size());
        assertEquals(DxdModItems.LUCKY_CLOVER.get(), items.get(0).getItem());
        assertEquals(DxdModItems.OMEN_OF_GREATER_EXALTATION.get(), items.get(37).getItem());
        // Index 2 must show the display name "Exalted Orb", which checks item names as well as
        // ids.
        assertEquals("Exalted Orb", items.get(2).getHoverName().getString());

        // The common config must be written into the run folder on start, with safeDistance at
        // 1000.
        assertTrue(Files.readString(runDir.resolve("config/dxd-common.toml")).contains("safeDistance = 1000"));
        // Comparing as lists checks the order of the two payload ids as well as the ids
        // themselves.
        assertEquals(List.of(ResourceLocation.fromNamespaceAndPath("dxd", "loot_sound"), ResourceLocation.fromNamespaceAndPath("dxd", "difficulty_status")),
                List.copyOf(PayloadRegistrar.PLAY_TO_CLIENT.keySet()));
        assertTrue(game.mods().container("dxd").getCustomExtension(IConfigScreenFactory.class).isPresent());

        ServerPlayer player = game.join("Alex", 0, 64, 0);
        // The command must return 1 and report a luck of 0.00 for a player who has just joined.
        assertEquals(1, game.command(game.sourceOf(player, 2), "dxd luck get"));
        assertTrue(game.messages(player).stream().map(Component::getString).anyMatch(line -> line.startsWith("Artifact Luck: 0.00 total")));
    }
}
