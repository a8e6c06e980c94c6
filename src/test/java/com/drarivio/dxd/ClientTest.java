/*
 * Drives the client side through the Game harness: loot popups and sounds, the debug difficulty
 * line, the paged config screen and the panel shader. All tests share one game and one player,
 * "Steve", who is moved wherever a test needs him. The static config values that tests change are
 * put back after each test. Widgets are found by the start of their label on whichever screen is
 * currently open.
 */
package com.drarivio.dxd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivio.dxd.client.DXDConfigScreen;
import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.difficulty.DXDLootSoundNetwork;
import com.drarivio.dxd.difficulty.DXDMinibossManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class ClientTest {
    @TempDir
    static Path runDir;
    static Game game;
    static ServerPlayer player;

    @BeforeAll
    static void start() {
        game = Game.start(runDir);
        player = game.join("Steve", 101000, 64, 0);
    }

    /**
     * DXDConfig.COMMON is static and outlives each test; configScreen saves 1500 and
     * debugLineAndPanelShader turns the debug line off.
     */
    @AfterEach
    void restore() {
        DXDConfig.COMMON.safeDistance.set(1000);
        DXDConfig.COMMON.showDebugDifficulty.set(true);
    }

    static ResourceLocation dxd(String path) {
        return ResourceLocation.fromNamespaceAndPath("dxd", path);
    }

    /**
     * Every child is cast to AbstractWidget, so a child of another type would throw. The first
     * match by label prefix wins, and none found fails the test.
     */
    static AbstractWidget widget(String label) {
        return Minecraft.getInstance().screen.children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    static void press(String label) {
        ((Button) widget(label)).onPress();
    }

    static List<String> strings(GuiGraphics frame) {
        return frame.strings.stream().map(GuiGraphics.Text::text).toList();
    }

    @Test
    void lootPopupAndDebugLine() {
        player.moveTo(101000, 64, 0, 0, 0);
        Zombie boss = null;
        // Up to 1000 zombies are spawned until one is a miniboss; spawn may return null, so nulls
        // are skipped.
        for (int i = 0; i < 1000 && boss == null; i++) {
            Zombie zombie = game.spawn(EntityType.ZOMBIE, 101002, 64, 0);
            if (zombie != null && DXDMinibossManager.isMiniboss(zombie)) boss = zombie;
        }
        assertNotNull(boss);
        int played = game.playedSounds().size();
        assertTrue(game.hurt(boss, game.source(DamageTypes.PLAYER_ATTACK, player, player), 1e9f));
        assertTrue(game.messages(player).stream().anyMatch(m -> m.getString().startsWith("ARTIFACT DROPPED for Steve: [LG]")));
        // The drop message is sent straight away, but the sound count must not change until the
        // next tick.
        assertEquals(played, game.playedSounds().size());
        game.tick(1);
        assertTrue(game.playedSounds().subList(played, game.playedSounds().size()).contains(dxd("legendary_loot")));
        game.renderFrame();
        assertTrue(game.blits().contains(dxd("textures/screens/legendary_popup2.png")));

        // At 5000 blocks the red debug line shows 5.00x.
        player.moveTo(5000, 64, 0, 0, 0);
        game.tick(10);
        assertEquals(List.of("§4DIST x DIFF: 5.00x§r | 5000 blocks from spawn"), game.debugText());
    }

    static void assertBackToModList() {
        assertNotNull(Minecraft.getInstance().screen);
        assertFalse(Minecraft.getInstance().screen instanceof DXDConfigScreen);
    }

    @Test
    void configScreen() throws Exception {
        Screen screen = game.openConfigScreen("dxd");
        assertTrue(screen instanceof DXDConfigScreen);
        assertEquals("1 / 16", widget("1 / 16").getMessage().getString());
        // The first page holds six editable controls, counting text boxes and cycle buttons.
        assertEquals(6, screen.children().stream().filter(w -> w instanceof EditBox || w instanceof CycleButton).count());
        ((EditBox) widget("Safe radius (blocks)")).setValue("1500");
        // Turning to page 2 and back must keep the unsaved 1500 in the text box.
        press(">");
        assertEquals("2 / 16", widget("2 / 16").getMessage().getString());
        press("<");
        assertEquals("1500", ((EditBox) widget("Safe radius (blocks)")).getValue());
        press("SAVE");
        assertEquals(1500, DXDConfig.COMMON.safeDistance.get());
        // Saving must update the live config and also write the value into the TOML in the run
        // directory.
        assertTrue(Files.readString(runDir.resolve("config/dxd-common.toml")).contains("safeDistance = 1500"));
        assertBackToModList();
    }

    @Test
    void saveRefusesBadEntries() throws Exception {
        Path toml = runDir.resolve("config/dxd-common.toml");
        String saved = Files.readString(toml);
        int before = DXDConfig.COMMON.safeDistance.get();
        game.openConfigScreen("dxd");
        // 30000001 is one above the allowed maximum and "abc" is not a number; each must keep the
        // screen open with an error drawn.
        for (String entry : List.of("30000001", "abc")) {
            ((EditBox) widget("Safe radius (blocks)")).setValue(entry);
            press("SAVE");
            assertTrue(Minecraft.getInstance().screen instanceof DXDConfigScreen);
            assertTrue(strings(game.renderFrame()).contains("Safe radius (blocks) must be 0 to 30000000"), entry);
        }
        // EXIT after failed saves must leave both the live value and the file exactly as they
        // were.
        press("EXIT");
        assertBackToModList();
        assertEquals(before, DXDConfig.COMMON.safeDistance.get());
        assertEquals(saved, Files.readString(toml));
    }

    @Test
    void pagesAndDefaults() {
        game.openConfigScreen("dxd");
        assertFalse(widget("<").active);
        ((EditBox) widget("Safe radius (blocks)")).setValue("777");
        ((CycleButton<?>) widget("Duplicate hostile mobs")).onPress();
        press(">");
        press(">");
        // Loading defaults discards the 777 and the toggled cycle button and jumps back to page 1.
        press("LOAD BADASS DEFAULTS");
        assertEquals("1 / 16", widget("1 / 16").getMessage().getString());
        assertEquals("1000", ((EditBox) widget("Safe radius (blocks)")).getValue());
        assertEquals(true, ((CycleButton<?>) widget("Duplicate hostile mobs")).getValue());
        // Fifteen presses from page 1 reach the last page, where ">" is disabled and "<" is
        // enabled.
        for (int i = 0; i < 15; i++) press(">");
        assertEquals("16 / 16", widget("16 / 16").getMessage().getString());
        assertFalse(widget(">").active);
        assertTrue(widget("<").active);
        press("EXIT");
        assertBackToModList();
    }

    @Test
    void popupsPerTierFadeAndExpire() throws Exception {
        // Sends tier 1 then tier 2; both sounds play on the next tick, in the order they were
        // sent.
        DXDLootSoundNetwork.send(player, 1);
        DXDLootSoundNetwork.send(player, 2);
        game.tick(1);
        List<ResourceLocation> sounds = game.playedSounds();
        assertEquals(List.of(dxd("demonic_loot"), dxd("cosmic_loot")), sounds.subList(sounds.size() - 2, sounds.size()));
        game.renderFrame();
        assertTrue(game.blits().containsAll(List.of(dxd("textures/screens/demonic_popup2.png"), dxd("textures/screens/cosmic_popup2.png"))));
        // Popups run on wall-clock time, so the test sleeps. After 2.1 s the demonic popup is gone
        // while the cosmic one is still drawn, fading with alpha below 1.
        Thread.sleep(2100);
        GuiGraphics frame = game.renderFrame();
        assertFalse(game.blits().contains(dxd("textures/screens/demonic_popup2.png")));
        assertTrue(game.blits().contains(dxd("textures/screens/cosmic_popup2.png")));
        assertTrue(frame.blits.stream().allMatch(b -> b.color()[3] < 1f));
        // After about 3.4 s in all, no popup is drawn.
        Thread.sleep(1300);
        game.renderFrame();
        assertEquals(List.of(), game.blits());
    }

    @Test
    void debugLineAndPanelShader() {
        player.moveTo(10, 64, 0, 0, 0);
        game.tick(10);
        // At 10 blocks the line reads SAFE ZONE in green.
        assertEquals(List.of("§aDIST x DIFF: SAFE ZONE§r | 10 blocks from spawn"), game.debugText());
        DXDConfig.COMMON.showDebugDifficulty.set(false);
        player.moveTo(3000, 64, 0, 0, 0);
        game.tick(10);
        // With the setting off, no debug line is drawn even outside the safe zone.
        assertEquals(List.of(), game.debugText());

        game.openConfigScreen("dxd");
        GuiGraphics frame = game.renderFrame();
        // At 3000 blocks the panel is drawn through the config_panel shader with 2 steps, and the
        // screen skips its own solid fill of that colour.
        assertEquals(1, frame.shaders.size());
        assertEquals("dxd:config_panel", frame.shaders.get(0).shader());
        assertEquals(2f, frame.shaders.get(0).uniforms().get("DifficultySteps")[0]);
        assertTrue(frame.fills.stream().noneMatch(f -> f.colorFrom() == 0xFF26040C));
        press("EXIT");
    }
}
