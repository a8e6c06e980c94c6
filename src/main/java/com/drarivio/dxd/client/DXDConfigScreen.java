/*
 * Presents the mod's common configuration as a sixteen-page form of number fields and on/off
 * toggles, and writes the result back through the config spec. Every setting is held as a draft
 * keyed by its label text. seedDrafts copies the live config values in once, init rebuilds the
 * visible page's widgets from the drafts, and capturePage copies widget contents back before a
 * page change, a resize or a save. save then parses and range-checks every draft in a fixed order,
 * sets the config values, saves the spec and returns to the parent screen; if a value is invalid,
 * it shows the first validation message and stays open. A setting only round-trips if the same
 * label string is used in seedDrafts, init, loadDefaults and save.
 */
package com.drarivio.dxd.client;

import com.drarivio.dxd.config.DXDConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The drafts live as long as this screen instance does, so edits survive page flips and resizes
 * but are dropped when the screen is closed without saving.
 */
public final class DXDConfigScreen extends Screen {
    /**
     * Must match the length of PAGE_TITLES and the number of page branches in init, which covers
     * pages 0 to 14 explicitly and page 15 through the final else; the page clamp and the next
     * button's enabled state both use it.
     */
    private static final int PAGE_COUNT = 16;
    /**
     * Indexed directly by page in render, so the order here must follow the branch order in init,
     * for example index 6 is the title shown over the five orb chances and the Vaal failure field.
     */
    private static final String[] PAGE_TITLES = {
            "THREAT CURVE", "ELITE MUTATION", "DROPS & DURATION", "MINIBOSSES",
            "BOSS HUNTING", "CURRENCY ENGINE", "ORB DROP RATES", "SPECIAL DROP RATES",
            "ESSENCE DROPS",
            "AFFIX CRAFTING", "SAFE ZONE SIGNALS", "RANGED DAMAGE",
            "CLOVER CACHE", "CLOVER EFFECT", "EXCEPTIONAL CURRENCY", "OMEN DROP RATES"
    };

    /**
     * Screen that onClose returns to, after either a successful save or an exit.
     */
    private final Screen parent;
    /**
     * Edit boxes of the visible page only; capturePage reads every entry, so the map is emptied on
     * each init to stop boxes from another page copying their text over the drafts.
     */
    private final Map<String, EditBox> numbers = new LinkedHashMap<>();
    /**
     * Toggles of the visible page only, cleared on each init for the same reason as the edit box
     * map.
     */
    private final Map<String, CycleButton<Boolean>> booleans = new LinkedHashMap<>();
    /**
     * Raw text of every numeric setting on every page, surviving widget rebuilds; the text is only
     * parsed in save, so unparseable input can sit here until the user saves.
     */
    private final Map<String, String> draftNumbers = new LinkedHashMap<>();
    /**
     * Toggle state of every boolean setting on every page; bool unboxes these values, so each key
     * read in save must have been seeded.
     */
    private final Map<String, Boolean> draftBooleans = new LinkedHashMap<>();
    /**
     * For each number field on the visible page, holds the label's x, y and maximum pixel width,
     * filled by addNumber and drawn by render.
     */
    private final Map<String, int[]> numberLabels = new LinkedHashMap<>();
    /**
     * Zero-based page index kept within 0 to PAGE_COUNT - 1 by changePage; init does not reset it,
     * and only loadDefaults sets it back to 0.
     */
    private int page;
    /**
     * An empty component means no message; save sets it to the first validation failure and clears
     * it on success.
     */
    private Component error = Component.empty();
    /**
     * Panel geometry is computed in init and read in render to draw the panel, its borders, the
     * page title and the error line.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;

    public DXDConfigScreen(Screen parent) {
        // The title is drawn in render as a three-layer jittering header, not through the base
        // class.
        super(Component.literal("DIST x DIFF // THREAT CONFIG"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Must run before any addNumber or addBoolean call, since those read their initial value
        // from the drafts; putIfAbsent makes every later call a no-op for keys already present, so
        // user edits are not replaced by config values.
        seedDrafts();
        // Widgets from the previous build are already removed by clearWidgets or the base class,
        // so these maps are emptied to match.
        numbers.clear(); booleans.clear(); numberLabels.clear();
        // Example: a 854 by 480 window gives panelWidth min(400, 834) = 400 and panelHeight
        // min(260, 410) = 260.
        panelWidth = Math.min(400, width - 20);
        panelHeight = Math.min(260, height - 70);
        // Continuing the example, panelLeft = (854 - 400) / 2 = 227.
        panelLeft = (width - panelWidth) / 2;
        // The 30 pixels reserve room for the navigation row under the panel, and 34 keeps the
        // panel below the title: (480 - 260 - 30) / 2 = 95, so panelTop is 95.
        panelTop = Math.max(34, (height - panelHeight - 30) / 2);
        int left = panelLeft + 18;
        int rowWidth = panelWidth - 36;
        int y = panelTop + 35;
        // Only the longest pages get a larger row count: pages 7 and 14 have 8 rows, pages 3 and 5
        // have 7, and the rest are laid out as 6 even when they hold fewer, like pages 8, 10, 11
        // and 13.
        int rows = page == 7 || page == 14 ? 8 : page == 3 || page == 5 ? 7 : 6;
        // Rows share the panel height minus 65 pixels of header and footer, clamped to 18 to 30
        // pixels apart; with panelHeight 260 an 8-row page gets 195 / 7 = 27, while a 6-row page
        // gets 195 / 5 = 39, clamped to 30.
        int spacing = Math.min(30, Math.max(18, (panelHeight - 65) / Math.max(1, rows - 1)));

        // Each branch places its rows at y + spacing * i, so adding a row to a page also needs
        // that page's count in rows to be raised.
        if (page == 0) {
            addNumber("Safe radius (blocks)", left, y, rowWidth);
            addNumber("Blocks per +1x difficulty", left, y + spacing, rowWidth);
            addNumber("Maximum health multiplier", left, y + spacing * 2, rowWidth);
            addNumber("Maximum damage multiplier", left, y + spacing * 3, rowWidth);
            addBoolean("Duplicate hostile mobs", left, y + spacing * 4, rowWidth);
            addNumber("Maximum extra mobs", left, y + spacing * 5, rowWidth);
        } else if (page == 1) {
            addBoolean("Elite equipment", left, y, rowWidth);
            addNumber("Maximum equipment chance", left, y + spacing, rowWidth);
            addNumber("Gear power per difficulty step", left, y + spacing * 2, rowWidth);
            addBoolean("Elite potion effects", left, y + spacing * 3, rowWidth);
            addNumber("Maximum effect chance", left, y + spacing * 4, rowWidth);
            addNumber("Maximum effects per mob", left, y + spacing * 5, rowWidth);
        } else if (page == 2) {
            addNumber("Maximum potion amplifier", left, y, rowWidth);
            addNumber("Effect duration (minutes)", left, y + spacing, rowWidth);
            addBoolean("Allow elite gear drops", left, y + spacing * 2, rowWidth);
            addNumber("Elite gear drop chance", left, y + spacing * 3, rowWidth);
            addBoolean("Fireproof special loot", left, y + spacing * 4, rowWidth);
            // The defaults button fills the sixth row slot on page 2 and only rewrites drafts;
            // nothing reaches the config until SAVE.
            addRenderableWidget(Button.builder(Component.literal("LOAD BADASS DEFAULTS"),
                    button -> loadDefaults()).bounds(left, y + spacing * 5, rowWidth, 20).build());
        } else if (page == 3) {
            addBoolean("Enable minibosses", left, y, rowWidth);
            addNumber("Base miniboss chance", left, y + spacing, rowWidth);
            addNumber("Maximum miniboss chance", left, y + spacing * 2, rowWidth);
            addNumber("Miniboss health multiplier", left, y + spacing * 3, rowWidth);
            addNumber("Miniboss damage multiplier", left, y + spacing * 4, rowWidth);
            addNumber("Boss bonus minions", left, y + spacing * 5, rowWidth);
            addNumber("Nearby hostile safety cap", left, y + spacing * 6, rowWidth);
        } else if (page == 4) {
            addNumber("Boss player target range", left, y, rowWidth);
            addBoolean("Pillar-clearing lunges", left, y + spacing, rowWidth);
            addNumber("Lunge cooldown (seconds)", left, y + spacing * 2, rowWidth);
            addBoolean("Break doors and gates", left, y + spacing * 3, rowWidth);
            addBoolean("Break soft obstructions", left, y + spacing * 4, rowWidth);
            addNumber("Maximum break hardness", left, y + spacing * 5, rowWidth);
        } else if (page == 5) {
            addBoolean("Enable currency drops", left, y, rowWidth);
            addNumber("Currency bonus / step", left, y + spacing, rowWidth);
            addNumber("Luck per 2x rarity", left, y + spacing * 2, rowWidth);
            addNumber("Boss base orb drops", left, y + spacing * 3, rowWidth);
            addNumber("Boss max orb drops", left, y + spacing * 4, rowWidth);
            addNumber("Exalted drop chance", left, y + spacing * 5, rowWidth);
            addNumber("Chaos drop chance", left, y + spacing * 6, rowWidth);
        } else if (page == 6) {
            addNumber("Vaal drop chance", left, y, rowWidth);
            addNumber("Annulment drop chance", left, y + spacing, rowWidth);
            addNumber("Divine drop chance", left, y + spacing * 2, rowWidth);
            addNumber("Mirror drop chance", left, y + spacing * 3, rowWidth);
            addNumber("Normal currency rate multiplier", left, y + spacing * 4, rowWidth);
            addNumber("Vaal failure chance", left, y + spacing * 5, rowWidth);
        } else if (page == 7) {
            addNumber("Legendary Orb chance", left, y, rowWidth);
            addNumber("Demonic Orb chance", left, y + spacing, rowWidth);
            addNumber("Cosmic Orb chance", left, y + spacing * 2, rowWidth);
            addNumber("LG/DC/CS rate multiplier", left, y + spacing * 3, rowWidth);
            addNumber("Fracturing drop chance", left, y + spacing * 4, rowWidth);
            addNumber("Distance loot exponent", left, y + spacing * 5, rowWidth);
            addNumber("Guaranteed LG difficulty", left, y + spacing * 6, rowWidth);
            addBoolean("Log loot rolls to console", left, y + spacing * 7, rowWidth);
        } else if (page == 8) {
            addNumber("Normal Lesser Essence chance", left, y, rowWidth);
            addNumber("Normal Greater Essence chance", left, y + spacing, rowWidth);
            addNumber("Boss Lesser Essence chance", left, y + spacing * 2, rowWidth);
            addNumber("Boss Greater Essence chance", left, y + spacing * 3, rowWidth);
        } else if (page == 9) {
            addNumber("Rare affix weight scale", left, y, rowWidth);
            addNumber("Reach affix weight scale", left, y + spacing, rowWidth);
            addNumber("Leech affix weight scale", left, y + spacing * 2, rowWidth);
            addBoolean("Recharge affix absorption", left, y + spacing * 3, rowWidth);
            addNumber("Absorption delay (seconds)", left, y + spacing * 4, rowWidth);
            addNumber("Absorption points / second", left, y + spacing * 5, rowWidth);
        } else if (page == 10) {
            addNumber("Safe-zone hysteresis (blocks)", left, y, rowWidth);
            addBoolean("Safe-zone boundary messages", left, y + spacing, rowWidth);
            addBoolean("Show difficulty in F3", left, y + spacing * 2, rowWidth);
            addNumber("Safe-zone currency multiplier", left, y + spacing * 3, rowWidth);
        } else if (page == 11) {
            addNumber("Projectile exponent (0=flat, 1=linear)", left, y, rowWidth);
            addNumber("Maximum projectile multiplier", left, y + spacing, rowWidth);
        } else if (page == 12) {
            addNumber("Common Lucky chance", left, y, rowWidth);
            addNumber("Common Golden chance", left, y + spacing, rowWidth);
            addNumber("Adventure Lucky chance", left, y + spacing * 2, rowWidth);
            addNumber("Adventure Golden chance", left, y + spacing * 3, rowWidth);
            addNumber("Elite Lucky chance", left, y + spacing * 4, rowWidth);
            addNumber("Elite Golden chance", left, y + spacing * 5, rowWidth);
        } else if (page == 13) {
            addNumber("Lucky duration (minutes)", left, y, rowWidth);
            addNumber("Golden duration (minutes)", left, y + spacing, rowWidth);
        } else if (page == 14) {
            addNumber("Greater Exalted chance", left, y, rowWidth);
            addNumber("Greater Chaos chance", left, y + spacing, rowWidth);
            addNumber("Perfect Exalted chance", left, y + spacing * 2, rowWidth);
            addNumber("Perfect Chaos chance", left, y + spacing * 3, rowWidth);
            addNumber("Hinekora Lock chance", left, y + spacing * 4, rowWidth);
            addNumber("Maximum combined tier-orb chance", left, y + spacing * 5, rowWidth);
            addNumber("Tier-orb quality difficulty", left, y + spacing * 6, rowWidth);
            addNumber("Extreme per-tier minimum chance", left, y + spacing * 7, rowWidth);
        } else {
            addNumber("Greater Exalt Omen chance", left, y, rowWidth);
            addNumber("Homogenizing Omen chance", left, y + spacing, rowWidth);
            addNumber("Corruption Omen chance", left, y + spacing * 2, rowWidth);
            addNumber("Whittling Omen chance", left, y + spacing * 3, rowWidth);
            addNumber("Dextral Erasure chance", left, y + spacing * 4, rowWidth);
            addNumber("Sinistral Erasure chance", left, y + spacing * 5, rowWidth);
        }

        // The navigation row starts 5 pixels below the panel, inside the 30 pixels reserved by
        // panelTop.
        int navY = panelTop + panelHeight + 5;
        // The five buttons and four 4-pixel gaps span 50 + 66 + 50 + 58 + 58 + 16 = 298 pixels, so
        // starting 149 left of centre centres the row.
        int base = width / 2 - 149;
        Button previous = addRenderableWidget(Button.builder(Component.literal("<"),
                button -> changePage(-1)).bounds(base, navY, 50, 20).build());
        // Shows a one-based page number, e.g. "1 / 16" on page 0; its press handler does nothing.
        Button indicator = addRenderableWidget(Button.builder(Component.literal(page + 1 + " / " + PAGE_COUNT),
                button -> {}).bounds(base + 54, navY, 66, 20).build());
        Button next = addRenderableWidget(Button.builder(Component.literal(">"),
                button -> changePage(1)).bounds(base + 124, navY, 50, 20).build());
        addRenderableWidget(Button.builder(Component.literal("SAVE"), button -> save())
                .bounds(base + 178, navY, 58, 20).build());
        addRenderableWidget(Button.builder(Component.literal("EXIT"), button -> onClose())
                .bounds(base + 240, navY, 58, 20).build());
        // The previous button is disabled on the first page and next on the last, so changePage is
        // never asked to leave the range; the indicator is rendered inactive as a plain label.
        previous.active = page > 0; next.active = page < PAGE_COUNT - 1; indicator.active = false;
    }

    /**
     * Copies the current config values into the drafts, adding only keys that are missing; integer
     * settings use Integer.toString and decimal settings use value(), so each text parses back
     * through integer() or decimal() respectively.
     */
    private void seedDrafts() {
        draftNumbers.putIfAbsent("Safe radius (blocks)", Integer.toString(DXDConfig.COMMON.safeDistance.get()));
        draftNumbers.putIfAbsent("Blocks per +1x difficulty", Integer.toString(DXDConfig.COMMON.doublingDistance.get()));
        draftNumbers.putIfAbsent("Maximum health multiplier", value(DXDConfig.COMMON.maxHealthMultiplier.get()));
        draftNumbers.putIfAbsent("Maximum damage multiplier", value(DXDConfig.COMMON.maxDamageMultiplier.get()));
        draftNumbers.putIfAbsent("Projectile exponent (0=flat, 1=linear)",
                value(DXDConfig.COMMON.projectileDamageExponent.get()));
        draftNumbers.putIfAbsent("Maximum projectile multiplier",
                value(DXDConfig.COMMON.maxProjectileDamageMultiplier.get()));
        draftBooleans.putIfAbsent("Duplicate hostile mobs", DXDConfig.COMMON.duplicateMobs.get());
        draftNumbers.putIfAbsent("Maximum extra mobs", Integer.toString(DXDConfig.COMMON.maxExtraMobs.get()));
        draftNumbers.putIfAbsent("Nearby hostile safety cap",
                Integer.toString(DXDConfig.COMMON.nearbyHostileCap.get()));
        draftBooleans.putIfAbsent("Enable minibosses", DXDConfig.COMMON.minibosses.get());
        draftNumbers.putIfAbsent("Base miniboss chance", value(DXDConfig.COMMON.baseMinibossChance.get()));
        draftNumbers.putIfAbsent("Maximum miniboss chance", value(DXDConfig.COMMON.maxMinibossChance.get()));
        draftNumbers.putIfAbsent("Miniboss health multiplier",
                value(DXDConfig.COMMON.minibossHealthMultiplier.get()));
        draftNumbers.putIfAbsent("Miniboss damage multiplier",
                value(DXDConfig.COMMON.minibossDamageMultiplier.get()));
        draftNumbers.putIfAbsent("Boss bonus minions",
                Integer.toString(DXDConfig.COMMON.minibossBonusMinions.get()));
        draftNumbers.putIfAbsent("Boss player target range",
                Integer.toString(DXDConfig.COMMON.minibossTargetRange.get()));
        draftBooleans.putIfAbsent("Pillar-clearing lunges", DXDConfig.COMMON.minibossLunges.get());
        draftNumbers.putIfAbsent("Lunge cooldown (seconds)",
                value(DXDConfig.COMMON.minibossLungeCooldownSeconds.get()));
        draftBooleans.putIfAbsent("Break doors and gates", DXDConfig.COMMON.minibossBreakDoors.get());
        draftBooleans.putIfAbsent("Break soft obstructions",
                DXDConfig.COMMON.minibossBreakSoftBlocks.get());
        draftNumbers.putIfAbsent("Maximum break hardness",
                value(DXDConfig.COMMON.minibossMaxBreakHardness.get()));
        draftBooleans.putIfAbsent("Elite equipment", DXDConfig.COMMON.eliteEquipment.get());
        draftNumbers.putIfAbsent("Maximum equipment chance", value(DXDConfig.COMMON.maxEquipmentChance.get()));
        draftNumbers.putIfAbsent("Gear power per difficulty step",
                value(DXDConfig.COMMON.gearPowerPerStep.get()));
        draftBooleans.putIfAbsent("Elite potion effects", DXDConfig.COMMON.eliteEffects.get());
        draftNumbers.putIfAbsent("Maximum effect chance", value(DXDConfig.COMMON.maxEffectChance.get()));
        draftNumbers.putIfAbsent("Maximum effects per mob", Integer.toString(DXDConfig.COMMON.maxPotionEffects.get()));
        draftNumbers.putIfAbsent("Maximum potion amplifier", Integer.toString(DXDConfig.COMMON.maxPotionAmplifier.get()));
        draftNumbers.putIfAbsent("Effect duration (minutes)", Integer.toString(DXDConfig.COMMON.potionDurationMinutes.get()));
        draftBooleans.putIfAbsent("Allow elite gear drops", DXDConfig.COMMON.dropEliteGear.get());
        draftNumbers.putIfAbsent("Elite gear drop chance", value(DXDConfig.COMMON.eliteDropChance.get()));
        draftBooleans.putIfAbsent("Fireproof special loot", DXDConfig.COMMON.protectSpecialLoot.get());
        draftBooleans.putIfAbsent("Enable currency drops", DXDConfig.COMMON.currencyDrops.get());
        draftBooleans.putIfAbsent("Log loot rolls to console", DXDConfig.COMMON.logLootRolls.get());
        draftNumbers.putIfAbsent("Currency bonus / step",
                value(DXDConfig.COMMON.currencyDifficultyBonusPerStep.get()));
        draftNumbers.putIfAbsent("Distance loot exponent",
                value(DXDConfig.COMMON.lootDistanceExponent.get()));
        draftNumbers.putIfAbsent("Guaranteed LG difficulty",
                value(DXDConfig.COMMON.guaranteedLegendaryDifficultyMultiplier.get()));
        draftNumbers.putIfAbsent("Luck per 2x rarity", value(DXDConfig.COMMON.luckPerRarityDoubling.get()));
        draftNumbers.putIfAbsent("Boss base orb drops",
                Integer.toString(DXDConfig.COMMON.bossCurrencyBaseDrops.get()));
        draftNumbers.putIfAbsent("Boss max orb drops",
                Integer.toString(DXDConfig.COMMON.bossCurrencyMaxDrops.get()));
        draftNumbers.putIfAbsent("Normal currency rate multiplier",
                value(DXDConfig.COMMON.normalCurrencyRateMultiplier.get()));
        draftNumbers.putIfAbsent("LG/DC/CS rate multiplier",
                value(DXDConfig.COMMON.tierLootRateMultiplier.get()));
        draftNumbers.putIfAbsent("Exalted drop chance", value(DXDConfig.COMMON.exaltedOrbChance.get()));
        draftNumbers.putIfAbsent("Chaos drop chance", value(DXDConfig.COMMON.chaosOrbChance.get()));
        draftNumbers.putIfAbsent("Vaal drop chance", value(DXDConfig.COMMON.vaalOrbChance.get()));
        draftNumbers.putIfAbsent("Vaal failure chance", value(DXDConfig.COMMON.vaalFailureChance.get()));
        draftNumbers.putIfAbsent("Annulment drop chance", value(DXDConfig.COMMON.annulmentOrbChance.get()));
        draftNumbers.putIfAbsent("Divine drop chance", value(DXDConfig.COMMON.divineOrbChance.get()));
        draftNumbers.putIfAbsent("Fracturing drop chance", value(DXDConfig.COMMON.fracturingOrbChance.get()));
        draftNumbers.putIfAbsent("Normal Lesser Essence chance",
                value(DXDConfig.COMMON.lesserEssenceChance.get()));
        draftNumbers.putIfAbsent("Normal Greater Essence chance",
                value(DXDConfig.COMMON.greaterEssenceChance.get()));
        draftNumbers.putIfAbsent("Boss Lesser Essence chance",
                value(DXDConfig.COMMON.minibossLesserEssenceChance.get()));
        draftNumbers.putIfAbsent("Boss Greater Essence chance",
                value(DXDConfig.COMMON.minibossGreaterEssenceChance.get()));
        draftNumbers.putIfAbsent("Mirror drop chance", value(DXDConfig.COMMON.mirrorOrbChance.get()));
        draftNumbers.putIfAbsent("Greater Exalted chance",
                value(DXDConfig.COMMON.greaterExaltedOrbChance.get()));
        draftNumbers.putIfAbsent("Greater Chaos chance", value(DXDConfig.COMMON.greaterChaosOrbChance.get()));
        draftNumbers.putIfAbsent("Perfect Exalted chance", value(DXDConfig.COMMON.perfectExaltedOrbChance.get()));
        draftNumbers.putIfAbsent("Perfect Chaos chance", value(DXDConfig.COMMON.perfectChaosOrbChance.get()));
        draftNumbers.putIfAbsent("Greater Exalt Omen chance",
                value(DXDConfig.COMMON.omenGreaterExaltationChance.get()));
        draftNumbers.putIfAbsent("Homogenizing Omen chance",
                value(DXDConfig.COMMON.omenHomogenizingExaltationChance.get()));
        draftNumbers.putIfAbsent("Corruption Omen chance", value(DXDConfig.COMMON.omenCorruptionChance.get()));
        draftNumbers.putIfAbsent("Whittling Omen chance", value(DXDConfig.COMMON.omenWhittlingChance.get()));
        draftNumbers.putIfAbsent("Dextral Erasure chance", value(DXDConfig.COMMON.omenDextralErasureChance.get()));
        draftNumbers.putIfAbsent("Sinistral Erasure chance", value(DXDConfig.COMMON.omenSinistralErasureChance.get()));
        draftNumbers.putIfAbsent("Hinekora Lock chance", value(DXDConfig.COMMON.hinekorasLockChance.get()));
        draftNumbers.putIfAbsent("Legendary Orb chance", value(DXDConfig.COMMON.legendaryOrbChance.get()));
        draftNumbers.putIfAbsent("Demonic Orb chance", value(DXDConfig.COMMON.demonicOrbChance.get()));
        draftNumbers.putIfAbsent("Cosmic Orb chance", value(DXDConfig.COMMON.cosmicOrbChance.get()));
        draftNumbers.putIfAbsent("Maximum combined tier-orb chance",
                value(DXDConfig.COMMON.maxCombinedTierOrbChance.get()));
        draftNumbers.putIfAbsent("Tier-orb quality difficulty",
                value(DXDConfig.COMMON.tierOrbQualityDifficulty.get()));
        draftNumbers.putIfAbsent("Extreme per-tier minimum chance",
                value(DXDConfig.COMMON.extremeTierOrbMinimumChance.get()));
        draftNumbers.putIfAbsent("Rare affix weight scale",
                value(DXDConfig.COMMON.rareAffixWeightScale.get()));
        draftNumbers.putIfAbsent("Reach affix weight scale",
                value(DXDConfig.COMMON.reachAffixWeightScale.get()));
        draftNumbers.putIfAbsent("Leech affix weight scale",
                value(DXDConfig.COMMON.leechAffixWeightScale.get()));
        draftBooleans.putIfAbsent("Recharge affix absorption", DXDConfig.COMMON.absorptionRecharge.get());
        draftNumbers.putIfAbsent("Absorption delay (seconds)",
                value(DXDConfig.COMMON.absorptionRechargeDelaySeconds.get()));
        draftNumbers.putIfAbsent("Absorption points / second",
                value(DXDConfig.COMMON.absorptionRechargePerSecond.get()));
        draftNumbers.putIfAbsent("Safe-zone hysteresis (blocks)",
                Integer.toString(DXDConfig.COMMON.safeZoneHysteresis.get()));
        draftBooleans.putIfAbsent("Safe-zone boundary messages",
                DXDConfig.COMMON.safeZoneMessages.get());
        draftBooleans.putIfAbsent("Show difficulty in F3",
                DXDConfig.COMMON.showDebugDifficulty.get());
        draftNumbers.putIfAbsent("Safe-zone currency multiplier",
                value(DXDConfig.COMMON.safeZoneCurrencyMultiplier.get()));
        draftNumbers.putIfAbsent("Common Lucky chance",
                value(DXDConfig.COMMON.commonLuckyCloverChance.get()));
        draftNumbers.putIfAbsent("Common Golden chance",
                value(DXDConfig.COMMON.commonGoldenCloverChance.get()));
        draftNumbers.putIfAbsent("Adventure Lucky chance",
                value(DXDConfig.COMMON.adventureLuckyCloverChance.get()));
        draftNumbers.putIfAbsent("Adventure Golden chance",
                value(DXDConfig.COMMON.adventureGoldenCloverChance.get()));
        draftNumbers.putIfAbsent("Elite Lucky chance",
                value(DXDConfig.COMMON.eliteLuckyCloverChance.get()));
        draftNumbers.putIfAbsent("Elite Golden chance",
                value(DXDConfig.COMMON.eliteGoldenCloverChance.get()));
        draftNumbers.putIfAbsent("Lucky duration (minutes)",
                Integer.toString(DXDConfig.COMMON.luckyCloverDurationMinutes.get()));
        draftNumbers.putIfAbsent("Golden duration (minutes)",
                Integer.toString(DXDConfig.COMMON.goldenCloverDurationMinutes.get()));
    }

    /**
     * Adds a right-aligned edit box and records where its label is drawn; the box is a third of
     * the row clamped to 64 to 92 pixels, so a 364-pixel row gives 364 / 3 = 121, clamped to 92.
     */
    private void addNumber(String key, int x, int y, int width) {
        int box = Math.min(92, Math.max(64, width / 3));
        // The box's right edge lines up with the row's right edge, leaving the left part of the
        // row for the label text.
        EditBox edit = new EditBox(font, x + width - box, y, box, 20, Component.literal(key));
        // The hint repeats the key and shows only while the box is empty.
        edit.setValue(draftNumbers.get(key)); edit.setHint(Component.literal(key));
        numbers.put(key, edit);
        // The label sits 6 pixels lower to centre 8-pixel text in the 20-pixel box, and its width
        // leaves a 10-pixel gap before the box: 364 - 92 - 10 = 262 pixels.
        numberLabels.put(key, new int[]{x, y + 6, width - box - 10});
        addRenderableWidget(edit);
    }

    /**
     * A full-width on/off toggle starting from the draft value; the key doubles as its caption, so
     * no separate label entry is needed.
     */
    private void addBoolean(String key, int x, int y, int width) {
        CycleButton<Boolean> button = CycleButton.onOffBuilder(draftBooleans.get(key))
                .create(x, y, width, 20, Component.literal(key));
        booleans.put(key, button); addRenderableWidget(button);
    }

    /**
     * Copies text and toggle states from the visible widgets into the drafts; callers run it
     * before anything rebuilds the widgets or reads the drafts.
     */
    private void capturePage() {
        numbers.forEach((key, widget) -> draftNumbers.put(key, widget.getValue()));
        booleans.forEach((key, widget) -> draftBooleans.put(key, widget.getValue()));
    }

    /**
     * Saving the visible page first matters because init builds the new widgets from drafts, and
     * skipping it would silently drop typing on the page being left.
     */
    private void changePage(int direction) {
        capturePage();
        // The clamp keeps page a valid index into PAGE_TITLES even if called with a step past
        // either end.
        page = Math.max(0, Math.min(PAGE_COUNT - 1, page + direction));
        // Removes the old widgets before init adds the new page's widgets, so the two pages'
        // widgets never overlap.
        clearWidgets(); init();
    }

    /**
     * Overwrites every draft with fixed values and reopens page 0; edits on the visible page are
     * not captured first, and none of this reaches the config until save.
     */
    private void loadDefaults() {
        draftNumbers.put("Safe radius (blocks)", "1000");
        draftNumbers.put("Blocks per +1x difficulty", "1000");
        draftNumbers.put("Maximum health multiplier", "1000.0");
        draftNumbers.put("Maximum damage multiplier", "100.0");
        draftNumbers.put("Projectile exponent (0=flat, 1=linear)", "0.5");
        draftNumbers.put("Maximum projectile multiplier", "3.0");
        draftBooleans.put("Duplicate hostile mobs", true);
        draftNumbers.put("Maximum extra mobs", "8");
        draftNumbers.put("Nearby hostile safety cap", "48");
        draftBooleans.put("Enable minibosses", true);
        draftNumbers.put("Base miniboss chance", "0.015");
        draftNumbers.put("Maximum miniboss chance", "0.08");
        draftNumbers.put("Miniboss health multiplier", "2.75");
        draftNumbers.put("Miniboss damage multiplier", "2.5");
        draftNumbers.put("Boss bonus minions", "3");
        draftNumbers.put("Boss player target range", "80");
        draftBooleans.put("Pillar-clearing lunges", true);
        draftNumbers.put("Lunge cooldown (seconds)", "3.0");
        draftBooleans.put("Break doors and gates", true);
        draftBooleans.put("Break soft obstructions", true);
        draftNumbers.put("Maximum break hardness", "1.5");
        draftBooleans.put("Elite equipment", true);
        draftNumbers.put("Maximum equipment chance", "0.5");
        draftNumbers.put("Gear power per difficulty step", "2.0");
        draftBooleans.put("Elite potion effects", true);
        draftNumbers.put("Maximum effect chance", "0.45");
        draftNumbers.put("Maximum effects per mob", "6");
        draftNumbers.put("Maximum potion amplifier", "4");
        draftNumbers.put("Effect duration (minutes)", "60");
        draftBooleans.put("Allow elite gear drops", false);
        draftNumbers.put("Elite gear drop chance", "0.025");
        draftBooleans.put("Fireproof special loot", true);
        draftBooleans.put("Enable currency drops", true);
        draftBooleans.put("Log loot rolls to console", false);
        draftNumbers.put("Currency bonus / step", "0.20");
        draftNumbers.put("Distance loot exponent", "1.25");
        draftNumbers.put("Guaranteed LG difficulty", "100.0");
        draftNumbers.put("Luck per 2x rarity", "50.0");
        draftNumbers.put("Boss base orb drops", "1");
        draftNumbers.put("Boss max orb drops", "3");
        draftNumbers.put("Normal currency rate multiplier", "1.5");
        draftNumbers.put("LG/DC/CS rate multiplier", "1.3");
        // Chances given as fractions are stored as full Double.toString text, e.g. 1.0 / 350.0
        // becomes "0.002857142857142857", which parses back to the same double in save.
        draftNumbers.put("Exalted drop chance", value(1.0 / 350.0));
        draftNumbers.put("Chaos drop chance", value(1.0 / 700.0));
        draftNumbers.put("Vaal drop chance", value(1.0 / 950.0));
        draftNumbers.put("Vaal failure chance", "0.3");
        draftNumbers.put("Annulment drop chance", value(1.0 / 1200.0));
        draftNumbers.put("Divine drop chance", value(1.0 / 2500.0));
        draftNumbers.put("Fracturing drop chance", value(1.0 / 10000.0));
        draftNumbers.put("Normal Lesser Essence chance", value(1.0 / 1050.0));
        draftNumbers.put("Normal Greater Essence chance", value(1.0 / 3500.0));
        draftNumbers.put("Boss Lesser Essence chance", value(1.0 / 100.0));
        draftNumbers.put("Boss Greater Essence chance", value(1.0 / 300.0));
        draftNumbers.put("Mirror drop chance", value(1.0 / 15000.0));
        draftNumbers.put("Greater Exalted chance", value(1.0 / 650.0));
        draftNumbers.put("Greater Chaos chance", value(1.0 / 850.0));
        draftNumbers.put("Perfect Exalted chance", value(1.0 / 1800.0));
        draftNumbers.put("Perfect Chaos chance", value(1.0 / 2200.0));
        draftNumbers.put("Greater Exalt Omen chance", value(1.0 / 500.0));
        draftNumbers.put("Homogenizing Omen chance", value(1.0 / 900.0));
        draftNumbers.put("Corruption Omen chance", value(1.0 / 1100.0));
        draftNumbers.put("Whittling Omen chance", value(1.0 / 1500.0));
        draftNumbers.put("Dextral Erasure chance", value(1.0 / 2500.0));
        draftNumbers.put("Sinistral Erasure chance", value(1.0 / 2500.0));
        draftNumbers.put("Hinekora Lock chance", value(1.0 / 7500.0));
        draftNumbers.put("Legendary Orb chance", value(1.0 / 160.0));
        draftNumbers.put("Demonic Orb chance", value(1.0 / 1200.0));
        draftNumbers.put("Cosmic Orb chance", value(1.0 / 2700.0));
        draftNumbers.put("Maximum combined tier-orb chance", "0.15");
        draftNumbers.put("Tier-orb quality difficulty", "100.0");
        draftNumbers.put("Extreme per-tier minimum chance", "0.02");
        draftNumbers.put("Rare affix weight scale", "1.0");
        draftNumbers.put("Reach affix weight scale", "1.0");
        draftNumbers.put("Leech affix weight scale", "1.0");
        draftBooleans.put("Recharge affix absorption", true);
        draftNumbers.put("Absorption delay (seconds)", "10.0");
        draftNumbers.put("Absorption points / second", "2.0");
        draftNumbers.put("Safe-zone hysteresis (blocks)", "32");
        draftBooleans.put("Safe-zone boundary messages", true);
        draftBooleans.put("Show difficulty in F3", true);
        draftNumbers.put("Safe-zone currency multiplier", "0.25");
        draftNumbers.put("Common Lucky chance", "0.015");
        draftNumbers.put("Common Golden chance", "0.001");
        draftNumbers.put("Adventure Lucky chance", "0.05");
        draftNumbers.put("Adventure Golden chance", "0.005");
        draftNumbers.put("Elite Lucky chance", "0.12");
        draftNumbers.put("Elite Golden chance", "0.02");
        draftNumbers.put("Lucky duration (minutes)", "20");
        draftNumbers.put("Golden duration (minutes)", "60");
        // Rebuilding after the draft change is what shows the new values, because the existing
        // boxes still hold the old text.
        page = 0; clearWidgets(); init();
    }

    /**
     * Validates and applies every setting in turn; the first setting that fails throws, so the
     * user sees one message at a time in list order.
     */
    private void save() {
        // Without this, text typed on the visible page since the last page change would not be
        // validated or saved.
        capturePage();
        try {
            // Settings are set one by one as they pass, so when a later key fails the earlier ones
            // have already been assigned in memory, while the spec save and the close below are
            // skipped.
            DXDConfig.COMMON.safeDistance.set(integer("Safe radius (blocks)", 0, 30_000_000));
            DXDConfig.COMMON.doublingDistance.set(integer("Blocks per +1x difficulty", 1, 30_000_000));
            DXDConfig.COMMON.maxHealthMultiplier.set(decimal("Maximum health multiplier", 1.0, 1_000_000.0));
            DXDConfig.COMMON.maxDamageMultiplier.set(decimal("Maximum damage multiplier", 1.0, 1_000_000.0));
            DXDConfig.COMMON.projectileDamageExponent.set(decimal("Projectile exponent (0=flat, 1=linear)", 0.0, 1.0));
            DXDConfig.COMMON.maxProjectileDamageMultiplier.set(decimal("Maximum projectile multiplier", 1.0, 25.0));
            DXDConfig.COMMON.duplicateMobs.set(bool("Duplicate hostile mobs"));
            DXDConfig.COMMON.maxExtraMobs.set(integer("Maximum extra mobs", 0, 10));
            DXDConfig.COMMON.nearbyHostileCap.set(integer("Nearby hostile safety cap", 8, 256));
            DXDConfig.COMMON.minibosses.set(bool("Enable minibosses"));
            DXDConfig.COMMON.baseMinibossChance.set(decimal("Base miniboss chance", 0.0, 0.5));
            DXDConfig.COMMON.maxMinibossChance.set(decimal("Maximum miniboss chance", 0.0, 0.5));
            DXDConfig.COMMON.minibossHealthMultiplier.set(decimal("Miniboss health multiplier", 1.0, 10.0));
            DXDConfig.COMMON.minibossDamageMultiplier.set(decimal("Miniboss damage multiplier", 1.0, 5.0));
            DXDConfig.COMMON.minibossBonusMinions.set(integer("Boss bonus minions", 0, 10));
            DXDConfig.COMMON.minibossTargetRange.set(integer("Boss player target range", 16, 256));
            DXDConfig.COMMON.minibossLunges.set(bool("Pillar-clearing lunges"));
            DXDConfig.COMMON.minibossLungeCooldownSeconds.set(decimal("Lunge cooldown (seconds)", 0.25, 30.0));
            DXDConfig.COMMON.minibossBreakDoors.set(bool("Break doors and gates"));
            DXDConfig.COMMON.minibossBreakSoftBlocks.set(bool("Break soft obstructions"));
            DXDConfig.COMMON.minibossMaxBreakHardness.set(decimal("Maximum break hardness", 0.0, 50.0));
            DXDConfig.COMMON.eliteEquipment.set(bool("Elite equipment"));
            DXDConfig.COMMON.maxEquipmentChance.set(decimal("Maximum equipment chance", 0.0, 1.0));
            DXDConfig.COMMON.gearPowerPerStep.set(decimal("Gear power per difficulty step", 0.01, 100.0));
            DXDConfig.COMMON.eliteEffects.set(bool("Elite potion effects"));
            DXDConfig.COMMON.maxEffectChance.set(decimal("Maximum effect chance", 0.0, 1.0));
            DXDConfig.COMMON.maxPotionEffects.set(integer("Maximum effects per mob", 0, 8));
            DXDConfig.COMMON.maxPotionAmplifier.set(integer("Maximum potion amplifier", 0, 4));
            DXDConfig.COMMON.potionDurationMinutes.set(integer("Effect duration (minutes)", 1, 1440));
            DXDConfig.COMMON.dropEliteGear.set(bool("Allow elite gear drops"));
            DXDConfig.COMMON.eliteDropChance.set(decimal("Elite gear drop chance", 0.0, 1.0));
            DXDConfig.COMMON.protectSpecialLoot.set(bool("Fireproof special loot"));
            DXDConfig.COMMON.currencyDrops.set(bool("Enable currency drops"));
            DXDConfig.COMMON.logLootRolls.set(bool("Log loot rolls to console"));
            DXDConfig.COMMON.currencyDifficultyBonusPerStep.set(decimal("Currency bonus / step", 0.0, 10.0));
            DXDConfig.COMMON.lootDistanceExponent.set(decimal("Distance loot exponent", 0.1, 4.0));
            DXDConfig.COMMON.guaranteedLegendaryDifficultyMultiplier.set(decimal("Guaranteed LG difficulty", 0.0, 1_000_000.0));
            DXDConfig.COMMON.luckPerRarityDoubling.set(decimal("Luck per 2x rarity", 1.0, 1_000_000.0));
            DXDConfig.COMMON.bossCurrencyBaseDrops.set(integer("Boss base orb drops", 0, 64));
            DXDConfig.COMMON.bossCurrencyMaxDrops.set(integer("Boss max orb drops", 0, 128));
            DXDConfig.COMMON.normalCurrencyRateMultiplier.set(decimal("Normal currency rate multiplier", 0.0, 100.0));
            DXDConfig.COMMON.tierLootRateMultiplier.set(decimal("LG/DC/CS rate multiplier", 0.0, 100.0));
            DXDConfig.COMMON.exaltedOrbChance.set(decimal("Exalted drop chance", 0.0, 1.0));
            DXDConfig.COMMON.chaosOrbChance.set(decimal("Chaos drop chance", 0.0, 1.0));
            DXDConfig.COMMON.vaalOrbChance.set(decimal("Vaal drop chance", 0.0, 1.0));
            DXDConfig.COMMON.vaalFailureChance.set(decimal("Vaal failure chance", 0.0, 1.0));
            DXDConfig.COMMON.annulmentOrbChance.set(decimal("Annulment drop chance", 0.0, 1.0));
            DXDConfig.COMMON.divineOrbChance.set(decimal("Divine drop chance", 0.0, 1.0));
            DXDConfig.COMMON.fracturingOrbChance.set(decimal("Fracturing drop chance", 0.0, 1.0));
            DXDConfig.COMMON.lesserEssenceChance.set(decimal("Normal Lesser Essence chance",
                    0.0, 1.0));
            DXDConfig.COMMON.greaterEssenceChance.set(decimal("Normal Greater Essence chance",
                    0.0, 1.0));
            DXDConfig.COMMON.minibossLesserEssenceChance.set(decimal(
                    "Boss Lesser Essence chance", 0.0, 1.0));
            DXDConfig.COMMON.minibossGreaterEssenceChance.set(decimal(
                    "Boss Greater Essence chance", 0.0, 1.0));
            DXDConfig.COMMON.mirrorOrbChance.set(decimal("Mirror drop chance", 0.0, 1.0));
            DXDConfig.COMMON.greaterExaltedOrbChance.set(decimal("Greater Exalted chance", 0.0, 1.0));
            DXDConfig.COMMON.greaterChaosOrbChance.set(decimal("Greater Chaos chance", 0.0, 1.0));
            DXDConfig.COMMON.perfectExaltedOrbChance.set(decimal("Perfect Exalted chance", 0.0, 1.0));
            DXDConfig.COMMON.perfectChaosOrbChance.set(decimal("Perfect Chaos chance", 0.0, 1.0));
            DXDConfig.COMMON.omenGreaterExaltationChance.set(decimal("Greater Exalt Omen chance", 0.0, 1.0));
            DXDConfig.COMMON.omenHomogenizingExaltationChance.set(decimal("Homogenizing Omen chance", 0.0, 1.0));
            DXDConfig.COMMON.omenCorruptionChance.set(decimal("Corruption Omen chance", 0.0, 1.0));
            DXDConfig.COMMON.omenWhittlingChance.set(decimal("Whittling Omen chance", 0.0, 1.0));
            DXDConfig.COMMON.omenDextralErasureChance.set(decimal("Dextral Erasure chance", 0.0, 1.0));
            DXDConfig.COMMON.omenSinistralErasureChance.set(decimal("Sinistral Erasure chance", 0.0, 1.0));
            DXDConfig.COMMON.hinekorasLockChance.set(decimal("Hinekora Lock chance", 0.0, 1.0));
            DXDConfig.COMMON.legendaryOrbChance.set(decimal("Legendary Orb chance", 0.0, 1.0));
            DXDConfig.COMMON.demonicOrbChance.set(decimal("Demonic Orb chance", 0.0, 1.0));
            DXDConfig.COMMON.cosmicOrbChance.set(decimal("Cosmic Orb chance", 0.0, 1.0));
            DXDConfig.COMMON.maxCombinedTierOrbChance.set(decimal("Maximum combined tier-orb chance", 0.0, 1.0));
            DXDConfig.COMMON.tierOrbQualityDifficulty.set(decimal("Tier-orb quality difficulty", 2.0, 1_000_000.0));
            DXDConfig.COMMON.extremeTierOrbMinimumChance.set(decimal("Extreme per-tier minimum chance", 0.0, 1.0 / 3.0));
            DXDConfig.COMMON.rareAffixWeightScale.set(decimal("Rare affix weight scale", 0.0, 100.0));
            DXDConfig.COMMON.reachAffixWeightScale.set(decimal("Reach affix weight scale", 0.0, 100.0));
            DXDConfig.COMMON.leechAffixWeightScale.set(decimal("Leech affix weight scale", 0.0, 100.0));
            DXDConfig.COMMON.absorptionRecharge.set(bool("Recharge affix absorption"));
            DXDConfig.COMMON.absorptionRechargeDelaySeconds.set(decimal("Absorption delay (seconds)", 0.0, 300.0));
            DXDConfig.COMMON.absorptionRechargePerSecond.set(decimal("Absorption points / second", 0.0, 1000.0));
            DXDConfig.COMMON.safeZoneHysteresis.set(integer("Safe-zone hysteresis (blocks)", 0, 10000));
            DXDConfig.COMMON.safeZoneMessages.set(bool("Safe-zone boundary messages"));
            DXDConfig.COMMON.showDebugDifficulty.set(bool("Show difficulty in F3"));
            DXDConfig.COMMON.safeZoneCurrencyMultiplier.set(decimal("Safe-zone currency multiplier", 0.0, 1.0));
            DXDConfig.COMMON.commonLuckyCloverChance.set(decimal("Common Lucky chance", 0.0, 1.0));
            DXDConfig.COMMON.commonGoldenCloverChance.set(decimal("Common Golden chance", 0.0, 1.0));
            DXDConfig.COMMON.adventureLuckyCloverChance.set(decimal("Adventure Lucky chance", 0.0, 1.0));
            DXDConfig.COMMON.adventureGoldenCloverChance.set(decimal("Adventure Golden chance", 0.0, 1.0));
            DXDConfig.COMMON.eliteLuckyCloverChance.set(decimal("Elite Lucky chance", 0.0, 1.0));
            DXDConfig.COMMON.eliteGoldenCloverChance.set(decimal("Elite Golden chance", 0.0, 1.0));
            DXDConfig.COMMON.luckyCloverDurationMinutes.set(integer("Lucky duration (minutes)", 1, 525_600));
            DXDConfig.COMMON.goldenCloverDurationMinutes.set(integer("Golden duration (minutes)", 1, 525_600));
            // Reached only when every value above parsed and fell within range.
            DXDConfig.COMMON_SPEC.save();
            // Clearing the message matters only if closing does not replace this screen.
            error = Component.empty(); onClose();
        } catch (IllegalArgumentException exception) {
            error = Component.literal(exception.getMessage());
        }
    }

    /**
     * Parses a draft as an int within the inclusive range [minimum, maximum]; surrounding spaces
     * are allowed by trim, but decimal text like "8.0" is rejected by parseInt.
     */
    private int integer(String key, int minimum, int maximum) {
        try {
            int value = Integer.parseInt(draftNumbers.get(key).trim());
            // Reusing NumberFormatException sends out-of-range values through the same catch as
            // unparseable text, so both produce one message format.
            if (value < minimum || value > maximum) throw new NumberFormatException();
            return value;
        } catch (NumberFormatException exception) {
            // Example: "11" for "Maximum extra mobs" gives "Maximum extra mobs must be 0 to 10".
            throw new IllegalArgumentException(key + " must be " + minimum + " to " + maximum);
        }
    }

    /**
     * Parses a draft as a double within the inclusive range [minimum, maximum]; the message prints
     * the bounds as doubles, e.g. "Base miniboss chance must be 0.0 to 0.5".
     */
    private double decimal(String key, double minimum, double maximum) {
        try {
            double value = Double.parseDouble(draftNumbers.get(key).trim());
            // parseDouble accepts "NaN" and "Infinity"; NaN fails every comparison and would pass
            // the range test, so the finiteness check is what rejects it.
            if (!Double.isFinite(value) || value < minimum || value > maximum)
                throw new NumberFormatException();
            return value;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(key + " must be " + minimum + " to " + maximum);
        }
    }

    /**
     * Unboxes the draft toggle, so the key must have been put by seedDrafts or loadDefaults.
     */
    private boolean bool(String key) { return draftBooleans.get(key); }

    /**
     * Text form used for decimal drafts, chosen so decimal() reads back the exact same double.
     */
    private static String value(double value) { return Double.toString(value); }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Full-screen dark gradient drawn first so everything else layers on top of it.
        graphics.fillGradient(0, 0, width, height, 0xFF09030A, 0xFF020104);
        // When the shader panel reports it did not draw, a plain red-to-black gradient fills the
        // panel instead.
        if (!DXDConfigShader.renderPanel(panelLeft, panelTop, panelWidth, panelHeight)) {
            graphics.fillGradient(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight,
                    0xFF26040C, 0xFF080208);
        }
        // A translucent black wash over the panel, then 2-pixel borders: a bright top edge, a
        // darker bottom edge and matching side edges.
        graphics.fill(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, 0x58000000);
        graphics.fill(panelLeft, panelTop, panelLeft + panelWidth, panelTop + 2, 0xFFB20A2C);
        graphics.fill(panelLeft, panelTop + panelHeight - 2, panelLeft + panelWidth, panelTop + panelHeight, 0xFF5E071A);
        graphics.fill(panelLeft, panelTop, panelLeft + 2, panelTop + panelHeight, 0xFF7A0820);
        graphics.fill(panelLeft + panelWidth - 2, panelTop, panelLeft + panelWidth, panelTop + panelHeight, 0xFF7A0820);

        // Widgets are drawn after the panel so the fields and buttons sit on top of it, and before
        // the text below so titles and labels stay visible.
        super.render(graphics, mouseX, mouseY, partialTick);
        // The sine of milliseconds over 180 repeats about every 1.13 seconds; only beyond ±0.72,
        // roughly a quarter of each cycle per side, does the title shift by 2 pixels, and it stays
        // still the rest of the time.
        float pulse = (float) Math.sin(Util.getMillis() / 180.0);
        int offset = pulse > 0.72F ? 2 : pulse < -0.72F ? -2 : 0;
        // Two coloured copies are offset in opposite directions, one of them a pixel lower, and
        // the light copy drawn last stays centred on top.
        graphics.drawCenteredString(font, title, width / 2 - offset, 11, 0xFF2600);
        graphics.drawCenteredString(font, title, width / 2 + offset, 10, 0x720018);
        graphics.drawCenteredString(font, title, width / 2, 10, 0xFFF2F2);
        // Page heading drawn 11 pixels into the panel, above the first row at panelTop + 35.
        graphics.drawCenteredString(font, Component.literal(PAGE_TITLES[page]), width / 2, panelTop + 11, 0xFFFF335D);
        // Each label is cut to the width stored by addNumber, so a long key never runs under its
        // edit box.
        numberLabels.forEach((label, data) -> graphics.drawString(font,
                font.plainSubstrByWidth(label, data[2]), data[0], data[1], 0xFFFFE5EA));
        // The message sits near the bottom edge of the panel, inside its 65-pixel reserved margin.
        if (!error.getString().isEmpty()) {
            graphics.drawCenteredString(font, error, width / 2, panelTop + panelHeight - 11, 0xFFFF3355);
        }
    }

    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        // The base resize rebuilds the screen through init, which reads the drafts, so the visible
        // page's typing is captured first to survive the rebuild.
        capturePage();
        super.resize(minecraft, width, height);
    }

    @Override
    public void onClose() { if (this.minecraft != null) this.minecraft.setScreen(parent); }
}
