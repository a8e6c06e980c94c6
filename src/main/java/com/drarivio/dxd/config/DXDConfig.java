/*
 * Builds the mod's common configuration with NeoForge's ModConfigSpec and converts a horizontal
 * distance from spawn into difficulty steps. The static initializer creates one builder, passes it
 * to the Common constructor, which defines every entry inside named sections, and only then builds
 * the spec. Other code reads live values through the handles on COMMON by calling get().
 * getDistanceSteps reads safeDistance and doublingDistance on each call, so it always reflects the
 * loaded values rather than a cached copy.
 */
package com.drarivio.dxd.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Acts only as a static holder. The private constructor below keeps it from being instantiated,
 * and everything useful hangs off the two static fields.
 */
public final class DXDConfig {
    /**
     * The built spec that describes every section, key, default and range. Its handles in COMMON
     * are the way to read the values.
     */
    public static final ModConfigSpec COMMON_SPEC;
    /**
     * Holds one handle per setting. Callers use get() on a handle each time they need the current
     * value instead of keeping the value.
     */
    public static final Common COMMON;

    static {
        // One builder is shared by all sections, so every define call in Common lands in this
        // single spec.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Common must be constructed before build() is called, because its constructor is what
        // registers each entry on the builder. Building first would produce a spec with none of
        // these keys.
        COMMON = new Common(builder);
        // Both static fields are final and are assigned exactly once here, during class
        // initialization.
        COMMON_SPEC = builder.build();
    }
    private DXDConfig() { }

    /**
     * The constructor is private, so the only instance is the one DXDConfig creates in its static
     * block.
     */
    public static final class Common {
        /**
         * The handle fields are grouped by value type, not by section. The section each key lives
         * in is decided only by the push and pop calls in the constructor.
         */
        public final ModConfigSpec.IntValue safeDistance, safeZoneHysteresis, doublingDistance, nearbyHostileCap, maxExtraMobs, minibossBonusMinions, minibossTargetRange, potionDurationMinutes, bossCurrencyBaseDrops, bossCurrencyMaxDrops, luckyCloverDurationMinutes, goldenCloverDurationMinutes;
        public final ModConfigSpec.BooleanValue safeZoneMessages, showDebugDifficulty, duplicateMobs, minibosses, minibossLunges, minibossBreakDoors, minibossBreakSoftBlocks, eliteEquipment, eliteEffects, dropEliteGear, currencyDrops, logLootRolls, protectSpecialLoot, absorptionRecharge;
        /**
         * Double handles for scaling caps, miniboss and elite tuning. Like every other field here,
         * each is assigned exactly once in the constructor, which Java requires because they are
         * final.
         */
        public final ModConfigSpec.DoubleValue maxHealthMultiplier, maxDamageMultiplier, projectileDamageExponent, maxProjectileDamageMultiplier, baseMinibossChance, maxMinibossChance, minibossHealthMultiplier, minibossDamageMultiplier, minibossLungeCooldownSeconds, minibossMaxBreakHardness, maxEquipmentChance, gearPowerPerStep, maxEffectChance, eliteDropChance;
        public final ModConfigSpec.IntValue maxPotionEffects, maxPotionAmplifier;
        /**
         * Loot-scaling doubles are kept apart from the per-item chances on the next line. They
         * multiply or reshape those base chances rather than naming an item.
         */
        public final ModConfigSpec.DoubleValue safeZoneCurrencyMultiplier, currencyDifficultyBonusPerStep, lootDistanceExponent, guaranteedLegendaryDifficultyMultiplier, luckPerRarityDoubling, normalCurrencyRateMultiplier, tierLootRateMultiplier;
        public final ModConfigSpec.DoubleValue exaltedOrbChance, chaosOrbChance, vaalOrbChance, vaalFailureChance, annulmentOrbChance, divineOrbChance, fracturingOrbChance, lesserEssenceChance, greaterEssenceChance, minibossLesserEssenceChance, minibossGreaterEssenceChance, mirrorOrbChance, greaterExaltedOrbChance, greaterChaosOrbChance, perfectExaltedOrbChance, perfectChaosOrbChance;
        public final ModConfigSpec.DoubleValue omenGreaterExaltationChance, omenHomogenizingExaltationChance, omenCorruptionChance, omenWhittlingChance, omenDextralErasureChance, omenSinistralErasureChance, hinekorasLockChance, legendaryOrbChance, demonicOrbChance, cosmicOrbChance, maxCombinedTierOrbChance, tierOrbQualityDifficulty, extremeTierOrbMinimumChance;
        public final ModConfigSpec.DoubleValue rareAffixWeightScale, reachAffixWeightScale, leechAffixWeightScale, absorptionRechargeDelaySeconds, absorptionRechargePerSecond;
        public final ModConfigSpec.DoubleValue commonLuckyCloverChance, commonGoldenCloverChance, adventureLuckyCloverChance, adventureGoldenCloverChance, eliteLuckyCloverChance, eliteGoldenCloverChance;

        /**
         * Each push opens a named section and each pop closes it. A comment() placed just before
         * push is attached to the section. The stored key is the string passed to define, not the
         * field name. For example, the minibosses field is stored as "enabled" under "minibosses",
         * and currencyDrops is also "enabled", but under "currency". That reuse is legal because
         * the two keys sit in different sections.
         */
        private Common(ModConfigSpec.Builder b) {
            b.comment("Distance is measured horizontally from the world's shared spawn.").push("difficulty_scaling");
            // Ranges from 0 to 30,000,000 blocks. At 0, every block of distance counts toward
            // difficulty in getDistanceSteps.
            safeDistance = b.comment("Safe radius around world spawn where distance adds no difficulty.").defineInRange("safeDistance", 1000, 0, 30_000_000);
            // A buffer of 0 allows up to 10,000 blocks. It affects only when the enter and exit
            // messages fire, not how difficulty is computed.
            safeZoneHysteresis = b.comment("Block buffer for safe-zone enter/exit messages. Prevents boundary message spam.").defineInRange("safeZoneHysteresis", 32, 0, 10_000);
            safeZoneMessages = b.comment("Show an action-bar warning when crossing the safe-zone boundary.").define("safeZoneMessages", true);
            showDebugDifficulty = b.comment("Add the current DIST x DIFF multiplier and safe-zone state to the F3 debug screen.").define("showDebugDifficulty", true);
            safeZoneCurrencyMultiplier = b.comment("Currency chance multiplier inside the safe zone. Default 0.25 means four times rarer. Mirrors and tier orbs remain disabled there.").defineInRange("safeZoneCurrencyMultiplier", 0.25D, 0D, 1D);
            // Used as the divisor in getDistanceSteps. The minimum of 1 means the range check
            // already keeps it away from zero.
            doublingDistance = b.comment("Blocks beyond the safe radius required for another full difficulty step (2x, 3x, and so on).").defineInRange("doublingDistance", 1000, 1, 30_000_000);
            // The lower bound of 1 keeps the cap from ever shrinking health below its unscaled
            // value.
            maxHealthMultiplier = b.comment("Hard cap on hostile mob max-health scaling. Values above vanilla's attribute limit require a compatible attribute-limit mod such as AttributeFix.").defineInRange("maxHealthMultiplier", 1000D, 1D, 1_000_000D);
            maxDamageMultiplier = b.comment("Hard cap on scaled hostile/environmental damage to players.").defineInRange("maxDamageMultiplier", 100D, 1D, 1_000_000D);
            // Bounded to 0..1, so projectile scaling can never grow faster than melee scaling.
            projectileDamageExponent = b.comment("Exponent applied to hostile projectile distance scaling. 0 disables projectile scaling, 0.5 is square-root scaling, and 1 matches melee scaling.").defineInRange("projectileDamageExponent", 0.5D, 0D, 1D);
            // The cap applies after the exponent. With the defaults, a mob 10 steps out has 10^0.5
            // ≈ 3.16, which is then held to 3.
            maxProjectileDamageMultiplier = b.comment("Hard cap on hostile projectile distance scaling after the exponent. Does not reduce the projectile's normal unscaled damage.").defineInRange("maxProjectileDamageMultiplier", 3D, 1D, 25D);
            duplicateMobs = b.comment("Allow distance to create extra copies of naturally joining hostile mobs.").define("duplicateMobs", true);
            // Allows 0 to 10 extra copies per original spawn.
            maxExtraMobs = b.comment("Maximum extra mobs created from one original spawn.").defineInRange("maxExtraMobs", 8, 0, 10);
            // The minimum of 8 keeps the cap from being set low enough to suppress nearly all
            // hostile groups.
            nearbyHostileCap = b.comment("Hard safety cap for hostile mobs within 32 blocks. Group spawning stops at this count.").defineInRange("nearbyHostileCap", 48, 8, 256);
            // Returns to the root level. Without this pop, the next push would nest "minibosses"
            // inside difficulty_scaling and change every key path below.
            b.pop();

            b.comment("Minibosses are promoted from original hostile group leaders.").push("minibosses");
            // Carries no comment of its own. The section comment above describes it instead.
            minibosses = b.define("enabled", true);
            // The base and max chances are each range-checked on their own, both limited to
            // 0..0.5. The spec itself accepts a base above the max.
            baseMinibossChance = b.comment("Miniboss chance per group near the safe radius.").defineInRange("baseChance", 0.015D, 0D, 0.5D);
            maxMinibossChance = b.comment("Hard cap on miniboss chance per group at extreme distance.").defineInRange("maxChance", 0.08D, 0D, 0.5D);
            minibossHealthMultiplier = b.comment("Extra health multiplier applied after normal distance scaling.").defineInRange("healthMultiplier", 2.75D, 1D, 10D);
            // Limited to 1..5, so a miniboss never deals less than a normal mob.
            minibossDamageMultiplier = b.comment("Extra attack-damage multiplier for mobs that expose the attribute.").defineInRange("damageMultiplier", 2.5D, 1D, 5D);
            minibossBonusMinions = b.comment("Extra same-type minions added to a promoted boss group.").defineInRange("bonusMinions", 3, 0, 10);
            // Accepts 16 to 256 blocks.
            minibossTargetRange = b.comment("Distance at which minibosses aggressively acquire survival players.").defineInRange("targetRange", 80, 16, 256);
            minibossLunges = b.comment("Allow grounded minibosses to leap toward pillaring or unreachable players.").define("lunges", true);
            // The lower bound of 0.25 seconds stops the cooldown from being set to zero.
            minibossLungeCooldownSeconds = b.comment("Minimum seconds between miniboss lunges.").defineInRange("lungeCooldownSeconds", 3D, 0.25D, 30D);
            minibossBreakDoors = b.comment("Allow stuck minibosses to break doors, trapdoors, and fence gates when mobGriefing is enabled.").define("breakDoors", true);
            minibossBreakSoftBlocks = b.comment("Allow stuck minibosses to break soft non-container obstructions when mobGriefing is enabled.").define("breakSoftBlocks", true);
            // Hardness accepts 0 to 50. Per the key's own text, doors are not subject to this
            // limit.
            minibossMaxBreakHardness = b.comment("Maximum hardness of ordinary obstruction blocks a stuck miniboss can break. Doors ignore this limit.").defineInRange("maxBreakHardness", 1.5D, 0D, 50D);
            b.pop();

            b.comment("Rare elite equipment and effects become more likely and stronger with distance.").push("elite_mobs");
            eliteEquipment = b.define("eliteEquipment", true);
            maxEquipmentChance = b.comment("Maximum probability that a hostile mob receives elite gear.").defineInRange("maxEquipmentChance", 0.5D, 0D, 1D);
            gearPowerPerStep = b.comment("Registry gear-score budget gained per distance step. Higher values unlock powerful modded gear sooner.").defineInRange("gearPowerPerStep", 2D, 0.01D, 100D);
            eliteEffects = b.define("eliteEffects", true);
            maxEffectChance = b.comment("Maximum probability that a hostile mob receives potion effects.").defineInRange("maxEffectChance", 0.45D, 0D, 1D);
            // The range of 0 to 8 enforces the hard cap that the comment states.
            maxPotionEffects = b.comment("Maximum number of permanent effects on one elite. Hard-capped at 8.").defineInRange("maxPotionEffects", 6, 0, 8);
            // The range of 0..4 matches the comment's mapping, where the amplifier plus one gives
            // the displayed level.
            maxPotionAmplifier = b.comment("Maximum potion amplifier (0 = level I, 4 = level V).").defineInRange("maxPotionAmplifier", 4, 0, 4);
            // The upper bound is 24 * 60 = 1,440 minutes, which is one day.
            potionDurationMinutes = b.comment("Duration of elite potion effects in minutes.").defineInRange("potionDurationMinutes", 60, 1, 24 * 60);
            // Defaults to false. eliteDropChance on the next line only matters once this is
            // switched on.
            dropEliteGear = b.comment("Whether equipment added by DIST x DIFF is allowed to drop at all.").define("dropEliteGear", false);
            eliteDropChance = b.comment("Drop chance when dropEliteGear is enabled.").defineInRange("eliteDropChance", 0.025D, 0D, 1D);
            b.pop();

            b.comment("PoE-style currency drops from hostiles processed by DIST x DIFF.").push("currency");
            currencyDrops = b.comment("Allow scaled hostile mobs and minibosses to drop crafting currency.").define("enabled", true);
            logLootRolls = b.comment("Write detailed miniboss artifact rarity rolls to the server console for debugging.").define("logLootRolls", false);
            currencyDifficultyBonusPerStep = b.comment("Multiplicative rare-loot bonus gained per difficulty step. Applies to currency, tier orbs, and LG/DC/CS artifacts. Luck is applied separately and is uncapped.").defineInRange("difficultyBonusPerStep", 0.2D, 0D, 10D);
            // Accepts 0.1 to 4. Per the key's text, values above 1 steepen the loot curve at long
            // range.
            lootDistanceExponent = b.comment("Exponent applied to the distance loot multiplier. Values above 1 make extreme-distance loot ramp substantially faster.").defineInRange("lootDistanceExponent", 1.25D, 0.1D, 4D);
            // Defaults to 100, and 0 turns the guarantee off. The upper bound of 1,000,000 lets
            // the threshold be pushed out of practical reach.
            guaranteedLegendaryDifficultyMultiplier = b.comment("At or above this overall distance difficulty multiplier, every miniboss participant artifact roll is at least Legendary. Zero disables the guarantee.").defineInRange("guaranteedLegendaryDifficultyMultiplier", 100D, 0D, 1_000_000D);
            // The minimum is 1 Luck, so the doubling interval can never be zero.
            luckPerRarityDoubling = b.comment("Luck required to double artifact and currency rarity. Default: 50 Luck = 2x, 100 = 4x, 150 = 8x.").defineInRange("luckPerRarityDoubling", 50D, 1D, 1_000_000D);
            // The base pick count (0..64) and the hard cap on the next line (0..128) are validated
            // separately. Nothing in the spec ties base to be at most max.
            bossCurrencyBaseDrops = b.comment("Guaranteed weighted currency or Essence picks from every miniboss reward roll. Default one keeps boss loot deliberate rather than showering currency.").defineInRange("bossBaseDrops", 1, 0, 64);
            bossCurrencyMaxDrops = b.comment("Hard cap for miniboss currency or Essence picks after the probabilistic difficulty, Luck, and Looting bonuses.").defineInRange("bossMaxDrops", 3, 0, 128);
            normalCurrencyRateMultiplier = b.comment("Global rate multiplier for standard currency and Essence drops. Mirror is never affected.").defineInRange("normalCurrencyRateMultiplier", 1.5D, 0D, 100D);
            tierLootRateMultiplier = b.comment("Global rate multiplier for LG/DC/CS artifacts and tier orbs. Default 1.30 makes them 30 percent more common. Mirror is never affected.").defineInRange("tierLootRateMultiplier", 1.3D, 0D, 100D);
            // A single switch that covers both dropped items and generated artifacts.
            protectSpecialLoot = b.comment("Make dropped dDXD items and generated artifacts immune to fire, lava, and explosions.").define("protectSpecialLoot", true);

            // The defaults are written as exact reciprocals of the "1 in N" figures. For example,
            // 1/350 = 0.002857142857142857 and 1/700 = 0.0014285714285714286. Every chance key
            // below uses the 0..1 probability range.
            exaltedOrbChance = b.comment("Base Exalted Orb chance per scaled hostile (default about 1 in 350).").defineInRange("exaltedChance", 0.002857142857142857D, 0D, 1D);
            chaosOrbChance = b.comment("Base Chaos Orb chance per scaled hostile (default about 1 in 700).").defineInRange("chaosChance", 0.0014285714285714286D, 0D, 1D);
            vaalOrbChance = b.comment("Base Vaal Orb chance per scaled hostile (default about 1 in 950).").defineInRange("vaalChance", 0.0010526315789473684D, 0D, 1D);
            // Unlike the neighboring drop chances, this is an outcome probability for using a Vaal
            // Orb, not a drop rate. It defaults to 0.30.
            vaalFailureChance = b.comment("Minimum chance that a Vaal Orb corrupts and locks the item without producing a visible benefit. Some invalid fallback outcomes can also fail.").defineInRange("vaalFailureChance", 0.30D, 0D, 1D);
            annulmentOrbChance = b.comment("Base Annulment Orb chance per scaled hostile (default about 1 in 1200).").defineInRange("annulmentChance", 0.0008333333333333334D, 0D, 1D);
            divineOrbChance = b.comment("Base Divine Orb chance per scaled hostile (default about 1 in 2500).").defineInRange("divineChance", 0.0004D, 0D, 1D);
            fracturingOrbChance = b.comment("Base Fracturing Orb chance per scaled hostile (default about 1 in 10000).").defineInRange("fracturingChance", 0.0001D, 0D, 1D);
            // The lesser and greater Essence keys for ordinary hostiles are separate from the
            // miniboss pair below. Miniboss rolls use their own, higher defaults: 1/100 against
            // 1/1050.
            lesserEssenceChance = b.comment("Combined chance for one random lesser Essence from a non-miniboss hostile (default about 1 in 1050).").defineInRange("lesserEssenceChance", 0.0009523809523809524D, 0D, 1D);
            greaterEssenceChance = b.comment("Combined chance for one random greater Essence from a non-miniboss hostile (default about 1 in 3500).").defineInRange("greaterEssenceChance", 0.00028571428571428574D, 0D, 1D);
            minibossLesserEssenceChance = b.comment("Combined base chance for one random lesser Essence from each miniboss reward roll (default 1 in 100).").defineInRange("minibossLesserEssenceChance", 0.01D, 0D, 1D);
            minibossGreaterEssenceChance = b.comment("Combined base chance for one random greater Essence from each miniboss reward roll (default 1 in 300).").defineInRange("minibossGreaterEssenceChance", 0.0033333333333333335D, 0D, 1D);
            // 1/15000 = 6.666666666666667e-05. Hinekora's Lock below is written as 1/7500, which
            // is double this.
            mirrorOrbChance = b.comment("Base Mirror chance per scaled hostile. 1 in 15000 remains roughly eleven times rarer than the base Cosmic artifact roll.").defineInRange("mirrorChance", 6.666666666666667e-05D, 0D, 1D);
            greaterExaltedOrbChance = b.comment("Base Greater Exalted Orb chance per scaled hostile (default 1 in 650). Also contributes its relative weight to guaranteed miniboss currency picks.").defineInRange("greaterExaltedChance", 0.0015384615384615385D, 0D, 1D);
            greaterChaosOrbChance = b.comment("Base Greater Chaos Orb chance per scaled hostile (default 1 in 850). Also appears in guaranteed miniboss currency picks.").defineInRange("greaterChaosChance", 0.001176470588235294D, 0D, 1D);
            perfectExaltedOrbChance = b.comment("Base Perfect Exalted Orb chance per scaled hostile (default 1 in 1800). Also appears in guaranteed miniboss currency picks.").defineInRange("perfectExaltedChance", 0.0005555555555555556D, 0D, 1D);
            perfectChaosOrbChance = b.comment("Base Perfect Chaos Orb chance per scaled hostile (default 1 in 2200). Also appears in guaranteed miniboss currency picks.").defineInRange("perfectChaosChance", 0.00045454545454545455D, 0D, 1D);
            omenGreaterExaltationChance = b.comment("Base Omen of Greater Exaltation chance per scaled hostile (default 1 in 500; common Omen band and miniboss pool).").defineInRange("omenGreaterExaltationChance", 0.002D, 0D, 1D);
            omenHomogenizingExaltationChance = b.comment("Base Omen of Homogenizing Exaltation chance per scaled hostile (default 1 in 900; uncommon Omen band and miniboss pool).").defineInRange("omenHomogenizingExaltationChance", 0.0011111111111111111D, 0D, 1D);
            omenCorruptionChance = b.comment("Base Omen of Corruption chance per scaled hostile (default 1 in 1100; uncommon Omen band and miniboss pool).").defineInRange("omenCorruptionChance", 0.0009090909090909091D, 0D, 1D);
            omenWhittlingChance = b.comment("Base Omen of Whittling chance per scaled hostile (default 1 in 1500; rare Omen band and miniboss pool).").defineInRange("omenWhittlingChance", 0.0006666666666666666D, 0D, 1D);
            omenDextralErasureChance = b.comment("Base Omen of Dextral Erasure chance per scaled hostile (default 1 in 2500; mythic Omen band and miniboss pool).").defineInRange("omenDextralErasureChance", 0.0004D, 0D, 1D);
            omenSinistralErasureChance = b.comment("Base Omen of Sinistral Erasure chance per scaled hostile (default 1 in 2500; mythic Omen band and miniboss pool).").defineInRange("omenSinistralErasureChance", 0.0004D, 0D, 1D);
            // 1/7500 = 0.00013333333333333334, exactly twice the Mirror default of 1/15000.
            hinekorasLockChance = b.comment("Base Hinekora's Lock chance per scaled hostile. Default 1 in 7500 is exactly twice the base Mirror chance and uses the same multipliers.").defineInRange("hinekorasLockChance", 0.00013333333333333334D, 0D, 1D);
            // 0.00625 = 1/160, so the artifact chance it halves would be 1/80.
            legendaryOrbChance = b.comment("Base Legendary Orb chance per scaled hostile: half the base Legendary artifact chance.").defineInRange("legendaryTierOrbChance", 0.00625D, 0D, 1D);
            demonicOrbChance = b.comment("Base Demonic Orb chance per scaled hostile: half the base Demonic artifact chance.").defineInRange("demonicTierOrbChance", 0.0008333333333333334D, 0D, 1D);
            // 0.00037037037037037035 = 1/2700, half of 1/1350.
            cosmicOrbChance = b.comment("Base Cosmic Orb chance per scaled hostile: half the base Cosmic artifact chance.").defineInRange("cosmicTierOrbChance", 0.00037037037037037035D, 0D, 1D);
            // Caps the sum of all three tier-orb chances for one miniboss roll, not each orb
            // separately.
            maxCombinedTierOrbChance = b.comment("Maximum combined chance that a miniboss reward roll drops one LG, DC, or CS upgrade orb. The tier selection shifts upward with difficulty.").defineInRange("maxCombinedTierOrbChance", 0.15D, 0D, 1D);
            // The lower bound of 2 keeps the point where the shift reaches full quality above the
            // 1x starting multiplier.
            tierOrbQualityDifficulty = b.comment("Difficulty multiplier where the tier-orb quality shift reaches its full LG-to-DC/CS target. Default 100 is the extreme anime-mod baseline.").defineInRange("tierOrbQualityDifficulty", 100.0D, 2D, 1_000_000D);
            // The upper bound of 1/3 means three tier orbs at the ceiling add up to exactly 1.0.
            // The combined cap above can still reduce them further.
            extremeTierOrbMinimumChance = b.comment("Target minimum individual chance for each tier orb once the quality difficulty is reached, subject to the combined cap. Default 0.02 is 1 in 50.").defineInRange("extremeTierOrbMinimumChance", 0.02D, 0D, 0.3333333333333333D);
            b.pop();

            b.comment("Weighted PoE-style artifact affix selection. Zero disables the matching rare group.").push("artifact_affixes");
            // Zero removes the rare group entirely. Values up to 100 make it more common.
            rareAffixWeightScale = b.comment("Global multiplier for rare affixes such as percent damage and critical rolls.").defineInRange("rareWeightScale", 1D, 0D, 100D);
            // Stacks on top of the rare scale above rather than replacing it.
            reachAffixWeightScale = b.comment("Additional multiplier for entity and block reach affixes. They are exceptionally rare by default.").defineInRange("reachWeightScale", 1D, 0D, 100D);
            leechAffixWeightScale = b.comment("Additional multiplier for health and hunger leech affixes.").defineInRange("leechWeightScale", 1D, 0D, 100D);
            absorptionRecharge = b.comment("Refill absorption granted by MAX_ABSORPTION affixes after the player avoids damage.").define("absorptionRecharge", true);
            // Delay accepts 0 to 300 seconds. At 0, recharge can begin without any waiting period.
            absorptionRechargeDelaySeconds = b.comment("Seconds without taking a hit before affix absorption begins recharging.").defineInRange("absorptionRechargeDelaySeconds", 10D, 0D, 300D);
            // With the default of 2 points per second, one yellow heart is restored each second
            // once the delay has passed.
            absorptionRechargePerSecond = b.comment("Absorption points restored per second. Two points equal one full yellow heart.").defineInRange("absorptionRechargePerSecond", 2D, 0D, 1000D);
            b.pop();

            // These chances are read when loot tables are loaded, which is why the section text
            // says edits need /reload or a restart.
            b.comment("Lucky Clover injection into vanilla and modded loot tables whose path begins with chests/. Changes apply after /reload or a server restart.").push("lucky_clovers");
            // The common, adventure and elite tiers each have their own Lucky and Golden pair. The
            // defaults rise from 0.015 to 0.05 to 0.12 for Lucky, and from 0.001 to 0.005 to 0.02
            // for Golden.
            commonLuckyCloverChance = b.comment("Lucky Clover chance in ordinary village, utility, and miscellaneous chests.").defineInRange("commonLuckyChance", 0.015D, 0D, 1D);
            commonGoldenCloverChance = b.comment("Golden Lucky Clover chance in ordinary chests.").defineInRange("commonGoldenChance", 0.001D, 0D, 1D);
            adventureLuckyCloverChance = b.comment("Lucky Clover chance in dungeon, temple, stronghold, treasure, and similar adventure chests.").defineInRange("adventureLuckyChance", 0.05D, 0D, 1D);
            adventureGoldenCloverChance = b.comment("Golden Lucky Clover chance in adventure chests.").defineInRange("adventureGoldenChance", 0.005D, 0D, 1D);
            eliteLuckyCloverChance = b.comment("Lucky Clover chance in top-end chests such as Ancient Cities, treasure bastions, End Cities, and ominous trial rewards.").defineInRange("eliteLuckyChance", 0.12D, 0D, 1D);
            eliteGoldenCloverChance = b.comment("Golden Lucky Clover chance in top-end chests.").defineInRange("eliteGoldenChance", 0.02D, 0D, 1D);
            // The upper bound is 365 * 24 * 60 = 525,600 minutes, which is one year. Time is added
            // for each clover eaten.
            luckyCloverDurationMinutes = b.comment("Luck Boost time added by every Lucky Clover eaten.").defineInRange("luckyDurationMinutes", 20, 1, 365 * 24 * 60);
            // Uses the same 1-minute to one-year range as the Lucky Clover, with a default three
            // times longer.
            goldenCloverDurationMinutes = b.comment("Luck Boost time added by every Golden Lucky Clover eaten.").defineInRange("goldenDurationMinutes", 60, 1, 365 * 24 * 60);
            b.pop();
        }

    }

    /**
     * Returns how many doublingDistance intervals lie beyond the safe radius, as a fraction. With
     * the defaults of 1000 and 1000, a distance of 3500 gives (3500 - 1000) / 1000 = 2.5, and any
     * distance of 1000 or less gives 0. The result has no upper bound.
     */
    public static double getDistanceSteps(double distance) {
        // Clamps to zero so positions inside the safe radius never produce negative steps.
        double dangerous = Math.max(0.0D, distance - COMMON.safeDistance.get());
        // Math.max(1, ...) keeps the divisor at least 1 even if a value below the spec's range
        // ever reached here. Integer get() results are widened to double, so the division is not
        // truncated.
        return dangerous / Math.max(1, COMMON.doublingDistance.get());
    }
}
