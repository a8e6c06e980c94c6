package com.drarivio.dxd.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.drarivio.dxd.init.DxdModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * DXDLootSoundClient — CLIENT-ONLY.
 *
 * Plays the loot sound and shows a HUD popup when a Legendary (tier 0),
 * Demonic (tier 1), or Cosmic (tier 2) artifact is acquired. Also keeps the
 * latest distance-difficulty reading for the F3 debug overlay.
 *
 * <h3>Rendering</h3>
 * Each loot type has its own art size, vertical position, exit duration, and
 * stage-relative scale. The shared path fades in for 0.3s, then scales/fades
 * out for that type's duration.
 */
@EventBusSubscriber(modid = "dxd", value = Dist.CLIENT)
public final class DXDLootSoundClient {

    /** Fade-in duration shared by every loot type. */
    private static final long ENTER_NANOS = 300_000_000L;
    private static final float REFERENCE_STAGE_SIZE = 600f;

    private static final List<LootPopup> POPUPS = new ArrayList<>();
    private static double difficultyDistance = 0.0;
    private static double difficultySteps = 0.0;
    private static boolean difficultySafeZone = true;
    private static boolean difficultyVisible = false;
    private static boolean difficultyAvailable = false;

    /**
     * @param centerY      vertical position of the art centre, in reference-stage units.
     * @param initialScale size when the popup appears.
     * @param firstScale   size after the enter animation.
     * @param secondScale  size when the exit animation finishes.
     * @param exitNanos    exit animation duration; Cosmic uses three seconds.
     */
    private record PopupArt(
            ResourceLocation texture,
            int width,
            int height,
            float centerY,
            float initialScale,
            float firstScale,
            float secondScale,
            long exitNanos) {
        private long lifetimeNanos() {
            return ENTER_NANOS + exitNanos;
        }
    }

    private static final PopupArt LEGENDARY = new PopupArt(
            ResourceLocation.fromNamespaceAndPath("dxd",
                    "textures/screens/legendary_popup2.png"), 324, 178, 130f,
            0.90f, 1.20f, 1.40f, 1_700_000_000L);

    private static final PopupArt DEMONIC = new PopupArt(
            ResourceLocation.fromNamespaceAndPath("dxd",
                    "textures/screens/demonic_popup2.png"), 268, 172, 140f,
            1.10f, 1.40f, 1.60f, 1_700_000_000L);

    private static final PopupArt COSMIC = new PopupArt(
            ResourceLocation.fromNamespaceAndPath("dxd",
                    "textures/screens/cosmic_popup2.png"), 380, 160, 140f,
            1.00f, 1.40f, 1.60f, 3_000_000_000L);

    private static final class LootPopup {
        private final int tier;
        private final long bornNanos;

        private LootPopup(int tier, long bornNanos) {
            this.tier = tier;
            this.bornNanos = bornNanos;
        }
    }

    private DXDLootSoundClient() {}

    /* ── Public API ──────────────────────────────────────────────────────── */

    /**
     * Play the matching loot sound for the given artifact tier AND record
     * the moment for HUD rendering.
     *
     * @param tier 0 = Legendary, 1 = Demonic, 2 = Cosmic.
     */
    public static void play(int tier) {
        SoundEvent sound = switch (tier) {
            case 1 -> DxdModSounds.DEMONIC_LOOT.get();
            case 2 -> DxdModSounds.COSMIC_LOOT.get();
            default -> DxdModSounds.LEGENDARY_LOOT.get();
        };
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(sound, 1.0f, 1.0f));
        POPUPS.add(0, new LootPopup(Math.max(0, Math.min(2, tier)), System.nanoTime()));
    }

    /** Store the current distance-difficulty reading for F3-left diagnostics. */
    public static void updateDifficulty(double distance, double steps,
            boolean safeZone, boolean showInDebug) {
        difficultyDistance = Math.max(0.0, distance);
        difficultySteps = Math.max(0.0, steps);
        difficultySafeZone = safeZone;
        difficultyVisible = showInDebug;
        difficultyAvailable = true;
        DXDConfigShader.setDifficultySteps(difficultySteps);
    }

    @SubscribeEvent
    public static void addDebugDifficulty(CustomizeGuiOverlayEvent.DebugText event) {
        if (!difficultyAvailable || !difficultyVisible) {
            return;
        }
        String distance = String.format(Locale.ROOT, "%.0f blocks from spawn",
                difficultyDistance);
        if (difficultySafeZone) {
            event.getLeft().add(ChatFormatting.GREEN + "DIST x DIFF: SAFE ZONE"
                    + ChatFormatting.RESET + " | " + distance);
        } else {
            event.getLeft().add(ChatFormatting.DARK_RED
                    + "DIST x DIFF: " + String.format(Locale.ROOT,
                            "%.2fx", 1.0 + difficultySteps)
                    + ChatFormatting.RESET + " | " + distance);
        }
    }

    /* ── Per-frame HUD render ────────────────────────────────────────────── */

    @SubscribeEvent
    public static void renderPopups(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            POPUPS.clear();
            difficultyAvailable = false;
            DXDConfigShader.setDifficultySteps(0.0);
            return;
        }
        long now = System.nanoTime();
        POPUPS.removeIf(popup -> now - popup.bornNanos >= artFor(popup.tier).lifetimeNanos());
        if (POPUPS.isEmpty()) return;

        GuiGraphics g = event.getGuiGraphics();
        float stageScale = Math.min(g.guiWidth(), g.guiHeight()) / REFERENCE_STAGE_SIZE;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        for (int i = POPUPS.size() - 1; i >= 0; i--) {
            renderPopup(g, POPUPS.get(i), now, stageScale);
        }
        // Reset the shader colour for later GUI rendering.
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    private static void renderPopup(GuiGraphics g, LootPopup popup, long now,
            float stageScale) {
        long age = Math.max(0L, now - popup.bornNanos);
        PopupArt art = artFor(popup.tier);
        float alpha;
        float tweenScale;

        if (age < ENTER_NANOS) {
            float progress = clamp01(age / (float) ENTER_NANOS);
            // Opacity reaches full before the scale tween finishes.
            alpha = Math.min(1f, 1.30f * progress);
            tweenScale = lerp(art.initialScale, art.firstScale, progress);
        } else {
            float progress = clamp01((float) (age - ENTER_NANOS) / art.exitNanos);
            float eased = smoothstep(progress);
            alpha = 1f - eased;
            tweenScale = lerp(art.firstScale, art.secondScale, eased);
        }

        float scale = stageScale * tweenScale;
        float centerX = g.guiWidth() * 0.5f;
        float centerY = art.centerY * stageScale;
        g.pose().pushPose();
        g.pose().translate(centerX, centerY, 400f);
        g.pose().scale(scale, scale, 1f);
        g.setColor(1f, 1f, 1f, alpha);
        g.blit(art.texture, -art.width / 2, -art.height / 2, 0f, 0f,
                art.width, art.height, art.width, art.height);
        g.pose().popPose();
    }

    private static PopupArt artFor(int tier) {
        return switch (tier) {
            case 1 -> DEMONIC;
            case 2 -> COSMIC;
            default -> LEGENDARY;
        };
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private static float lerp(float start, float end, float progress) {
        return start + (end - start) * progress;
    }

    private static float smoothstep(float progress) {
        float value = clamp01(progress);
        return value * value * (3f - 2f * value);
    }
}
