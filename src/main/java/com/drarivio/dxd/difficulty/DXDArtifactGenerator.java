/*
 * Turns vanilla gear into items carrying rolled stat affixes and lets a set of currency operations
 * edit those affixes afterwards. generateArtifact picks a base item that fits a power budget,
 * rolls one prefix and one suffix for each band of the requested tier, and writes attribute
 * modifiers, a coloured name, lore and a custom-data record onto the stack. Each currency method
 * follows the same cycle: loadState rebuilds an ArtifactState from that record, the method checks
 * and changes it, and saveState writes the record back, re-adds the rolled modifiers on top of the
 * base ones and redraws name and lore. Nothing a currency method changes reaches the stack until
 * saveState runs, so an early failure return leaves the item as it was. The tooltip helpers only
 * read the stored state and rewrite a tooltip list in place. The list of base items is filled
 * lazily from the item registry the first time a base is chosen.
 */
package com.drarivio.dxd.difficulty;

import com.drarivio.dxd.DxdMod;
import com.drarivio.dxd.config.DXDConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Creates and applies persistent legendary, demonic, and cosmic affixes.
 */
public final class DXDArtifactGenerator {
    /**
     * Keys inside the stack's custom-data compound. loadState reads all of them and saveState
     * writes all of them, so renaming a key makes items saved earlier lose that part of their
     * stored state the next time they load.
     */
    private static final String AFFIXES_TAG = "dxdAffixes";
    private static final String TIER_TAG = "dxdArtifactTier";
    private static final String SEED_TAG = "dxdArtifactSeed";
    private static final String BASE_POWER_TAG = "dxdBasePower";
    private static final String BASE_NAME_TAG = "dxdArtifactBaseName";
    private static final String ORIGIN_TAG = "dxdArtifactOrigin";
    private static final String CORRUPTED_TAG = "dxdCorrupted";
    private static final String CORRUPTION_ABILITY_TAG = "dxdCorruptionAbility";
    private static final String CORRUPTION_OUTCOME_TAG = "dxdCorruptionOutcome";
    private static final String MIRRORED_TAG = "dxdMirrored";
    /**
     * Both version markers are written as true by generateArtifact and saveState;
     * migrateHandAffixes re-saves any affix-bearing item that lacks either one.
     */
    private static final String HAND_SLOT_VERSION_TAG = "dxdHandSlotV2";
    private static final String BASE_MODIFIER_VERSION_TAG = "dxdBaseModifiersV2";
    /**
     * Rolled modifiers get ids of the form dxd:artifact/<seed in hex>/<affix index>.
     * isArtifactModifier uses this prefix to tell rolled modifiers from the item's base ones, and
     * readLegacyRolls parses the number after the last slash.
     */
    private static final String ARTIFACT_MODIFIER_PATH = "artifact/";
    /**
     * Applied by makeAffix to both ends of every scaled range, so a legendary armor roll defined
     * as 2.0 to 5.0 actually ranges from 2.2 to 5.5.
     */
    private static final double AFFIX_POWER_MULTIPLIER = 1.10D;
    /**
     * Filled once by initialize on the first chooseBase call and only read afterwards; each entry
     * keeps the power score computed at that moment.
     */
    private static final List<BaseCandidate> BASES = new ArrayList<>();
    /**
     * Only an ability's id is stored on an item, and ability(id) maps it back, so ids must stay
     * stable for existing items. The families set limits which item families can receive an
     * ability; Redline lists every family, so the filtered pool built in useVaal and
     * applyVaalOutcome is non-empty for any family. List order matters to the cumulative weighted
     * pick in chooseCorruptionAbility.
     */
    private static final List<CorruptionAbility> CORRUPTION_ABILITIES = List.of(
            new CorruptionAbility("blood_price", "Blood Price",
                    "Hostile kills restore 10% of maximum life.", EnumSet.of(
                    ItemFamily.MELEE, ItemFamily.RANGED)),
            new CorruptionAbility("execution_protocol", "Execution Protocol",
                    "Deal 50% more damage to enemies below 20% life.", EnumSet.of(
                    ItemFamily.MELEE, ItemFamily.RANGED)),
            new CorruptionAbility("starforged_echo", "Starforged Echo",
                    "Attacks have a 12% chance to erupt for 60% more damage.", EnumSet.of(
                    ItemFamily.MELEE, ItemFamily.RANGED)),
            new CorruptionAbility("storm_sentence", "Storm Sentence",
                    "Arrows call lightning where their flight ends.", EnumSet.of(
                    ItemFamily.RANGED)),
            new CorruptionAbility("hungering_edge", "Hungering Edge",
                    "Heal for 4% of damage dealt to hostile creatures.", EnumSet.of(
                    ItemFamily.MELEE, ItemFamily.RANGED)),
            new CorruptionAbility("world_carver", "World-Carver's Tribute",
                    "Hostile kills repair this item by 16 durability.", EnumSet.of(
                    ItemFamily.MINING)),
            new CorruptionAbility("voidstep", "Voidstep Covenant",
                    "Gain an 8% chance to erase incoming damage.", EnumSet.of(
                    ItemFamily.HEAD, ItemFamily.CHEST, ItemFamily.LEGS, ItemFamily.FEET,
                    ItemFamily.SHIELD)),
            new CorruptionAbility("event_horizon", "Event Horizon Shell",
                    "A single hit cannot exceed 30% of maximum life.", EnumSet.of(
                    ItemFamily.HEAD, ItemFamily.CHEST, ItemFamily.LEGS, ItemFamily.FEET,
                    ItemFamily.SHIELD)),
            new CorruptionAbility("last_light", "The Last Light",
                    "Survive one lethal hit at 1 life every five minutes.", EnumSet.of(
                    ItemFamily.HEAD, ItemFamily.CHEST, ItemFamily.LEGS, ItemFamily.FEET,
                    ItemFamily.SHIELD)),
            new CorruptionAbility("soul_furnace", "Soul Furnace",
                    "Hostile kills grant 4 absorption, stacking to 20.", EnumSet.of(
                    ItemFamily.HEAD, ItemFamily.CHEST, ItemFamily.LEGS, ItemFamily.FEET,
                    ItemFamily.SHIELD)),
            new CorruptionAbility("redline", "Redline Apotheosis",
                    "Below 35% life, deal 25% more damage and move faster.", EnumSet.allOf(
                    ItemFamily.class)));
    /**
     * Set by initialize after the registry scan; read and written only inside that synchronized
     * method.
     */
    private static boolean initialized;

    private DXDArtifactGenerator() {
    }

    /**
     * Item-level tier. The bands list drives how many affixes generateArtifact rolls (two per
     * band, so LEGENDARY gets 2, DEMONIC 4, COSMIC 6), which bands crafted rolls may use, and how
     * readLegacyRolls maps an old modifier index back to a band. The marker appears in brackets in
     * names and messages.
     */
    public enum ArtifactTier {
        LEGENDARY("LG", ChatFormatting.GOLD, Rarity.RARE, List.of(AffixBand.LEGENDARY)),
        DEMONIC("DC", ChatFormatting.DARK_RED, Rarity.EPIC, List.of(AffixBand.LEGENDARY,
                AffixBand.DEMONIC)),
        COSMIC("CS", ChatFormatting.LIGHT_PURPLE, Rarity.EPIC, List.of(AffixBand.LEGENDARY,
                AffixBand.DEMONIC, AffixBand.COSMIC)),
        /**
         * Given to a plain item by its first Exalted Orb rather than by generateArtifact's usual
         * callers; its single band is also the weakest strength multiplier in makeAffix.
         */
        UNTIERED("UT", ChatFormatting.DARK_PURPLE, Rarity.UNCOMMON, List.of(
                AffixBand.UNTIERED));

        private final String marker;
        private final ChatFormatting color;
        private final Rarity rarity;
        private final List<AffixBand> bands;

        ArtifactTier(String marker, ChatFormatting color, Rarity rarity, List<AffixBand> bands) {
            this.marker = marker;
            this.color = color;
            this.rarity = rarity;
            this.bands = bands;
        }

        public String marker() { return this.marker; }
        public ChatFormatting color() { return this.color; }

        /**
         * Returns null for blank or unknown names instead of throwing, so loadState treats a
         * missing or unreadable tier tag as an untouched plain item.
         */
        private static ArtifactTier parse(String name) {
            if (name == null || name.isBlank()) return null;
            try {
                return valueOf(name);
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
    }

    public enum EssenceKind {
        LUCK("Luck"), HEALTH("Health"), DAMAGE("Damage"), ARMOR("Armor"), ABSORPTION("Absorption"), SPEED("Speed");
        private final String displayName;

        EssenceKind(String displayName) { this.displayName = displayName; }
        public String displayName() { return this.displayName; }
    }

    /**
     * minimumRank is compared with bandRank in craftingBands: ANY keeps every band, LEGENDARY
     * drops UNTIERED rolls, DEMONIC keeps only DEMONIC and COSMIC. The marker is only used in the
     * failure message when no band survives.
     */
    public enum CraftingFloor {
        ANY(0, "UT"), LEGENDARY(1, "LG"), DEMONIC(2, "DC");

        private final int minimumRank;
        private final String marker;

        CraftingFloor(int minimumRank, String marker) {
            this.minimumRank = minimumRank;
            this.marker = marker;
        }

        public String marker() {
            return this.marker;
        }
    }

    /**
     * Restricts which side Chaos may replace: PREFIX and SUFFIX keep only rolls on that side, ANY
     * keeps both.
     */
    public enum ChaosBias { ANY, PREFIX, SUFFIX }

    /**
     * consumed tells the caller whether the currency item should be used up; every failure factory
     * returns false with red text, every success factory true.
     */
    public record CurrencyResult(boolean consumed, Component message) {
        private static CurrencyResult success(String message) {
            return new CurrencyResult(true, Component.literal(message).withStyle(ChatFormatting.GOLD));
        }

        private static CurrencyResult success(Component message) {
            return new CurrencyResult(true, message);
        }

        private static CurrencyResult failure(String message) {
            return new CurrencyResult(false, Component.literal(message).withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Strength of a single roll, separate from the item's tier: a DEMONIC item may hold UNTIERED,
     * LEGENDARY and DEMONIC rolls side by side. makeAffix picks the name variant and range
     * multiplier from the band, and the band's marker and colour show on each affix line.
     */
    private enum AffixBand {
        LEGENDARY("LG", ChatFormatting.GOLD),
        DEMONIC("DC", ChatFormatting.DARK_RED),
        COSMIC("CS", ChatFormatting.LIGHT_PURPLE),
        UNTIERED("UT", ChatFormatting.DARK_PURPLE);

        private final String marker;
        private final ChatFormatting color;

        AffixBand(String marker, ChatFormatting color) {
            this.marker = marker;
            this.color = color;
        }
    }

    /**
     * The equipment group decides where rolled modifiers apply; the armor flag selects the armor
     * prefix pool and removes weapon-only suffixes. MELEE, MINING and RANGED share the main hand,
     * while SHIELD uses the offhand but counts as armor, so shields roll the armor prefixes.
     */
    private enum ItemFamily {
        HEAD(EquipmentSlotGroup.HEAD, true), CHEST(EquipmentSlotGroup.CHEST, true),
        LEGS(EquipmentSlotGroup.LEGS, true), FEET(EquipmentSlotGroup.FEET, true),
        MELEE(EquipmentSlotGroup.HAND, false), MINING(EquipmentSlotGroup.HAND, false),
        RANGED(EquipmentSlotGroup.HAND, false),
        SHIELD(EquipmentSlotGroup.OFFHAND, true);

        private final EquipmentSlotGroup slot;
        private final boolean armor;

        ItemFamily(EquipmentSlotGroup slot, boolean armor) {
            this.slot = slot;
            this.armor = armor;
        }
    }

    /**
     * Every random draw, from base choice through enchantments, comes from the RandomSource seeded
     * here, so the result depends only on the seed, steps, tier, configuration and registry
     * contents. The tier must be non-null because its bands are read directly. Returns an empty
     * stack when no base item qualifies.
     */
    public static ItemStack generateArtifact(ServerLevel level, double steps, ArtifactTier tier,
                                             long seed) {
        RandomSource random = RandomSource.create(seed);
        BaseCandidate candidate = chooseBase(level, steps, tier, random);
        if (candidate == null) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(candidate.item());
        // Captured before CUSTOM_NAME is set, so this is the item's plain name; it is stored so
        // later saves can rebuild the name around it.
        String baseName = stack.getHoverName().getString();
        List<RolledAffix> rolls = new ArrayList<>();
        // Each band adds a prefix at an even index and a suffix at the next odd one, so for COSMIC
        // the LG pair gets 0 and 1, DC gets 2 and 3, CS gets 4 and 5. readLegacyRolls relies on
        // this layout: index / 2 picks the band and an even index means prefix.
        int affixIndex = 0;
        for (AffixBand band : tier.bands) {
            rolls.add(roll(prefixPool(band, candidate.family()), random, band, true, affixIndex++));
            rolls.add(roll(suffixPool(band, candidate.family()), random, band, false, affixIndex++));
        }

        // Starts from the item's own modifiers so rolled affixes are added on top of its base
        // damage or armor instead of replacing them.
        ItemAttributeModifiers attributes = preservedBaseModifiers(stack);
        for (RolledAffix rolled : rolls) {
            // Custom-effect affixes carry no attribute; their values exist only in the stored roll
            // list and are read back through customAffixAmount.
            if (rolled.affix().attribute() == null) continue;
            // The seed keeps ids from artifacts with different seeds apart, and the index keeps
            // them apart within one item; saveState rebuilds the same ids from the same seed and
            // indices.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("dxd",
                    ARTIFACT_MODIFIER_PATH + Long.toUnsignedString(seed, 16) + "/" + rolled.index());
            attributes = attributes.withModifierAdded(rolled.affix().attribute(), new AttributeModifier(id,
                    rolled.amount(), rolled.affix().operation()), candidate.family().slot);
        }
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, attributes);

        // Both lookups pick the roll with the lowest naming weight, so the rarest prefix and
        // suffix name the item; each band rolled one of each, so neither lookup can come up empty
        // here.
        RolledAffix namePrefix = highest(rolls, true);
        RolledAffix nameSuffix = highest(rolls, false);
        // Produces a name such as "[LG] Savage <item name> of Haste", with the outer parts bold
        // and the whole name in the tier colour and not italic.
        Component name = Component.literal("[" + tier.marker + "] " + namePrefix.affix().namePart() + " ")
                .withStyle(style -> style.withColor(tier.color).withBold(true).withItalic(false))
                .append(stack.getHoverName().copy().withStyle(style -> style.withColor(tier.color).withItalic(false)))
                .append(Component.literal(" " + nameSuffix.affix().namePart())
                        .withStyle(style -> style.withColor(tier.color).withBold(true).withItalic(false)));
        stack.set(DataComponents.CUSTOM_NAME, name);

        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal("DIST x DIFF " + tier.name())
                .withStyle(style -> style.withColor(tier.color).withBold(true).withItalic(false)));
        for (RolledAffix rolled : orderedTooltipAffixes(rolls)) {
            String side = rolled.prefix() ? "Prefix" : "Suffix";
            // Same text as affixLine for a fresh, unfractured, uncorrupted roll, which is what the
            // tooltip helpers compare against when they look for these lines.
            String line = "[" + rolled.band().marker + "] " + side + " - " + rolled.affix().namePart()
                    + ": " + formatAmount(rolled);
            lore.add(Component.literal(line).withStyle(style -> style.withColor(rolled.band().color).withItalic(false)));
        }
        // Shows the base item's power score that chooseBase compared against the budget, not the
        // rolled affix values.
        lore.add(Component.literal("Power budget: " + String.format(Locale.ROOT, "%.1f", candidate.power()))
                .withStyle(style -> style.withColor(ChatFormatting.DARK_GRAY).withItalic(false)));
        stack.set(DataComponents.LORE, new ItemLore(lore));
        stack.set(DataComponents.RARITY, tier.rarity);
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);

        // The record that makes the stack an artifact; loadState rebuilds all later state from
        // these keys, and origin "drop" marks generated rather than crafted items.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString(TIER_TAG, tier.name());
            tag.putLong(SEED_TAG, seed);
            tag.putDouble(BASE_POWER_TAG, candidate.power());
            tag.putString(BASE_NAME_TAG, baseName);
            tag.putString(ORIGIN_TAG, "drop");
            tag.putBoolean(HAND_SLOT_VERSION_TAG, true);
            tag.putBoolean(BASE_MODIFIER_VERSION_TAG, true);
            tag.put(AFFIXES_TAG, serializeRolls(rolls));
        });

        // Enchantments scale with tier. The level band passed on is ordinal + 1, so LEGENDARY 1,
        // DEMONIC 2 and COSMIC 3 over-level further; UNTIERED would get band 4 but asks for zero
        // enchantments, and addEnchantments returns early on zero.
        int enchantCount = switch (tier) {
            case LEGENDARY -> 1;
            case DEMONIC -> 2;
            case COSMIC -> 3;
            case UNTIERED -> 0;
        };
        addEnchantments(level, stack, random, enchantCount, tier.ordinal() + 1);
        return stack;
    }

    /**
     * Only needs a family classification, so plain vanilla gear qualifies before it has any affix.
     */
    public static boolean supportsCurrency(ItemStack stack) { return !stack.isEmpty() && classify(stack) != null; }
    public static boolean isCorrupted(ItemStack stack) { return customData(stack).getBoolean(CORRUPTED_TAG); }
    public static boolean isMirrored(ItemStack stack) { return customData(stack).getBoolean(MIRRORED_TAG); }
    /**
     * Matches the mirrored and corrupted checks in validateEditable, letting callers reject an
     * item without running a currency method.
     */
    public static boolean isCurrencyLocked(ItemStack stack) { return isCorrupted(stack) || isMirrored(stack); }
    /**
     * Any one marker is enough; saveState writes the affix list on every save, so an item edited
     * by any successful currency method counts even with no affixes left.
     */
    public static boolean isArtifact(ItemStack stack) {
        if (stack.isEmpty()) return false;
        CompoundTag data = customData(stack);
        return data.contains(AFFIXES_TAG, Tag.TAG_LIST) || data.contains(TIER_TAG, Tag.TAG_STRING)
                || data.getBoolean(CORRUPTED_TAG) || data.getBoolean(MIRRORED_TAG);
    }
    @Nullable
    public static ArtifactTier artifactTier(ItemStack stack) {
        if (stack.isEmpty()) return null;
        CompoundTag data = customData(stack);
        if (!data.contains(TIER_TAG, Tag.TAG_STRING)) return null;
        return ArtifactTier.parse(data.getString(TIER_TAG));
    }
    /**
     * Empty when no ability was carved; corruptionAbilityName turns the id into a display name.
     */
    public static String corruptionAbility(ItemStack stack) { return customData(stack).getString(CORRUPTION_ABILITY_TAG); }

    /**
     * Sums the stored amounts of every roll whose effect matches, corrupted ones included, so two
     * life_leech rolls of 0.006 and 0.011 give 0.017. Returns 0 for an empty stack, blank id or an
     * item without an affix list.
     */
    public static double customAffixAmount(ItemStack stack, String effectId) {
        if (stack.isEmpty() || effectId == null || effectId.isBlank()) return 0.0D;
        CompoundTag data = customData(stack);
        if (!data.contains(AFFIXES_TAG, Tag.TAG_LIST)) return 0.0D;
        double total = 0.0D;
        ListTag rolls = data.getList(AFFIXES_TAG, Tag.TAG_COMPOUND);
        for (int i = 0; i < rolls.size(); i++) {
            CompoundTag roll = rolls.getCompound(i);
            String storedEffect = roll.getString("effect");
            String storedName = roll.getString("name");
            // For "shooting_speed" a roll saved with a blank effect also counts when its name is
            // one of the six names the shooting-speed affixes use.
            if (effectId.equals(storedEffect)
                    || (effectId.equals("shooting_speed") && storedEffect.isBlank()
                    && (storedName.equals("Quickened") || storedName.equals("Frenzied")
                    || storedName.equals("Time-Splitting") || storedName.equals("of Fury")
                    || storedName.equals("of the Red Hour") || storedName.equals("of Collapsing Time")))) {
                total += roll.getDouble("amount");
            }
        }
        return total;
    }

    public static void applyAffixRangesInline(ItemStack stack, List<Component> tooltip) {
        // For each stored roll, finds the first tooltip line whose plain text equals that roll's
        // normal affix line and appends its possible range, for example "  [Roll: +2.2 to +5.5]".
        // Lines are compared by text only, so the colour chosen below does not affect the match.
        ArtifactState state = loadState(stack);
        if (state == null || state.rolls.isEmpty()) return;
        for (RolledAffix roll : state.rolls) {
            ChatFormatting color = roll.corrupted ? ChatFormatting.RED
                    : isEssenceRoll(roll) ? ChatFormatting.WHITE : roll.band.color;
            String normalLine = affixLine(roll, color).getString();
            for (int i = 0; i < tooltip.size(); i++) {
                Component existing = tooltip.get(i);
                if (!existing.getString().equals(normalLine)) continue;
                tooltip.set(i, existing.copy().append(Component.literal(
                        "  [Roll: " + formatRange(roll.affix) + "]").withStyle(ChatFormatting.DARK_GRAY)));
                break;
            }
        }
    }

    /**
     * Reorders only the generated DIST x DIFF affix lines of a tooltip into their display order.
     */
    public static void orderAffixTooltipLines(ItemStack stack, List<Component> tooltip) {
        // Reorders only lines whose text exactly matches an uncorrupted roll's affix line;
        // corrupted rolls are left out of orderedTooltipAffixes and their lines stay where they
        // are, as does every other tooltip line.
        ArtifactState state = loadState(stack);
        if (state == null || state.rolls.isEmpty()) return;

        // Marks tooltip lines already claimed, so two rolls with identical text each take a
        // different line instead of both matching the first.
        boolean[] selected = new boolean[tooltip.size()];
        List<Component> orderedLines = new ArrayList<>();
        int firstIndex = tooltip.size();
        for (RolledAffix roll : orderedTooltipAffixes(state.rolls)) {
            ChatFormatting color = isEssenceRoll(roll) ? ChatFormatting.WHITE : roll.band.color;
            String expected = affixLine(roll, color).getString();
            for (int i = 0; i < tooltip.size(); i++) {
                if (selected[i] || !tooltip.get(i).getString().equals(expected)) continue;
                selected[i] = true;
                firstIndex = Math.min(firstIndex, i);
                orderedLines.add(tooltip.get(i));
                break;
            }
        }
        // With zero or one matched line there is nothing to reorder, and the tooltip is left
        // untouched.
        if (orderedLines.size() < 2) return;
        // Removes from the end so earlier indices stay valid; every removed line sits at or after
        // firstIndex, so that index still marks where the block began once they are gone.
        for (int i = selected.length - 1; i >= 0; i--) {
            if (selected[i]) tooltip.remove(i);
        }
        tooltip.addAll(firstIndex, orderedLines);
    }

    /**
     * Rendering-only highlighter that marks the affix a Whittling Chaos Orb would replace.
     */
    public static void highlightWhittlingTarget(ItemStack stack, List<Component> tooltip,
                                                ChaosBias bias) {
        // Applies the same filter and lowestRatedAffix choice that useChaos uses in whittling
        // mode, so the marked line is the affix that orb would replace.
        ArtifactState state = loadState(stack);
        if (state == null) return;

        List<RolledAffix> choices = state.rolls.stream()
                .filter(roll -> !roll.corrupted && !roll.fractured)
                .filter(roll -> bias == ChaosBias.ANY || roll.prefix == (bias == ChaosBias.PREFIX))
                .toList();
        if (choices.isEmpty()) return;

        RolledAffix target = lowestRatedAffix(choices);
        ChatFormatting originalColor = isEssenceRoll(target) ? ChatFormatting.WHITE : target.band.color;
        String normalLine = affixLine(target, originalColor).getString();
        TextColor glow = TextColor.fromRgb(0xB8FF3D);
        for (int i = 0; i < tooltip.size(); i++) {
            Component existing = tooltip.get(i);
            // Uses startsWith because applyAffixRangesInline may already have appended range text
            // to the line; only the first match is highlighted.
            if (!existing.getString().startsWith(normalLine)) continue;
            MutableComponent marker = Component.literal("✦ ")
                    .withStyle(style -> style.withColor(glow).withBold(true));
            marker.append(existing.copy().withStyle(style -> style.withColor(glow)
                    .withBold(true).withUnderlined(true)));
            marker.append(Component.literal(" ✦").withStyle(style -> style.withColor(glow).withBold(true)));
            tooltip.set(i, marker);
            return;
        }
    }

    /**
     * Produces a crafting tooltip by comparing the current hovered item with a simulated result.
     * Only changed lines are emitted; the fallback is used when nothing changed.
     */
    public static List<Component> describeCraftDifference(ItemStack beforeStack, ItemStack afterStack,
                                                          Component fallback) {
        // Affix changes are only compared when both stacks load as artifact-capable items; the
        // enchantment comparison below runs in every case.
        List<Component> lines = new ArrayList<>();
        ArtifactState before = loadState(beforeStack);
        ArtifactState after = loadState(afterStack);
        if (before != null && after != null) {
            if (before.tier != after.tier) {
                lines.add(Component.literal("Item tier: "
                        + (before.tier == null ? "Normal" : before.tier.marker) + " → "
                        + (after.tier == null ? "Normal" : after.tier.marker))
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
            }

            // Rolls are matched by index. Chaos keeps the old index, Divine and Fracturing rewrite
            // in place, while Exalt, Essence and Vaal add a free index and Annulment removes one,
            // so each shows up as a change, addition or removal. The TreeSet lists indices in
            // ascending order.
            Map<Integer, RolledAffix> oldRolls = rollsByIndex(before.rolls);
            Map<Integer, RolledAffix> newRolls = rollsByIndex(after.rolls);
            Set<Integer> indices = new TreeSet<>(oldRolls.keySet());
            indices.addAll(newRolls.keySet());

            for (int index : indices) {
                RolledAffix oldRoll = oldRolls.get(index);
                RolledAffix newRoll = newRolls.get(index);
                if (oldRoll == null) {
                    lines.add(Component.literal("Adds " + rollSummary(newRoll))
                            .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
                    continue;
                }
                if (newRoll == null) {
                    lines.add(Component.literal("Removes " + rollSummary(oldRoll))
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
                    continue;
                }
                // A different family, band or side at the same index is reported once as a change,
                // and the fracture and value checks below are skipped for it.
                if (!sameAffixIdentity(oldRoll.affix, newRoll.affix)
                        || oldRoll.band != newRoll.band || oldRoll.prefix != newRoll.prefix) {
                    lines.add(Component.literal("Changes " + rollSummary(oldRoll)
                            + " → " + rollSummary(newRoll))
                            .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));
                    continue;
                }
                // Only a newly fractured roll is reported; fracture and value change can both
                // print for one index.
                if (oldRoll.fractured != newRoll.fractured && newRoll.fractured) {
                    lines.add(Component.literal("Fractures " + rollSummary(newRoll))
                            .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD));
                }
                // The tolerance keeps values that differ only by floating-point noise from being
                // reported as rerolls.
                if (Math.abs(oldRoll.amount - newRoll.amount) > 1.0e-9D) {
                    lines.add(Component.literal("Rerolls " + rollIdentity(newRoll) + ": "
                            + formatAmount(oldRoll) + " → " + formatAmount(newRoll))
                            .withStyle(ChatFormatting.AQUA));
                }
            }

            // Reported only when corruption is new; a stack that was already corrupted produces no
            // line.
            if (!before.corrupted && after.corrupted) {
                lines.add(Component.literal("Corruption: "
                        + (after.corruptionOutcome.isBlank() ? "the item becomes corrupted"
                        : after.corruptionOutcome))
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            }
        }

        var beforeEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(beforeStack);
        var afterEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(afterStack);
        // Union of both enchantment sets so added, removed and changed levels are all caught; a
        // missing enchantment reads as level 0. HashSet iteration order is unspecified, so these
        // lines can come out in any order.
        Set<Holder<Enchantment>> enchantments = new HashSet<>(beforeEnchantments.keySet());
        enchantments.addAll(afterEnchantments.keySet());
        for (Holder<Enchantment> enchantment : enchantments) {
            int oldLevel = beforeEnchantments.getLevel(enchantment);
            int newLevel = afterEnchantments.getLevel(enchantment);
            if (oldLevel != newLevel) {
                lines.add(Component.literal("Enchantment: "
                        + enchantment.value().description().getString()
                        + " " + oldLevel + " → " + newLevel).withStyle(ChatFormatting.AQUA));
            }
        }

        // The fallback is copied so callers cannot mutate the shared component through the
        // returned list.
        if (lines.isEmpty()) lines.add(fallback.copy());
        return lines;
    }

    /**
     * If two rolls share an index, the later one in the list replaces the earlier in the map.
     */
    private static Map<Integer, RolledAffix> rollsByIndex(List<RolledAffix> rolls) {
        Map<Integer, RolledAffix> indexed = new HashMap<>();
        for (RolledAffix roll : rolls) indexed.put(roll.index, roll);
        return indexed;
    }

    private static String rollIdentity(RolledAffix roll) {
        // Marker priority is corrupted, then essence, then the roll's band, the same order
        // affixLine uses.
        String marker = roll.corrupted ? "CR" : isEssenceRoll(roll) ? "C" : roll.band.marker;
        return "[" + marker + "] " + (roll.prefix ? "Prefix" : "Suffix") + " "
                + roll.affix.namePart();
    }

    private static String rollSummary(RolledAffix roll) {
        return rollIdentity(roll) + ": " + formatAmount(roll) + (roll.fractured ? " [F]" : "");
    }

    /**
     * Rebuilds the artifact modifiers of items saved before the current hand-slot and
     * base-modifier versions.
     */
    public static void migrateHandAffixes(ItemStack stack) {
        // Rebuilds affix-bearing items that lack either version marker by loading and re-saving
        // them: saveState strips old rolled modifiers, re-adds them for the family's current
        // equipment group on top of the preserved base modifiers, and writes both markers.
        if (stack.isEmpty()) return;
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null) return;
        // A copy, only read here; the actual write happens inside saveState.
        CompoundTag data = custom.copyTag();
        if (!data.contains(AFFIXES_TAG, Tag.TAG_LIST)) return;
        boolean needsHandMigration = !data.getBoolean(HAND_SLOT_VERSION_TAG);
        boolean needsBaseRepair = !data.getBoolean(BASE_MODIFIER_VERSION_TAG);
        if (!needsHandMigration && !needsBaseRepair) return;

        ArtifactState state = loadState(stack);
        if (state == null) return;
        // An armor item missing only the hand-slot marker is left unchanged and keeps lacking that
        // marker.
        if (!needsBaseRepair && state.family.armor) return;
        saveState(stack, state);
    }

    public static CurrencyResult useExalted(ItemStack stack, RandomSource random) {
        // Plain Exalted: any band and no category restriction.
        return useExalted(stack, random, CraftingFloor.ANY, false);
    }

    public static CurrencyResult useExalted(ItemStack stack, RandomSource random,
                                            CraftingFloor floor, boolean homogenize) {
        // Order of checks: editable, floor allows at least one band, plain item promoted to
        // UNTIERED, side capacity, then the roll. The promotion only changes the loaded state, so
        // a later failure return leaves the stack untouched.
        ArtifactState state = loadState(stack);
        CurrencyResult failure = validateEditable(state);
        if (failure != null) return failure;
        // A plain or UNTIERED item only offers the UNTIERED band, so any floor above ANY fails
        // here for it.
        if (craftingBands(state.tier, floor).isEmpty()) {
            return CurrencyResult.failure(floor.marker + " or better item tier required for this Exalted Orb.");
        }
        if (state.tier == null) {
            state.tier = ArtifactTier.UNTIERED;
            state.origin = "crafted";
            state.seed = random.nextLong();
            state.basePower = score(stack, state.family);
        }
        // Both sides are full at three non-corrupted rolls each; essence and fractured rolls count
        // toward the cap.
        if (affixCount(state, true) >= 3 && affixCount(state, false) >= 3) {
            return CurrencyResult.failure("This item already has three prefixes and three suffixes.");
        }

        // Homogenizing restricts candidates to categories already present; an item with no
        // uncorrupted affix yields an empty set, which exaltedCandidates treats as no restriction.
        Set<String> categories = homogenize ? affixCategories(state) : Set.of();
        RolledAffix added = rollExaltedAffix(state, random, nextAffixIndex(state), floor, categories);
        if (added == null) {
            return CurrencyResult.failure(homogenize
                    ? "No compatible affix shares a type with this item's existing affixes."
                    : "No compatible affix families remain for that open slot.");
        }
        state.rolls.add(added);
        saveState(stack, state);
        return CurrencyResult.success(tierAction(added.band, "Exalted: added", added.affix.namePart()));
    }

    public static boolean canHomogenizeExalt(ItemStack stack, CraftingFloor floor) {
        // Mirrors useExalted's homogenize path without rolling; validateEditable runs first, so
        // state is known non-null before craftingBands reads its tier.
        ArtifactState state = loadState(stack);
        if (validateEditable(state) != null || craftingBands(state.tier, floor).isEmpty()) return false;
        Set<String> categories = affixCategories(state);
        return !categories.isEmpty() && !exaltedCandidates(state, categories).isEmpty();
    }

    public static CurrencyResult useTierUpgrade(ItemStack stack, ServerLevel level,
                                                RandomSource random, ArtifactTier targetTier) {
        // Delegates to the overload without a level.
        return useTierUpgrade(stack, random, targetTier);
    }

    /** Raises the item by one tier, keeping its existing affixes. */
    public static CurrencyResult useTierUpgrade(ItemStack stack, RandomSource random,
                                                ArtifactTier targetTier) {
        // Moves exactly one step: UNTIERED to LEGENDARY, LEGENDARY to DEMONIC, DEMONIC to COSMIC.
        // A plain item has a null tier and fails the required-tier check, so it must be exalted
        // first. Only the tier changes; saveState then redraws the name marker, lore header and
        // rarity, and later crafted rolls may use the new bands.
        ArtifactState state = loadState(stack);
        CurrencyResult failure = validateEditable(state);
        if (failure != null) return failure;
        if (targetTier == ArtifactTier.UNTIERED) {
            return CurrencyResult.failure("Untiered items are created with Exalted Orbs.");
        }
        ArtifactTier requiredTier = switch (targetTier) {
            case LEGENDARY -> ArtifactTier.UNTIERED;
            case DEMONIC -> ArtifactTier.LEGENDARY;
            case COSMIC -> ArtifactTier.DEMONIC;
            case UNTIERED -> throw new IllegalStateException("Handled above");
        };
        if (state.tier != requiredTier) {
            String required = "a " + requiredTier.name() + " item";
            return CurrencyResult.failure(targetTier.name() + " Orb requires " + required + ".");
        }

        state.tier = targetTier;
        saveState(stack, state);
        AffixBand ceiling = highestBand(targetTier);
        return CurrencyResult.success(Component.literal("[" + targetTier.marker + "] Raised item tier to "
                        + targetTier.name() + ". Existing affixes were preserved; new rolls can reach ["
                        + ceiling.marker + "].")
                .withStyle(targetTier.color, ChatFormatting.BOLD));
    }

    /**
     * Identity ignores name and band, so the same family matches across every strength;
     * rollCraftedAffix and rollExaltedAffix rely on this to find a chosen family in another band's
     * pool. With attributes, the operation also counts: flat and multiplied attack damage are
     * different families, so Savage and Merciless can sit on one item. An attribute affix and a
     * custom-effect affix fall through to the effectId comparison, where a blank id never equals a
     * non-blank one.
     */
    private static boolean sameAffixIdentity(Affix left, Affix right) {
        if (left.attribute() != null && right.attribute() != null) {
            return left.attribute().equals(right.attribute()) && left.operation() == right.operation();
        }
        if (left.effectId().isBlank() && right.effectId().isBlank()) {
            return Objects.equals(left.attribute(), right.attribute())
                    && left.operation() == right.operation();
        }
        return left.effectId().equals(right.effectId());
    }

    public static CurrencyResult useChaos(ItemStack stack, RandomSource random) {
        // Plain Chaos: any band, either side, random target.
        return useChaos(stack, random, CraftingFloor.ANY, ChaosBias.ANY, false);
    }

    public static CurrencyResult useChaos(ItemStack stack, RandomSource random,
                                          CraftingFloor floor, ChaosBias bias,
                                          boolean whittling) {
        ArtifactState state = loadState(stack);
        CurrencyResult failure = validateEditable(state);
        if (failure != null) return failure;
        if (craftingBands(state.tier, floor).isEmpty()) {
            return CurrencyResult.failure(floor.marker + " or better item tier required for this Chaos Orb.");
        }

        // Corrupted and fractured rolls are locked, so only the rest can be replaced.
        List<RolledAffix> choices = state.rolls.stream()
                .filter(roll -> !roll.corrupted && !roll.fractured)
                .filter(roll -> bias == ChaosBias.ANY || roll.prefix == (bias == ChaosBias.PREFIX))
                .toList();
        if (choices.isEmpty()) {
            return CurrencyResult.failure("Chaos needs at least one modifiable "
                    + (bias == ChaosBias.PREFIX ? "prefix." : bias == ChaosBias.SUFFIX ? "suffix." : "affix."));
        }
        // Whittling replaces the weakest-rated candidate; otherwise the target is uniform among
        // candidates.
        RolledAffix old = whittling ? lowestRatedAffix(choices) : choices.get(random.nextInt(choices.size()));
        // The replacement keeps the old index and side, so its modifier id is reused and
        // describeCraftDifference reports it as a change at that index.
        RolledAffix replacement = rollCraftedAffix(state, random, old.prefix, old.index, old, floor);
        if (replacement == null) return CurrencyResult.failure("No compatible replacement affix family is available.");

        // indexOf finds the roll by record equality, which is the same entry that was just chosen.
        state.rolls.set(state.rolls.indexOf(old), replacement);
        saveState(stack, state);
        return CurrencyResult.success(Component.literal("Chaos: removed [" + old.band.marker + "] "
                        + old.affix.namePart() + " and added [" + replacement.band.marker + "] "
                        + replacement.affix.namePart() + ".")
                .withStyle(replacement.band.color, ChatFormatting.BOLD));
    }

    public static boolean hasChaosChoice(ItemStack stack, ChaosBias bias) {
        ArtifactState state = loadState(stack);
        // Same filters as useChaos; validateEditable is evaluated first, so the stream never runs
        // on a null state.
        return validateEditable(state) == null && state.rolls.stream()
                .anyMatch(roll -> !roll.corrupted && !roll.fractured
                        && (bias == ChaosBias.ANY || roll.prefix == (bias == ChaosBias.PREFIX)));
    }

    public static CurrencyResult useEssence(ItemStack stack, RandomSource random,
                                            EssenceKind kind, boolean greater) {
        // An item holds at most one essence roll. Strength follows the essence, not the item tier:
        // a greater essence rolls at DEMONIC strength even on a LEGENDARY item, and a normal one
        // at LEGENDARY strength even on an UNTIERED item.
        ArtifactState state = loadState(stack);
        CurrencyResult failure = validateEditable(state);
        if (failure != null) return failure;
        if (state.tier == null) {
            return CurrencyResult.failure("Essences require at least one Exalted affix (UT or better).");
        }
        if (greater && state.tier == ArtifactTier.UNTIERED) {
            return CurrencyResult.failure("Greater Essences require a Legendary or better item.");
        }
        if (state.rolls.stream().anyMatch(DXDArtifactGenerator::isEssenceRoll)) {
            return CurrencyResult.failure("This item already has its one [C] Essence affix.");
        }

        AffixBand strength = greater ? AffixBand.DEMONIC : AffixBand.LEGENDARY;
        List<EssenceCandidate> candidates = new ArrayList<>();
        // Collects candidates from every side that still has room; a family already present on
        // that side is skipped, though it may still be added on the other side.
        for (boolean prefix : List.of(true, false)) {
            if (affixCount(state, prefix) >= 3) continue;
            for (Affix affix : essencePool(strength, state.family, prefix, kind)) {
                if (hasAffixIdentity(state, affix, prefix, null)) continue;
                candidates.add(new EssenceCandidate(affix, prefix));
            }
        }
        if (candidates.isEmpty()) {
            return CurrencyResult.failure("This item has no compatible empty affix slot for that Essence.");
        }

        EssenceCandidate chosen = chooseEssenceCandidate(candidates, random);
        double amount = rolledAmount(chosen.affix, random, false);
        // Stored with essence set and the strength as its band; the essence flag makes it show
        // with a [C] marker in white, and the next free index keeps existing modifier ids
        // unchanged.
        state.rolls.add(new RolledAffix(chosen.affix, strength, amount, chosen.prefix,
                nextAffixIndex(state), false, true, false));
        saveState(stack, state);
        return CurrencyResult.success(Component.literal("[C] Essence of " + essenceName(kind, greater)
                        + " added " + chosen.affix.namePart() + ": "
                        + formatAmount(state.rolls.get(state.rolls.size() - 1)) + ".")
                .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD));
    }

    public static CurrencyResult useDivine(ItemStack stack, RandomSource random) {
        ArtifactState state = loadState(stack);
        CurrencyResult failure = validateEditable(state);
        if (failure != null) return failure;
        // Corrupted rolls are included and reroll within their upper range; only fractured rolls
        // keep their values.
        if (state.rolls.isEmpty()) return CurrencyResult.failure("Divine needs at least one DIST x DIFF affix.");

        rerollValues(state, random);
        saveState(stack, state);
        return CurrencyResult.success(Component.literal("Divine: every affix value was rerolled.")
                .withStyle(ChatFormatting.AQUA));
    }

    public static CurrencyResult useAnnulment(ItemStack stack, RandomSource random) {
        ArtifactState state = loadState(stack);
        CurrencyResult failure = validateEditable(state);
        if (failure != null) return failure;

        // Essence rolls are removable, which frees the single essence slot again; corrupted and
        // fractured rolls are not.
        List<RolledAffix> choices = state.rolls.stream()
                .filter(roll -> !roll.corrupted && !roll.fractured)
                .toList();
        if (choices.isEmpty()) {
            return CurrencyResult.failure("There are no removable DIST x DIFF affixes left to annul.");
        }
        RolledAffix removed = choices.get(random.nextInt(choices.size()));
        // Removes by record equality; the freed index becomes available to nextAffixIndex for the
        // next added affix.
        state.rolls.remove(removed);
        saveState(stack, state);
        return CurrencyResult.success(Component.literal("Annulled ").withStyle(ChatFormatting.WHITE)
                .append(Component.literal("[" + removed.band.marker + "] " + removed.affix.namePart())
                        .withStyle(removed.band.color, ChatFormatting.BOLD))
                .append(Component.literal(". Its slot can be Exalted again.").withStyle(ChatFormatting.WHITE)));
    }

    public static CurrencyResult useFracturing(ItemStack stack, RandomSource random) {
        ArtifactState state = loadState(stack);
        CurrencyResult failure = validateEditable(state);
        if (failure != null) return failure;
        // Counts non-corrupted rolls, so at least four of those are needed; a fractured roll is
        // afterwards protected from Chaos, Annulment, Divine and whittling.
        long affixCount = state.rolls.stream().filter(roll -> !roll.corrupted).count();
        if (affixCount < 4) return CurrencyResult.failure("Fracturing requires an item with at least four affixes.");
        if (state.rolls.stream().anyMatch(RolledAffix::fractured)) {
            return CurrencyResult.failure("This item already has a fractured affix.");
        }

        List<RolledAffix> choices = state.rolls.stream()
                .filter(roll -> !roll.corrupted)
                .toList();
        // The earlier check guarantees no roll is fractured yet, and there are at least four
        // candidates, so the random pick always has a choice.
        RolledAffix chosen = choices.get(random.nextInt(choices.size()));
        int position = state.rolls.indexOf(chosen);
        state.rolls.set(position, new RolledAffix(chosen.affix, chosen.band, chosen.amount, chosen.prefix,
                chosen.index, false, chosen.essence, true));
        saveState(stack, state);
        String marker = chosen.essence ? "C" : chosen.band.marker;
        return CurrencyResult.success(Component.literal("[F] Fractured [" + marker + "] "
                        + chosen.affix.namePart() + ".")
                .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD));
    }

    public static CurrencyResult useVaal(ItemStack stack, ServerLevel level, RandomSource random) {
        // Delegates to the non-forced overload.
        return useVaal(stack, random, false);
    }

    public static CurrencyResult useVaal(ItemStack stack, RandomSource random,
                                         boolean forceVisibleOutcome) {
        // Every path past validation ends with the item corrupted and saved, and the result
        // reports success even when nothing visible changed, so the currency is consumed either
        // way.
        ArtifactState state = loadState(stack);
        CurrencyResult failure = validateEditable(state);
        if (failure != null) return failure;
        // Gives the item its own random seed before corruption, so modifier ids built in saveState
        // use it rather than the derived fallback.
        if (state.seed == 0L) state.seed = random.nextLong();

        String result = null;
        // The configured failure chance only applies to normal use; a forced call skips it.
        if (!forceVisibleOutcome && random.nextDouble() < DXDConfig.COMMON.vaalFailureChance.get()) {
            result = "nothing visible happened";
        } else {
            // A normal call gets one outcome roll; a forced call retries up to sixteen times and,
            // if all miss, falls back to carving an ability below.
            int attempts = forceVisibleOutcome ? 16 : 1;
            for (int attempt = 0; attempt < attempts && result == null; attempt++) {
                result = applyVaalOutcome(state, stack, random);
            }
            if (result == null && forceVisibleOutcome) {
                List<CorruptionAbility> pool = CORRUPTION_ABILITIES.stream()
                        .filter(candidate -> candidate.families.contains(state.family))
                        .toList();
                CorruptionAbility ability = chooseCorruptionAbility(pool, random);
                state.corruptionAbility = ability.id;
                result = ability.name + " was carved into the item";
            } else if (result == null) {
                result = "nothing visible happened";
            }
        }
        state.corrupted = true;
        state.corruptionOutcome = result;
        saveState(stack, state);
        return CurrencyResult.success(Component.literal("Vaal: " + result
                        + ". The item is now permanently corrupted.")
                .withStyle(ChatFormatting.RED));
    }

    /**
     * Splits random.nextInt(100) into bands: 0-47 carves an ability (48%), 48-71 adds a corrupted
     * affix (24%), 72-83 rerolls values when rolls exist (12%), 84-93 shifts an enchantment level
     * (10%), 94-99 returns null. With no rolls, 72-83 falls through to the enchantment attempt
     * too. Null means nothing visible happened.
     */
    @Nullable
    private static String applyVaalOutcome(ArtifactState state, ItemStack stack, RandomSource random) {
        int outcome = random.nextInt(100);
        if (outcome < 48) {
            List<CorruptionAbility> pool = CORRUPTION_ABILITIES.stream()
                    .filter(candidate -> candidate.families.contains(state.family))
                    .toList();
            CorruptionAbility ability = chooseCorruptionAbility(pool, random);
            state.corruptionAbility = ability.id;
            return ability.name + " was carved into the item";
        }
        if (outcome < 72) {
            // A plain item rolls at LEGENDARY strength; a tiered item picks uniformly among its
            // tier's bands, so an UNTIERED item gets an UNTIERED roll.
            AffixBand band = state.tier == null ? AffixBand.LEGENDARY
                    : state.tier.bands.get(random.nextInt(state.tier.bands.size()));
            boolean prefix = random.nextBoolean();
            // Index 100 sits just outside the 0-99 range nextAffixIndex hands out, so the
            // corrupted modifier id cannot clash with a normal roll. The roll draws from the top
            // 30% of its range, ignores the three-per-side cap and is not counted by affixCount.
            RolledAffix corrupted = rollCurrency(poolFor(band, state.family, prefix), random, band, prefix, 100, true);
            state.rolls.add(corrupted);
            return corrupted.affix.namePart() + " was added as a corrupted affix";
        }
        if (outcome < 84 && !state.rolls.isEmpty()) {
            rerollValues(state, random);
            return "the affix values were divined";
        }
        if (outcome < 94 && rerollVanillaEnchantment(stack, random)) {
            return "a Minecraft enchantment shifted level";
        }
        return null;
    }

    private static Component tierAction(AffixBand band, String action, String affixName) {
        return Component.literal("[" + band.marker + "] " + action + " " + affixName + ".")
                .withStyle(band.color, ChatFormatting.BOLD);
    }

    public static void markMirrored(ItemStack stack) {
        // Returns early for already-mirrored stacks so the suffix is not appended twice.
        if (stack.isEmpty() || isMirrored(stack)) return;
        // Uses the current display name, including any custom name, as the stem for the mirrored
        // suffix.
        Component oldName = stack.getHoverName().copy();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(MIRRORED_TAG, true));
        stack.set(DataComponents.CUSTOM_NAME, oldName.copy().append(Component.literal(" [MIRRORED]")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)));
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
    }

    public static String corruptionAbilityName(String id) {
        // Unknown ids, including the blank id of an uncorrupted item, are returned unchanged.
        CorruptionAbility ability = ability(id);
        return ability == null ? id : ability.name;
    }

    private static CurrencyResult validateEditable(ArtifactState state) {
        // Null is checked first so the later checks can read state; a mirrored item reports the
        // mirrored message even if it is also corrupted.
        if (state == null) return CurrencyResult.failure("That item does not support DIST x DIFF affixes.");
        if (state.mirrored) return CurrencyResult.failure("Mirrored copies cannot be modified.");
        if (state.corrupted) return CurrencyResult.failure("Corrupted items cannot be modified.");
        return null;
    }

    private static void rerollValues(ArtifactState state, RandomSource random) {
        // Rewrites each entry in place so list positions and indices stay the same; fractured
        // rolls keep their values and corrupted ones reroll in their upper 30%.
        for (int i = 0; i < state.rolls.size(); i++) {
            RolledAffix old = state.rolls.get(i);
            if (old.fractured) continue;
            double amount = rolledAmount(old.affix, random, old.corrupted);
            state.rolls.set(i, new RolledAffix(old.affix, old.band, amount, old.prefix, old.index,
                    old.corrupted, old.essence, false));
        }
    }

    private static boolean rerollVanillaEnchantment(ItemStack stack, RandomSource random) {
        var enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        List<Holder<Enchantment>> choices = new ArrayList<>(enchantments.keySet());
        if (choices.isEmpty()) return false;
        Holder<Enchantment> chosen = choices.get(random.nextInt(choices.size()));
        int oldLevel = enchantments.getLevel(chosen);
        // 68% chance to raise and 32% to lower, clamped to 1..10; the method returns false when
        // the clamp leaves the level unchanged, for example lowering level 1, and applyVaalOutcome
        // then reports nothing visible.
        int delta = random.nextDouble() < 0.68D ? 1 : -1;
        int newLevel = Math.max(1, Math.min(10, oldLevel + delta));
        EnchantmentHelper.updateEnchantments(stack, mutable -> mutable.set(chosen, newLevel));
        return newLevel != oldLevel;
    }

    private static RolledAffix rollCurrency(List<Affix> pool, RandomSource random, AffixBand band,
                                            boolean prefix, int index, boolean corrupted) {
        // Weighted family choice plus a fresh amount; the caller supplies band, side and index.
        Affix affix = chooseAffix(pool, random);
        return new RolledAffix(affix, band, rolledAmount(affix, random, corrupted), prefix, index,
                corrupted, false, false);
    }

    @Nullable
    private static RolledAffix rollCraftedAffix(ArtifactState state, RandomSource random, boolean prefix,
                                                int index, @Nullable RolledAffix replacing) {
        // Crafted roll without a band floor.
        return rollCraftedAffix(state, random, prefix, index, replacing, CraftingFloor.ANY);
    }

    @Nullable
    private static RolledAffix rollCraftedAffix(ArtifactState state, RandomSource random, boolean prefix,
                                                int index, @Nullable RolledAffix replacing,
                                                CraftingFloor floor) {
        // Step one chooses a family from the LEGENDARY pool, leaving out zero-weight entries and
        // families already on this side other than the roll being replaced. Family identities
        // match across band pools, so this pool stands for all bands.
        List<Affix> families = new ArrayList<>(poolFor(AffixBand.LEGENDARY, state.family, prefix));
        families.removeIf(affix -> effectiveWeight(affix) <= 0.0D
                || hasAffixIdentity(state, affix, prefix, replacing));
        // When another family is available, the replaced one is dropped too, so a Chaos Orb
        // changes the family instead of only rerolling its value.
        if (replacing != null && families.size() > 1) {
            families.removeIf(affix -> sameAffixIdentity(affix, replacing.affix));
        }
        if (families.isEmpty()) return null;
        Affix selectedFamily = chooseAffix(families, random);

        List<AffixBand> eligibleBands = craftingBands(state.tier, floor);
        if (eligibleBands.isEmpty()) return null;
        // Step two picks the band uniformly among eligible bands; on a DEMONIC item with floor ANY
        // that is UNTIERED, LEGENDARY or DEMONIC, a third each.
        AffixBand band = eligibleBands.get(random.nextInt(eligibleBands.size()));
        // Step three fetches the same family's entry from the chosen band's pool, which carries
        // that band's name and range.
        Affix affix = poolFor(band, state.family, prefix).stream()
                .filter(candidate -> sameAffixIdentity(selectedFamily, candidate))
                .findFirst()
                .orElse(null);
        if (affix == null) return null;
        return new RolledAffix(affix, band, rolledAmount(affix, random, false), prefix, index,
                false, false, false);
    }

    @Nullable
    private static RolledAffix rollExaltedAffix(ArtifactState state, RandomSource random,
                                                int index, CraftingFloor floor,
                                                Set<String> requiredCategories) {
        // Candidates from both open sides compete in one weighted draw, so the side is chosen in
        // proportion to the weight each side offers.
        List<CraftingCandidate> candidates = exaltedCandidates(state, requiredCategories);
        if (candidates.isEmpty()) return null;
        double totalWeight = candidates.stream()
                .mapToDouble(candidate -> effectiveWeight(candidate.affix))
                .sum();
        // Cumulative subtraction: the first candidate that takes the running value below zero
        // wins. The initial last-candidate choice covers rounding that leaves the value at or just
        // above zero after the loop.
        double selectedWeight = random.nextDouble() * totalWeight;
        CraftingCandidate chosen = candidates.get(candidates.size() - 1);
        for (CraftingCandidate candidate : candidates) {
            selectedWeight -= effectiveWeight(candidate.affix);
            if (selectedWeight < 0.0D) {
                chosen = candidate;
                break;
            }
        }

        List<AffixBand> eligibleBands = craftingBands(state.tier, floor);
        if (eligibleBands.isEmpty()) return null;
        AffixBand band = eligibleBands.get(random.nextInt(eligibleBands.size()));
        Affix selected = chosen.affix;
        Affix affix = poolFor(band, state.family, chosen.prefix).stream()
                .filter(candidate -> sameAffixIdentity(selected, candidate))
                .findFirst()
                .orElse(null);
        return affix == null ? null : new RolledAffix(affix, band, rolledAmount(affix, random, false),
                chosen.prefix, index, false, false, false);
    }

    /**
     * A side with three non-corrupted rolls offers nothing; zero-weight families and families
     * already on that side are skipped. A non-empty category set keeps only families in those
     * categories.
     */
    private static List<CraftingCandidate> exaltedCandidates(ArtifactState state,
                                                             Set<String> requiredCategories) {
        List<CraftingCandidate> candidates = new ArrayList<>();
        for (boolean prefix : List.of(true, false)) {
            if (affixCount(state, prefix) >= 3) continue;
            for (Affix affix : poolFor(AffixBand.LEGENDARY, state.family, prefix)) {
                if (effectiveWeight(affix) <= 0.0D || hasAffixIdentity(state, affix, prefix, null)) continue;
                if (!requiredCategories.isEmpty()
                        && !requiredCategories.contains(affixCategory(affix))) continue;
                candidates.add(new CraftingCandidate(affix, prefix));
            }
        }
        return candidates;
    }

    private static List<AffixBand> craftingBands(@Nullable ArtifactTier tier) {
        return craftingBands(tier, CraftingFloor.ANY);
    }

    /**
     * A plain or UNTIERED item offers only the UNTIERED band, and only under floor ANY. A tiered
     * item offers UNTIERED plus its own bands, minus those below the floor: COSMIC with floor
     * DEMONIC yields DEMONIC and COSMIC, while LEGENDARY with floor DEMONIC yields none.
     */
    private static List<AffixBand> craftingBands(@Nullable ArtifactTier tier, CraftingFloor floor) {
        if (tier == null || tier == ArtifactTier.UNTIERED) {
            return floor.minimumRank <= 0 ? List.of(AffixBand.UNTIERED) : List.of();
        }
        List<AffixBand> bands = new ArrayList<>();
        bands.add(AffixBand.UNTIERED);
        bands.addAll(tier.bands);
        bands.removeIf(band -> bandRank(band) < floor.minimumRank);
        return bands;
    }

    /**
     * Tier bands are listed weakest first, so the last one is the strongest a new roll can reach.
     */
    private static AffixBand highestBand(ArtifactTier tier) {
        return tier == null || tier == ArtifactTier.UNTIERED ? AffixBand.UNTIERED
                : tier.bands.get(tier.bands.size() - 1);
    }

    private static long affixCount(ArtifactState state, boolean prefix) {
        // Corrupted rolls do not occupy a slot; essence and fractured rolls do.
        return state.rolls.stream().filter(roll -> !roll.corrupted && roll.prefix == prefix).count();
    }

    /**
     * Orders by weakest band first, then by most common family (highest effective weight), then by
     * lowest index. An UNTIERED roll is therefore chosen over any LEGENDARY one, whatever their
     * families. Throws on an empty list, which its callers rule out beforehand.
     */
    private static RolledAffix lowestRatedAffix(List<RolledAffix> choices) {
        return choices.stream()
                .min((left, right) -> {
                    int rarity = Integer.compare(bandRank(left.band), bandRank(right.band));
                    if (rarity != 0) return rarity;
                    int weight = -Double.compare(effectiveWeight(left.affix), effectiveWeight(right.affix));
                    return weight != 0 ? weight : Integer.compare(left.index, right.index);
                })
                .orElseThrow();
    }

    private static int bandRank(AffixBand band) {
        return switch (band) {
            case UNTIERED -> 0;
            case LEGENDARY -> 1;
            case DEMONIC -> 2;
            case COSMIC -> 3;
        };
    }

    /**
     * Corrupted rolls contribute no category, so homogenizing never follows a corrupted affix's
     * type.
     */
    private static Set<String> affixCategories(ArtifactState state) {
        Set<String> categories = new HashSet<>();
        for (RolledAffix roll : state.rolls) {
            if (roll.corrupted) continue;
            categories.add(affixCategory(roll.affix));
        }
        return categories;
    }

    /**
     * Effect ids are checked before attributes: anything containing "projectile" and both critical
     * effects count as damage, the two leech effects as sustain. Essence luck affixes carry a
     * non-blank effect but also the luck attribute, so they fall through to "luck". Attributes not
     * listed become their own category via their description id.
     */
    private static String affixCategory(Affix affix) {
        String effect = affix.effectId();
        if (effect.contains("projectile") || effect.startsWith("critical_")) return "damage";
        if (effect.equals("life_leech") || effect.equals("hunger_leech")) return "sustain";
        if (effect.equals("shooting_speed")) return "speed";

        Holder<Attribute> attribute = affix.attribute();
        if (attribute == null) return effect.isBlank() ? "utility" : effect;
        if (attribute.equals(Attributes.ATTACK_DAMAGE)
                || attribute.equals(Attributes.ATTACK_KNOCKBACK)
                || attribute.equals(Attributes.SWEEPING_DAMAGE_RATIO)) return "damage";
        if (attribute.equals(Attributes.MAX_HEALTH)
                || attribute.equals(Attributes.MAX_ABSORPTION)) return "life";
        if (attribute.equals(Attributes.ARMOR)
                || attribute.equals(Attributes.ARMOR_TOUGHNESS)
                || attribute.equals(Attributes.KNOCKBACK_RESISTANCE)
                || attribute.equals(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE)
                || attribute.equals(Attributes.SAFE_FALL_DISTANCE)
                || attribute.equals(Attributes.OXYGEN_BONUS)) return "defense";
        if (attribute.equals(Attributes.ATTACK_SPEED)
                || attribute.equals(Attributes.BLOCK_BREAK_SPEED)
                || attribute.equals(Attributes.MINING_EFFICIENCY)
                || attribute.equals(Attributes.MOVEMENT_EFFICIENCY)
                || attribute.equals(Attributes.MOVEMENT_SPEED)
                || attribute.equals(Attributes.SNEAKING_SPEED)
                || attribute.equals(Attributes.SUBMERGED_MINING_SPEED)
                || attribute.equals(Attributes.WATER_MOVEMENT_EFFICIENCY)
                || attribute.equals(Attributes.JUMP_STRENGTH)
                || attribute.equals(Attributes.STEP_HEIGHT)) return "speed";
        if (attribute.equals(Attributes.LUCK)) return "luck";
        if (attribute.equals(Attributes.ENTITY_INTERACTION_RANGE)
                || attribute.equals(Attributes.BLOCK_INTERACTION_RANGE)) return "reach";
        return attribute.value().getDescriptionId();
    }

    private static boolean hasAffixIdentity(ArtifactState state, Affix affix, boolean prefix,
                                            @Nullable RolledAffix ignored) {
        // Only the same side counts, so one family may appear once as prefix and once as suffix,
        // as Vital and of Vigor do with flat max health. ignored is compared by reference, so only
        // that exact roll is excused.
        return state.rolls.stream().anyMatch(roll -> roll != ignored && !roll.corrupted
                && roll.prefix == prefix && sameAffixIdentity(roll.affix, affix));
    }

    private static int nextAffixIndex(ArtifactState state) {
        // Returns the smallest free index from 0 to 99, reusing gaps; with indices 0, 1 and 3 in
        // use the next one is 2.
        for (int index = 0; index < 100; index++) {
            int candidate = index;
            if (state.rolls.stream().noneMatch(roll -> roll.index == candidate)) return candidate;
        }
        throw new IllegalStateException("DIST x DIFF item exhausted normal affix identifiers");
    }

    private static double rolledAmount(Affix affix, RandomSource random, boolean corrupted) {
        // Corrupted rolls take a fraction from 0.70 to 1.00. For a legendary melee Savage range of
        // 3.3 to 7.7, a normal fraction of 0.5 gives 5.5, while the corrupted minimum is 3.3 + 0.7
        // * 4.4 = 6.38, rounded to 6.4.
        double fraction = corrupted ? 0.70D + random.nextDouble() * 0.30D : random.nextDouble();
        double amount = affix.minimum() + fraction * (affix.maximum() - affix.minimum());
        return roundAmount(affix, amount);
    }

    private static double roundAmount(Affix affix, double amount) {
        // Flat values round to one decimal; multiplier values to three decimals, which displays as
        // one decimal of a percent.
        return affix.operation() == AttributeModifier.Operation.ADD_VALUE
                ? Math.round(amount * 10.0D) / 10.0D : Math.round(amount * 1000.0D) / 1000.0D;
    }

    private static List<Affix> poolFor(AffixBand band, ItemFamily family, boolean prefix) {
        return prefix ? prefixPool(band, family) : suffixPool(band, family);
    }

    @Nullable
    private static ArtifactState loadState(ItemStack stack) {
        // Returns null only for empty stacks and unclassifiable items; any classified item gets a
        // state with defaults filled in.
        if (stack.isEmpty()) return null;
        ItemFamily family = classify(stack);
        if (family == null) return null;
        CompoundTag tag = customData(stack);
        ArtifactState state = new ArtifactState();
        state.family = family;
        state.tier = ArtifactTier.parse(tag.getString(TIER_TAG));
        state.seed = tag.getLong(SEED_TAG);
        // Items without a stored power are scored now, so the power budget line has a value to
        // show.
        state.basePower = tag.contains(BASE_POWER_TAG) ? tag.getDouble(BASE_POWER_TAG) : score(stack, family);
        state.origin = tag.getString(ORIGIN_TAG);
        if (state.origin.isBlank()) state.origin = state.tier == null ? "crafted" : "drop";
        state.baseName = tag.getString(BASE_NAME_TAG);
        if (state.baseName.isBlank()) {
            // A plain item uses its current display name, which may be a custom name; a tiered
            // item without a stored name uses its translated item name, avoiding the tiered custom
            // name already on the stack.
            state.baseName = state.tier == null
                    ? stack.getHoverName().getString()
                    : Component.translatable(stack.getItem().getDescriptionId()).getString();
        }
        state.corrupted = tag.getBoolean(CORRUPTED_TAG);
        state.mirrored = tag.getBoolean(MIRRORED_TAG);
        state.corruptionAbility = tag.getString(CORRUPTION_ABILITY_TAG);
        state.corruptionOutcome = tag.getString(CORRUPTION_OUTCOME_TAG);
        // A stored list is authoritative; only tiered items without one get rolls reconstructed
        // from their attribute modifiers.
        if (tag.contains(AFFIXES_TAG, Tag.TAG_LIST)) {
            state.rolls.addAll(readRolls(tag.getList(AFFIXES_TAG, Tag.TAG_COMPOUND), family));
        } else if (state.tier != null) {
            state.rolls.addAll(readLegacyRolls(stack, state.tier, family));
        }
        return state;
    }

    private static List<RolledAffix> readRolls(ListTag list, ItemFamily family) {
        List<RolledAffix> rolls = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            AffixBand band;
            try {
                // Rolls with an unknown band are dropped, and are left out of the list on the next
                // save.
                band = AffixBand.valueOf(tag.getString("band"));
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            boolean prefix = tag.getBoolean("prefix");
            String effect = tag.getString("effect");
            // Essence status is also inferred from an "essence_" effect prefix, covering rolls
            // stored before the essence flag existed.
            boolean essence = tag.getBoolean("essence") || effect.startsWith("essence_");
            // The luck essences are rebuilt directly because their effect ids appear in no roll
            // pool; other essences search the pools plus fallbacks, and normal rolls are matched
            // by name in their band's pool. Ranges come from the current pools while the amount
            // stays as stored.
            Affix affix = effect.equals("essence_luck")
                    ? essenceLuckAffix(false)
                    : effect.equals("essence_golden_luck")
                    ? essenceLuckAffix(true)
                    : essence
                    ? findEssenceAffix(family, prefix, tag.getString("name"), effect)
                    : findAffixByName(poolFor(band, family, prefix), tag.getString("name"));
            // Ranged items fall back to the melee pool for affixes not found in their own pool.
            if (affix == null && family == ItemFamily.RANGED) {
                affix = findAffixByName(poolFor(band, ItemFamily.MELEE, prefix), tag.getString("name"));
            }
            // A roll whose name no longer resolves is dropped and disappears from the item on the
            // next save.
            if (affix != null) {
                rolls.add(new RolledAffix(affix, band, tag.getDouble("amount"), prefix,
                        tag.getInt("index"), tag.getBoolean("corrupted"),
                        essence, tag.getBoolean("fractured")));
            }
        }
        return rolls;
    }

    private static List<RolledAffix> readLegacyRolls(ItemStack stack, ArtifactTier tier, ItemFamily family) {
        List<RolledAffix> rolls = new ArrayList<>();
        ItemAttributeModifiers attributes = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY);
        for (ItemAttributeModifiers.Entry entry : attributes.modifiers()) {
            // Reconstructs rolls from modifier ids alone, so custom-effect affixes, which have no
            // modifier, cannot be recovered here.
            ResourceLocation id = entry.modifier().id();
            if (!isArtifactModifier(id)) continue;
            int slash = id.getPath().lastIndexOf('/');
            int index;
            try {
                index = Integer.parseInt(id.getPath().substring(slash + 1));
            } catch (RuntimeException ignored) {
                continue;
            }
            // Decodes the generateArtifact layout: for an id ending in /3, band index 1 of the
            // tier and odd, so a suffix. Indices outside the tier's bands are skipped.
            int bandIndex = index / 2;
            if (bandIndex < 0 || bandIndex >= tier.bands.size()) continue;
            AffixBand band = tier.bands.get(bandIndex);
            boolean prefix = index % 2 == 0;
            // The family is recovered from attribute and operation, then the modifier's own amount
            // becomes the roll value.
            Affix affix = poolFor(band, family, prefix).stream()
                    .filter(candidate -> Objects.equals(candidate.attribute(), entry.attribute())
                            && candidate.operation() == entry.modifier().operation())
                    .findFirst()
                    .orElse(null);
            if (affix != null) {
                rolls.add(new RolledAffix(affix, band, entry.modifier().amount(), prefix, index, false,
                        false, false));
            }
        }
        return rolls;
    }

    @Nullable
    private static Affix findAffixByName(List<Affix> pool, String name) {
        return pool.stream().filter(affix -> affix.namePart().equals(name)).findFirst().orElse(null);
    }

    private static void saveState(ItemStack stack, ArtifactState state) {
        // Derives a seed from a fixed constant and the item's hash code when none is stored, so
        // the modifier ids built below always have a seed to use.
        if (state.seed == 0L) state.seed = 0x445844435552524CL ^ stack.getItem().hashCode();
        long seed = state.seed;
        // The record is written first, then modifiers are rebuilt from the same state, then name
        // and lore; every key is rewritten, including both version markers.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // Removing the tag for a plain item keeps it reading as untiered on the next load.
            if (state.tier == null) {
                tag.remove(TIER_TAG);
            } else {
                tag.putString(TIER_TAG, state.tier.name());
            }
            tag.putLong(SEED_TAG, seed);
            tag.putDouble(BASE_POWER_TAG, state.basePower);
            tag.putString(BASE_NAME_TAG, state.baseName);
            tag.putString(ORIGIN_TAG, state.origin);
            tag.putBoolean(CORRUPTED_TAG, state.corrupted);
            tag.putBoolean(MIRRORED_TAG, state.mirrored);
            tag.putString(CORRUPTION_ABILITY_TAG, state.corruptionAbility);
            tag.putString(CORRUPTION_OUTCOME_TAG, state.corruptionOutcome);
            tag.putBoolean(HAND_SLOT_VERSION_TAG, true);
            tag.putBoolean(BASE_MODIFIER_VERSION_TAG, true);
            tag.put(AFFIXES_TAG, serializeRolls(state.rolls));
        });

        // preservedBaseModifiers drops every previously written rolled modifier, even ones made
        // under another seed, so each roll below appears exactly once.
        ItemAttributeModifiers rebuilt = preservedBaseModifiers(stack);
        for (RolledAffix roll : state.rolls) {
            if (roll.affix.attribute() == null) continue;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("dxd",
                    ARTIFACT_MODIFIER_PATH + Long.toUnsignedString(seed, 16) + "/" + roll.index);
            rebuilt = rebuilt.withModifierAdded(roll.affix.attribute(), new AttributeModifier(id,
                    roll.amount, roll.affix.operation()), state.family.slot);
        }
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, rebuilt);
        refreshPresentation(stack, state);
    }

    private static ItemAttributeModifiers preservedBaseModifiers(ItemStack stack) {
        // Keeps every modifier that is not a rolled artifact modifier. If none remain, either
        // because the component held only rolled modifiers or had none, the item's default
        // modifiers are used instead, so base damage or armor is restored.
        ItemAttributeModifiers current = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY);
        List<ItemAttributeModifiers.Entry> kept = current.modifiers().stream()
                .filter(entry -> !isArtifactModifier(entry.modifier().id()))
                .toList();
        boolean showInTooltip = current.showInTooltip();
        if (kept.isEmpty()) {
            ItemAttributeModifiers defaults = stack.getItem().getDefaultAttributeModifiers(stack);
            kept = defaults.modifiers().stream()
                    .filter(entry -> !isArtifactModifier(entry.modifier().id()))
                    .toList();
            showInTooltip = defaults.showInTooltip();
        }
        // Copied into a new list so the returned component does not share the filtered list.
        return new ItemAttributeModifiers(new ArrayList<>(kept), showInTooltip);
    }

    private static boolean isArtifactModifier(ResourceLocation id) {
        return id.getNamespace().equals("dxd")
                && id.getPath().startsWith(ARTIFACT_MODIFIER_PATH);
    }

    private static ListTag serializeRolls(List<RolledAffix> rolls) {
        // Writes exactly the fields readRolls reads back; name and effect identify the family, so
        // ranges and weights are not stored and come from the current pools on load.
        ListTag list = new ListTag();
        for (RolledAffix roll : rolls) {
            CompoundTag tag = new CompoundTag();
            tag.putString("band", roll.band.name());
            tag.putString("name", roll.affix.namePart());
            tag.putString("effect", roll.affix.effectId());
            tag.putDouble("amount", roll.amount);
            tag.putBoolean("prefix", roll.prefix);
            tag.putInt("index", roll.index);
            tag.putBoolean("corrupted", roll.corrupted);
            tag.putBoolean("essence", roll.essence);
            tag.putBoolean("fractured", roll.fractured);
            list.add(tag);
        }
        return list;
    }

    private static void refreshPresentation(ItemStack stack, ArtifactState state) {
        // Corrupted rolls never name the item; with no eligible prefix or suffix that part of the
        // name is left out.
        RolledAffix prefix = highestOrNull(state.rolls, true);
        RolledAffix suffix = highestOrNull(state.rolls, false);
        MutableComponent name = Component.empty();
        // Plain items get a white name with no tier marker, built on the stored base name; the
        // whole custom name is replaced on each save.
        ChatFormatting color = state.tier == null ? ChatFormatting.WHITE : state.tier.color;
        if (state.tier != null) {
            name.append(Component.literal("[" + state.tier.marker + "] ")
                    .withStyle(color, ChatFormatting.BOLD));
        }
        if (prefix != null) name.append(Component.literal(prefix.affix.namePart() + " ").withStyle(color, ChatFormatting.BOLD));
        name.append(Component.literal(state.baseName).withStyle(color));
        if (suffix != null) name.append(Component.literal(" " + suffix.affix.namePart()).withStyle(color, ChatFormatting.BOLD));
        if (state.corrupted) name.append(Component.literal(" [CR]").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        if (state.mirrored) name.append(Component.literal(" [MIRRORED]").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        stack.set(DataComponents.CUSTOM_NAME, name.withStyle(style -> style.withItalic(false)));

        List<Component> lore = new ArrayList<>();
        if (state.tier != null) {
            lore.add(Component.literal("DIST x DIFF " + state.tier.name())
                    .withStyle(state.tier.color, ChatFormatting.BOLD));
        }
        // Affix lines follow orderedTooltipAffixes, which leaves corrupted rolls out; a corrupted
        // roll is shown only through the corruption block below.
        for (RolledAffix roll : orderedTooltipAffixes(state.rolls)) {
            lore.add(affixLine(roll, isEssenceRoll(roll) ? ChatFormatting.WHITE : roll.band.color));
        }
        if (state.tier != null) {
            lore.add(Component.literal("Power budget: " + String.format(Locale.ROOT, "%.1f", state.basePower))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // The corruption line prefers a carved ability, then the first corrupted roll, then the
        // stored outcome text, and finally the word "Corrupted".
        if (state.corrupted) {
            CorruptionAbility ability = ability(state.corruptionAbility);
            if (ability != null) {
                lore.add(Component.literal("[CR] " + ability.name + " — " + ability.description)
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            } else {
                RolledAffix corrupted = state.rolls.stream().filter(RolledAffix::corrupted).findFirst().orElse(null);
                if (corrupted != null) {
                    lore.add(affixLine(corrupted, ChatFormatting.RED));
                } else {
                    lore.add(Component.literal("[CR] " + (state.corruptionOutcome.isBlank()
                            ? "Corrupted" : state.corruptionOutcome)).withStyle(ChatFormatting.RED));
                }
            }
        }
        if (state.mirrored) {
            lore.add(Component.literal("MIRRORED — this copy cannot be modified.")
                    .withStyle(ChatFormatting.AQUA));
        }
        stack.set(DataComponents.LORE, new ItemLore(lore));
        // A plain item keeps its own rarity; the glint is forced on once the item has a tier or is
        // corrupted or mirrored.
        if (state.tier != null) stack.set(DataComponents.RARITY, state.tier.rarity);
        if (state.tier != null || state.corrupted || state.mirrored) {
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }
    }

    private static Component affixLine(RolledAffix roll, ChatFormatting color) {
        // Produces "[marker] Prefix - name: amount", which for a fresh roll equals the line
        // generateArtifact writes; fractured rolls get a trailing [F], which the exact-text
        // tooltip matches then no longer find.
        String marker = roll.corrupted ? "CR" : isEssenceRoll(roll) ? "C" : roll.band.marker;
        String side = roll.prefix ? "Prefix" : "Suffix";
        MutableComponent line = Component.literal("[" + marker + "] " + side + " - "
                + roll.affix.namePart() + ": " + formatAmount(roll)).withStyle(color);
        if (roll.fractured) {
            line.append(Component.literal(" [F]").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD));
        }
        return line;
    }

    @Nullable
    private static RolledAffix highestOrNull(List<RolledAffix> rolls, boolean prefix) {
        // Unlike highest, leaves corrupted rolls out and returns null when a side has no roll.
        return rolls.stream()
                .filter(roll -> !roll.corrupted && roll.prefix == prefix)
                .min(DXDArtifactGenerator::compareNamingPriority)
                .orElse(null);
    }

    private static CompoundTag customData(ItemStack stack) {
        // Returns a copy, so reading or changing it never alters the stack; writes go through
        // CustomData.update.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    @Nullable
    private static CorruptionAbility ability(String id) {
        return CORRUPTION_ABILITIES.stream().filter(ability -> ability.id.equals(id)).findFirst().orElse(null);
    }

    /**
     * Used only at generation, where every side has a roll and none is corrupted, so no filtering
     * of corrupted rolls is needed.
     */
    private static RolledAffix highest(List<RolledAffix> rolls, boolean prefix) {
        // The lowest naming weight names the item; the affix index only breaks ties.
        return rolls.stream()
                .filter(roll -> roll.prefix() == prefix)
                .min(DXDArtifactGenerator::compareNamingPriority)
                .orElseThrow();
    }

    private static int compareNamingPriority(RolledAffix left, RolledAffix right) {
        // Lower effective weight sorts first, so rarer families lead.
        int weight = Double.compare(namingWeight(left.affix), namingWeight(right.affix));
        return weight != 0 ? weight : Integer.compare(left.index, right.index);
    }

    private static double namingWeight(Affix affix) {
        double weight = effectiveWeight(affix);
        // A zero effective weight, for example the armor version of of Fury, sorts after every
        // positive weight, so such a family only names an item when it is alone on its side.
        return weight > 0.0D ? weight : Double.MAX_VALUE;
    }

    private static List<RolledAffix> orderedTooltipAffixes(List<RolledAffix> rolls) {
        return rolls.stream()
                .filter(roll -> !roll.corrupted)
                .sorted((left, right) -> {
                    // Prefixes come before suffixes; within a side rarer families lead, then
                    // stronger bands, then lower indices.
                    if (left.prefix != right.prefix) return left.prefix ? -1 : 1;
                    int rarity = Double.compare(namingWeight(left.affix), namingWeight(right.affix));
                    if (rarity != 0) return rarity;
                    int strength = Integer.compare(bandStrength(right.band), bandStrength(left.band));
                    return strength != 0 ? strength : Integer.compare(left.index, right.index);
                })
                .toList();
    }

    private static int bandStrength(AffixBand band) {
        return switch (band) {
            case LEGENDARY -> 1;
            case DEMONIC -> 2;
            case COSMIC -> 3;
            case UNTIERED -> 0;
        };
    }

    /**
     * Same arithmetic as rolledAmount for an uncorrupted roll; the draw order (family, then
     * amount) is part of what makes generateArtifact repeatable for a seed.
     */
    private static RolledAffix roll(List<Affix> pool, RandomSource random, AffixBand band, boolean prefix,
                                    int index) {
        Affix affix = chooseAffix(pool, random);
        double amount = affix.minimum() + random.nextDouble() * (affix.maximum() - affix.minimum());
        if (affix.operation() == AttributeModifier.Operation.ADD_VALUE) {
            amount = Math.round(amount * 10.0D) / 10.0D;
        } else {
            amount = Math.round(amount * 1000.0D) / 1000.0D;
        }
        return new RolledAffix(affix, band, amount, prefix, index, false, false, false);
    }

    /**
     * Relative weights differ per family: Savage weighs 8 in the melee pool but 4 in the mining
     * pool, so the same family is more or less likely depending on the item. The final branch
     * serves ranged items, which get projectile affixes, shooting speed and the extra-projectile
     * family.
     */
    private static List<Affix> prefixPool(AffixBand band, ItemFamily family) {
        List<Affix> pool = new ArrayList<>();
        if (family.armor) {
            pool.add(scaledAffix(band, "Fortified", "Dreadplated", "Event-Hardened",
                    Attributes.ARMOR, 2.0D, 5.0D, AttributeModifier.Operation.ADD_VALUE, 5.0D));
            pool.add(scaledAffix(band, "Vital", "Bloodbound", "Titanic",
                    Attributes.MAX_HEALTH, 5.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE, 4.0D));
            pool.add(scaledAffix(band, "Resolute", "Hell-Tempered", "Singularity-Forged",
                    Attributes.ARMOR_TOUGHNESS, 1.0D, 3.0D, AttributeModifier.Operation.ADD_VALUE, 3.5D));
            pool.add(scaledAffix(band, "Warded", "Soul-Shelled", "Event-Horizon",
                    Attributes.MAX_ABSORPTION, 2.0D, 6.0D, AttributeModifier.Operation.ADD_VALUE, 2.5D));
            pool.add(scaledAffix(band, "Blastproof", "Cataclysm-Proof", "Supernova-Proof",
                    Attributes.EXPLOSION_KNOCKBACK_RESISTANCE, 0.06D, 0.16D,
                    AttributeModifier.Operation.ADD_VALUE, 1.5D));
        } else if (family == ItemFamily.MINING) {
            pool.add(scaledAffix(band, "Excavating", "Ruinous", "Reality-Rending",
                    Attributes.MINING_EFFICIENCY, 2.0D, 5.0D,
                    AttributeModifier.Operation.ADD_VALUE, 7.0D));
            pool.add(scaledAffix(band, "Industrious", "Relentless", "Worldcarving",
                    Attributes.BLOCK_BREAK_SPEED, 0.12D, 0.25D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 6.0D));
            pool.add(scaledAffix(band, "Savage", "Hellforged", "Worldcleaver",
                    Attributes.ATTACK_DAMAGE, 3.0D, 7.0D, AttributeModifier.Operation.ADD_VALUE, 4.0D));
            pool.add(scaledAffix(band, "Merciless", "Doomforged", "Godslaying",
                    Attributes.ATTACK_DAMAGE, 0.10D, 0.22D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.45D));
            pool.add(scaledAffix(band, "Amphibious", "Trench-Born", "Abyss-Drilling",
                    Attributes.SUBMERGED_MINING_SPEED, 0.18D, 0.40D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 3.5D));
            pool.add(scaledAffix(band, "Cleaving", "Reaping", "World-Reaping",
                    Attributes.SWEEPING_DAMAGE_RATIO, 0.12D, 0.28D,
                    AttributeModifier.Operation.ADD_VALUE, 2.5D));
        } else if (family == ItemFamily.MELEE) {
            pool.add(scaledAffix(band, "Savage", "Hellforged", "Worldcleaver",
                    Attributes.ATTACK_DAMAGE, 3.0D, 7.0D, AttributeModifier.Operation.ADD_VALUE, 8.0D));
            pool.add(scaledAffix(band, "Merciless", "Doomforged", "Godslaying",
                    Attributes.ATTACK_DAMAGE, 0.10D, 0.22D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.45D));
            pool.add(scaledAffix(band, "Cleaving", "Reaping", "World-Reaping",
                    Attributes.SWEEPING_DAMAGE_RATIO, 0.15D, 0.35D,
                    AttributeModifier.Operation.ADD_VALUE, 4.5D));
            pool.add(scaledAffix(band, "Forceful", "Skull-Hurling", "Orbit-Breaking",
                    Attributes.ATTACK_KNOCKBACK, 0.35D, 0.90D,
                    AttributeModifier.Operation.ADD_VALUE, 3.5D));
            pool.add(scaledAffix(band, "Vital", "Bloodbound", "Titanic",
                    Attributes.MAX_HEALTH, 5.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE, 0.9D));
            pool.add(scaledAffix(band, "Overwhelming", "Soul-Drinking", "Star-Devouring",
                    Attributes.MAX_ABSORPTION, 3.0D, 7.0D, AttributeModifier.Operation.ADD_VALUE, 0.7D));
            pool.add(scaledAffix(band, "Quickened", "Frenzied", "Time-Splitting",
                    Attributes.ATTACK_SPEED, 0.05D, 0.12D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.8D));
        } else {
            pool.add(customScaledAffix(band, "projectile_flat", "Projectile Damage",
                    "Ballistic", "Doomshot", "Star-Piercing", 2.0D, 5.0D,
                    AttributeModifier.Operation.ADD_VALUE, 8.0D));
            pool.add(customScaledAffix(band, "projectile_damage", "Projectile Damage",
                    "Deadeye", "Hellriven", "Void-Guided", 0.08D, 0.18D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.45D));
            pool.add(scaledAffix(band, "Vital", "Bloodbound", "Titanic",
                    Attributes.MAX_HEALTH, 5.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE, 0.9D));
            pool.add(scaledAffix(band, "Overwhelming", "Soul-Drinking", "Star-Devouring",
                    Attributes.MAX_ABSORPTION, 3.0D, 7.0D, AttributeModifier.Operation.ADD_VALUE, 0.7D));
            if (family == ItemFamily.RANGED) {
                pool.add(customScaledAffix(band, "shooting_speed", "Shooting Speed",
                        "Quickened", "Frenzied", "Time-Splitting", 0.18D, 0.35D,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.8D));
                pool.add(extraProjectileAffix(band));
            } else {
                pool.add(scaledAffix(band, "Quickened", "Frenzied", "Time-Splitting",
                        Attributes.ATTACK_SPEED, 0.05D, 0.12D,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.8D));
            }
        }
        return pool;
    }

    /**
     * Every family shares the movement, reach, luck and defence suffixes. Ranged items get the
     * shooting-speed version of the Fury names, other families the attack-speed version, which has
     * weight 0 on armor and so is never drawn there. Critical, leech and, for ranged, pierce
     * suffixes exist only on non-armor items.
     */
    private static List<Affix> suffixPool(AffixBand band, ItemFamily family) {
        List<Affix> pool = new ArrayList<>();
        pool.add(scaledAffix(band, "of Fortune", "of Damnation", "of Impossible Fortune",
                Attributes.LUCK, 1.0D, 3.0D, AttributeModifier.Operation.ADD_VALUE, 2.0D));
        pool.add(scaledAffix(band, "of Haste", "of the Blood Moon", "of Comets",
                Attributes.MOVEMENT_SPEED, 0.05D, 0.10D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 5.0D));
        pool.add(scaledAffix(band, "of Deflection", "of the Immovable", "of Singularity",
                Attributes.KNOCKBACK_RESISTANCE, 0.08D, 0.20D, AttributeModifier.Operation.ADD_VALUE, 4.0D));
        pool.add(scaledAffix(band, "of Long Reach", "of Hell's Grip", "of Infinite Reach",
                Attributes.ENTITY_INTERACTION_RANGE, 0.5D, 1.25D, AttributeModifier.Operation.ADD_VALUE, 0.18D));
        pool.add(scaledAffix(band, "of Soft Landings", "of the Abysswalker", "of Gravity's Defiance",
                Attributes.SAFE_FALL_DISTANCE, 1.0D, 2.5D, AttributeModifier.Operation.ADD_VALUE, 6.0D));
        pool.add(scaledAffix(band, "of Far Hands", "of Horizon's Grasp", "of World Reach",
                Attributes.BLOCK_INTERACTION_RANGE, 0.4D, 1.0D, AttributeModifier.Operation.ADD_VALUE, 0.35D));
        pool.add(scaledAffix(band, "of High Steps", "of the Giant's Stride", "of Mountain-Walking",
                Attributes.STEP_HEIGHT, 0.18D, 0.45D, AttributeModifier.Operation.ADD_VALUE, 3.0D));
        pool.add(scaledAffix(band, "of Deep Breath", "of the Drowned King", "of the Endless Deep",
                Attributes.OXYGEN_BONUS, 1.0D, 3.0D, AttributeModifier.Operation.ADD_VALUE, 6.0D));
        pool.add(scaledAffix(band, "of Vigor", "of the War Heart", "of the Undying Star",
                Attributes.MAX_HEALTH, 3.0D, 7.0D, AttributeModifier.Operation.ADD_VALUE, 3.5D));
        pool.add(scaledAffix(band, "of Warding", "of the Soul Vault", "of the Astral Aegis",
                Attributes.MAX_ABSORPTION, 2.0D, 5.0D, AttributeModifier.Operation.ADD_VALUE, 3.0D));
        pool.add(scaledAffix(band, "of Sure Footing", "of the Juggernaut", "of Unbroken Momentum",
                Attributes.MOVEMENT_EFFICIENCY, 0.08D, 0.18D, AttributeModifier.Operation.ADD_VALUE, 3.0D));
        pool.add(scaledAffix(band, "of the Current", "of the Leviathan", "of the Cosmic Tide",
                Attributes.WATER_MOVEMENT_EFFICIENCY, 0.08D, 0.20D,
                AttributeModifier.Operation.ADD_VALUE, 4.0D));
        pool.add(scaledAffix(band, "of Silence", "of the Stalking Moon", "of the Unseen Path",
                Attributes.SNEAKING_SPEED, 0.08D, 0.18D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 5.0D));
        pool.add(scaledAffix(band, "of Leaping", "of the Sky Tyrant", "of Stellar Ascent",
                Attributes.JUMP_STRENGTH, 0.08D, 0.18D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 2.5D));
        if (family == ItemFamily.RANGED) {
            pool.add(customScaledAffix(band, "shooting_speed", "Shooting Speed",
                    "of Fury", "of the Red Hour", "of Collapsing Time", 0.12D, 0.25D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 7.0D));
        } else {
            pool.add(scaledAffix(band, "of Fury", "of the Red Hour", "of Collapsing Time",
                    Attributes.ATTACK_SPEED, 0.04D, 0.10D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, family.armor ? 0.0D : 7.0D));
        }
        if (!family.armor) {
            pool.add(customScaledAffix(band, "critical_chance", "Critical Hit Chance",
                    "of Precision", "of the Red Eye", "of Certain Doom", 0.025D, 0.06D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.55D));
            pool.add(customScaledAffix(band, "critical_damage", "Critical Damage", "of Ruin",
                    "of Massacre", "of Finality", 0.10D, 0.22D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.7D));
            pool.add(customScaledAffix(band, "life_leech", "Damage Leeched as Health", "of Siphoning",
                    "of Soul Theft", "of the Endless Hunger", 0.005D, 0.015D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.25D));
            pool.add(customScaledAffix(band, "hunger_leech", "Damage Leeched as Hunger", "of the Ravenous",
                    "of the Soul Maw", "of World-Feasting", 0.004D, 0.010D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.08D));
            if (family == ItemFamily.RANGED) {
                pool.add(projectilePierceAffix(band));
            }
        }
        return pool;
    }

    private static Affix essenceLuckAffix(boolean golden) {
        // The golden version uses DEMONIC scaling: luck 1.0 to 3.0 becomes 2.475 to 7.425, against
        // 1.1 to 3.3 for the normal one.
        return makeAffix(golden ? AffixBand.DEMONIC : AffixBand.LEGENDARY,
                golden ? "essence_golden_luck" : "essence_luck", "",
                "of Fortune", "of Damnation", "of Impossible Fortune",
                Attributes.LUCK, 1.0D, 3.0D, AttributeModifier.Operation.ADD_VALUE, 1.0D);
    }

    private static List<Affix> essencePool(AffixBand strength, ItemFamily family,
                                           boolean prefix, EssenceKind kind) {
        // Keeps only the pool entries that match the essence kind on that side; if none match, the
        // kind's fallback is used, and luck has no prefix fallback, so a Luck essence can only
        // fill a suffix.
        List<Affix> pool = new ArrayList<>(poolFor(strength, family, prefix));
        pool.removeIf(affix -> !matchesEssence(kind, affix));
        if (pool.isEmpty()) {
            Affix fallback = fallbackEssenceAffix(strength, prefix, kind);
            if (fallback != null) pool.add(fallback);
        }
        return pool;
    }

    private static boolean matchesEssence(EssenceKind kind, Affix affix) {
        return switch (kind) {
            case LUCK -> affix.attribute() != null && affix.attribute().equals(Attributes.LUCK);
            case HEALTH -> (affix.attribute() != null && affix.attribute().equals(Attributes.MAX_HEALTH))
                    || affix.effectId().equals("life_leech");
            case DAMAGE -> (affix.attribute() != null
                    && (affix.attribute().equals(Attributes.ATTACK_DAMAGE)
                        || affix.attribute().equals(Attributes.SWEEPING_DAMAGE_RATIO)))
                    || affix.effectId().equals("projectile_flat")
                    || affix.effectId().equals("projectile_damage")
                    || affix.effectId().equals("critical_chance")
                    || affix.effectId().equals("critical_damage")
                    || affix.effectId().equals("extra_projectile_chance");
            case ARMOR -> affix.attribute() != null && (affix.attribute().equals(Attributes.ARMOR)
                    || affix.attribute().equals(Attributes.ARMOR_TOUGHNESS)
                    || affix.attribute().equals(Attributes.KNOCKBACK_RESISTANCE)
                    || affix.attribute().equals(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE));
            case ABSORPTION -> affix.attribute() != null
                    && affix.attribute().equals(Attributes.MAX_ABSORPTION);
            case SPEED -> (affix.attribute() != null && (affix.attribute().equals(Attributes.MOVEMENT_SPEED)
                    || affix.attribute().equals(Attributes.MOVEMENT_EFFICIENCY)
                    || affix.attribute().equals(Attributes.WATER_MOVEMENT_EFFICIENCY)
                    || affix.attribute().equals(Attributes.SNEAKING_SPEED)
                    || affix.attribute().equals(Attributes.ATTACK_SPEED)
                    || affix.attribute().equals(Attributes.MINING_EFFICIENCY)
                    || affix.attribute().equals(Attributes.BLOCK_BREAK_SPEED)
                    || affix.attribute().equals(Attributes.SUBMERGED_MINING_SPEED)))
                    || affix.effectId().equals("shooting_speed");
        };
    }

    @Nullable
    private static Affix fallbackEssenceAffix(AffixBand band, boolean prefix, EssenceKind kind) {
        return switch (kind) {
            // Fallbacks reuse the standard names and ranges, so findEssenceAffix can resolve a
            // stored fallback roll by name and effect.
            case LUCK -> prefix ? null
                    : scaledAffix(band, "of Fortune", "of Damnation", "of Impossible Fortune",
                    Attributes.LUCK, 1.0D, 3.0D, AttributeModifier.Operation.ADD_VALUE, 2.0D);
            case HEALTH -> prefix
                    ? scaledAffix(band, "Vital", "Bloodbound", "Titanic",
                    Attributes.MAX_HEALTH, 5.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE, 4.0D)
                    : scaledAffix(band, "of Vigor", "of the War Heart", "of the Undying Star",
                    Attributes.MAX_HEALTH, 3.0D, 7.0D, AttributeModifier.Operation.ADD_VALUE, 3.5D);
            case DAMAGE -> prefix
                    ? scaledAffix(band, "Savage", "Hellforged", "Worldcleaver",
                    Attributes.ATTACK_DAMAGE, 3.0D, 7.0D, AttributeModifier.Operation.ADD_VALUE, 8.0D)
                    : scaledAffix(band, "of Ruin", "of Massacre", "of Finality",
                    Attributes.ATTACK_DAMAGE, 0.10D, 0.22D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.7D);
            case ARMOR -> prefix
                    ? scaledAffix(band, "Fortified", "Dreadplated", "Event-Hardened",
                    Attributes.ARMOR, 2.0D, 5.0D, AttributeModifier.Operation.ADD_VALUE, 5.0D)
                    : scaledAffix(band, "of Deflection", "of the Immovable", "of Singularity",
                    Attributes.KNOCKBACK_RESISTANCE, 0.08D, 0.20D,
                    AttributeModifier.Operation.ADD_VALUE, 4.0D);
            case ABSORPTION -> prefix
                    ? scaledAffix(band, "Warded", "Soul-Shelled", "Event-Horizon",
                    Attributes.MAX_ABSORPTION, 2.0D, 6.0D, AttributeModifier.Operation.ADD_VALUE, 2.5D)
                    : scaledAffix(band, "of Warding", "of the Soul Vault", "of the Astral Aegis",
                    Attributes.MAX_ABSORPTION, 2.0D, 5.0D, AttributeModifier.Operation.ADD_VALUE, 3.0D);
            case SPEED -> prefix
                    ? scaledAffix(band, "Quickened", "Frenzied", "Time-Splitting",
                    Attributes.ATTACK_SPEED, 0.05D, 0.12D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.8D)
                    : scaledAffix(band, "of Haste", "of the Blood Moon", "of Comets",
                    Attributes.MOVEMENT_SPEED, 0.05D, 0.10D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 5.0D);
        };
    }

    private static EssenceCandidate chooseEssenceCandidate(List<EssenceCandidate> candidates,
                                                           RandomSource random) {
        // A floor of 0.0001 keeps zero-weight matches selectable; armor's zero-weight of Fury
        // still matches a Speed essence this way.
        double total = candidates.stream()
                .mapToDouble(candidate -> Math.max(0.0001D, effectiveWeight(candidate.affix)))
                .sum();
        double roll = random.nextDouble() * total;
        for (EssenceCandidate candidate : candidates) {
            roll -= Math.max(0.0001D, effectiveWeight(candidate.affix));
            if (roll < 0.0D) return candidate;
        }
        return candidates.get(candidates.size() - 1);
    }

    private static String essenceName(EssenceKind kind, boolean greater) {
        if (!greater) return kind.displayName();
        return switch (kind) {
            case LUCK -> "Golden Luck";
            case HEALTH -> "Vigor";
            case DAMAGE -> "Destruction";
            case ARMOR -> "Titans";
            case ABSORPTION -> "Immersion";
            case SPEED -> "Haste";
        };
    }

    @Nullable
    private static Affix findEssenceAffix(ItemFamily family, boolean prefix, String name, String effect) {
        // Searches LEGENDARY then DEMONIC, the two strengths essences use, including each kind's
        // fallback; the first entry matching both name and effect wins.
        for (AffixBand strength : List.of(AffixBand.LEGENDARY, AffixBand.DEMONIC)) {
            List<Affix> pool = new ArrayList<>(poolFor(strength, family, prefix));
            for (EssenceKind kind : EssenceKind.values()) {
                Affix fallback = fallbackEssenceAffix(strength, prefix, kind);
                if (fallback != null) pool.add(fallback);
            }
            Affix found = pool.stream()
                    .filter(affix -> affix.namePart().equals(name) && affix.effectId().equals(effect))
                    .findFirst()
                    .orElse(null);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean isEssenceRoll(RolledAffix roll) {
        // Also recognizes the luck essence effect ids, so rolls missing the essence flag still
        // show as [C].
        return roll.essence || roll.affix.effectId().startsWith("essence_");
    }

    private static Affix scaledAffix(AffixBand band, String legendaryName, String demonicName,
                                     String cosmicName, Holder<Attribute> attribute, double legendaryMin,
                                     double legendaryMax, AttributeModifier.Operation operation) {
        return scaledAffix(band, legendaryName, demonicName, cosmicName, attribute, legendaryMin,
                legendaryMax, operation, 1.0D);
    }

    private static Affix scaledAffix(AffixBand band, String legendaryName, String demonicName,
                                     String cosmicName, Holder<Attribute> attribute, double legendaryMin,
                                     double legendaryMax, AttributeModifier.Operation operation,
                                     double weight) {
        // Attribute affixes carry blank effect id and stat name; sameAffixIdentity and
        // formatAmount rely on the blank effect to treat them by attribute.
        return makeAffix(band, "", "", legendaryName, demonicName, cosmicName, attribute,
                legendaryMin, legendaryMax, operation, weight);
    }

    private static Affix customScaledAffix(AffixBand band, String effectId, String statName,
                                           String legendaryName, String demonicName,
                                           String cosmicName, double legendaryMin,
                                           double legendaryMax,
                                           AttributeModifier.Operation operation,
                                           double weight) {
        // No attribute, so no modifier is written; the effect id is the only identity and
        // formatAmount uses the stat name.
        return makeAffix(band, effectId, statName, legendaryName, demonicName, cosmicName,
                null, legendaryMin, legendaryMax, operation, weight);
    }

    private static Affix extraProjectileAffix(AffixBand band) {
        // Fixed ranges that bypass makeAffix, so AFFIX_POWER_MULTIPLIER does not apply. As
        // multiplier values they display times 100, so 1.0 reads as +100.0%.
        return switch (band) {
            case LEGENDARY -> new Affix("Hydra-Strung", null, "extra_projectile_chance",
                    "Chance to Fire Extra Projectile", 1.0D, 2.0D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.22D);
            case DEMONIC -> new Affix("Hellstorm", null, "extra_projectile_chance",
                    "Chance to Fire Extra Projectile", 2.0D, 3.0D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.22D);
            case COSMIC -> new Affix("Constellation-Splitting", null,
                    "extra_projectile_chance", "Chance to Fire Extra Projectile", 3.0D, 4.0D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.22D);
            case UNTIERED -> new Affix("Scattershot", null, "extra_projectile_chance",
                    "Chance to Fire Extra Projectile", 0.5D, 1.0D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.22D);
        };
    }

    private static Affix projectilePierceAffix(AffixBand band) {
        return switch (band) {
            case LEGENDARY -> new Affix("of Impaling", null, "projectile_pierce_chance",
                    "Chance to Pierce an Enemy", 0.39D, 0.77D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.32D);
            case DEMONIC -> new Affix("of Soul-Piercing", null, "projectile_pierce_chance",
                    "Chance to Pierce an Enemy", 0.77D, 1.27D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.32D);
            case COSMIC -> new Affix("of World-Piercing", null, "projectile_pierce_chance",
                    "Chance to Pierce an Enemy", 1.27D, 1.93D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.32D);
            case UNTIERED -> new Affix("of Threading", null, "projectile_pierce_chance",
                    "Chance to Pierce an Enemy", 0.17D, 0.39D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.32D);
        };
    }

    private static CorruptionAbility chooseCorruptionAbility(List<CorruptionAbility> pool,
                                                             RandomSource random) {
        // Cumulative weighted pick with a last-entry fallback for rounding; an empty pool would
        // throw, and the Redline entry keeps pools from being empty. In the ranged pool six
        // abilities weigh 5.12 in total, so Storm Sentence comes up about 0.12 / 5.12, roughly
        // 2.3% of the time.
        double totalWeight = pool.stream()
                .mapToDouble(DXDArtifactGenerator::corruptionAbilityWeight)
                .sum();
        double roll = random.nextDouble() * totalWeight;
        for (CorruptionAbility ability : pool) {
            roll -= corruptionAbilityWeight(ability);
            if (roll < 0.0D) return ability;
        }
        return pool.get(pool.size() - 1);
    }

    private static double corruptionAbilityWeight(CorruptionAbility ability) {
        // Storm Sentence stays available but rolls far less often than the other abilities.
        return ability.id.equals("storm_sentence") ? 0.12D : 1.0D;
    }

    private static Affix makeAffix(AffixBand band, String effectId, String statName,
                                   String legendaryName, String demonicName, String cosmicName,
                                   Holder<Attribute> attribute, double legendaryMin, double legendaryMax,
                                   AttributeModifier.Operation operation, double weight) {
        // Band multipliers on top of the 1.10 power factor give, for Savage's 3.0 to 7.0:
        // legendary 3.3 to 7.7, demonic 7.425 to 17.325, cosmic 14.85 to 34.65, untiered 1.815 to
        // 4.235. Untiered reuses the legendary name, and the weight is the same in every band.
        double multiplier = switch (band) {
            case LEGENDARY -> 1.0D;
            case DEMONIC -> 2.25D;
            case COSMIC -> 4.5D;
            case UNTIERED -> 0.55D;
        };
        String name = switch (band) {
            case LEGENDARY -> legendaryName;
            case DEMONIC -> demonicName;
            case COSMIC -> cosmicName;
            case UNTIERED -> legendaryName;
        };
        return new Affix(name, attribute, effectId, statName,
                legendaryMin * multiplier * AFFIX_POWER_MULTIPLIER,
                legendaryMax * multiplier * AFFIX_POWER_MULTIPLIER, operation, weight);
    }

    private static Affix chooseAffix(List<Affix> pool, RandomSource random) {
        // Throws when no entry has positive weight. Zero-weight entries are skipped in the walk,
        // and the last positive entry seen is returned if rounding leaves the roll unspent.
        double totalWeight = pool.stream()
                .mapToDouble(DXDArtifactGenerator::effectiveWeight)
                .sum();
        if (totalWeight <= 0.0D) throw new IllegalStateException("DIST x DIFF affix pool has no enabled entries");

        double roll = random.nextDouble() * totalWeight;
        Affix fallback = null;
        for (Affix affix : pool) {
            double weight = effectiveWeight(affix);
            if (weight <= 0.0D) continue;
            fallback = affix;
            roll -= weight;
            if (roll < 0.0D) return affix;
        }
        return Objects.requireNonNull(fallback);
    }

    private static double effectiveWeight(Affix affix) {
        // Negative weights count as zero. Base weights up to 0.80 are treated as rare and scaled
        // by the configured factor; reach and leech families get their own factors, which
        // multiply, so life_leech at 0.25 is scaled by both the rare and the leech factor.
        double weight = Math.max(0.0D, affix.weight());
        if (weight > 0.0D && weight <= 0.80D) {
            weight *= DXDConfig.COMMON.rareAffixWeightScale.get();
        }
        if (affix.attribute() != null
                && (affix.attribute().equals(Attributes.ENTITY_INTERACTION_RANGE)
                || affix.attribute().equals(Attributes.BLOCK_INTERACTION_RANGE))) {
            weight *= DXDConfig.COMMON.reachAffixWeightScale.get();
        }
        if (affix.effectId().equals("life_leech") || affix.effectId().equals("hunger_leech")) {
            weight *= DXDConfig.COMMON.leechAffixWeightScale.get();
        }
        return weight;
    }

    private static String formatAmount(RolledAffix roll) {
        // Attribute affixes use the translated attribute name, custom effects their stat name.
        // Flat values print as they are, multipliers times 100 with a percent sign, so 0.132
        // prints as "+13.2%".
        String statName = roll.affix().attribute() == null
                ? roll.affix().statName()
                : Component.translatable(roll.affix().attribute().value().getDescriptionId()).getString();
        if (roll.affix().operation() == AttributeModifier.Operation.ADD_VALUE) {
            return "+" + String.format(Locale.ROOT, "%.1f", roll.amount()) + " " + statName;
        }
        return "+" + String.format(Locale.ROOT, "%.1f", roll.amount() * 100.0D) + "% " + statName;
    }

    private static String formatRange(Affix affix) {
        // For legendary Savage this prints "+3.3 to +7.7"; for legendary Merciless, 0.11 to 0.242
        // becomes "+11.0% to +24.2%".
        if (affix.operation() == AttributeModifier.Operation.ADD_VALUE) {
            return String.format(Locale.ROOT, "+%.1f to +%.1f", affix.minimum(), affix.maximum());
        }
        return String.format(Locale.ROOT, "+%.1f%% to +%.1f%%",
                affix.minimum() * 100.0D, affix.maximum() * 100.0D);
    }

    private static void addEnchantments(ServerLevel level, ItemStack stack, RandomSource random,
                                        int count, int overLevelBand) {
        // Items that cannot hold enchantments and requests for zero enchantments leave the stack
        // unchanged. Results depend on registry iteration order as well as the random source.
        if (!EnchantmentHelper.canStoreEnchantments(stack) || count <= 0) return;

        List<Holder<Enchantment>> selected = new ArrayList<>();
        // Curses and enchantments the item does not support are excluded before anything is
        // picked.
        List<Holder<Enchantment>> pool = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).holders()
                .map(holder -> (Holder<Enchantment>) holder)
                .filter(holder -> !holder.is(EnchantmentTags.CURSE) && stack.supportsEnchantment(holder))
                .toList();
        pool = new ArrayList<>(pool);

        // The first enchantment is forced above its natural maximum, preferring multi-level ones.
        if (overLevelBand > 0 && !pool.isEmpty()) {
            // Multi-level enchantments are preferred for the forced pick; only when none exist
            // does the whole pool serve. The forced enchantment counts toward the requested total.
            List<Holder<Enchantment>> multiLevel = pool.stream()
                    .filter(holder -> holder.value().getMaxLevel() > 1)
                    .toList();
            List<Holder<Enchantment>> forcedPool = multiLevel.isEmpty() ? pool : multiLevel;
            Holder<Enchantment> forced = forcedPool.get(random.nextInt(forcedPool.size()));
            pool.remove(forced);
            selected.add(forced);
            stack.enchant(forced, overLevel(forced, random, overLevelBand));
        }

        while (selected.size() < count && !pool.isEmpty()) {
            // Each draw leaves the pool for good, so an enchantment found incompatible with those
            // already chosen is not tried again; the loop ends early when the pool runs dry.
            Holder<Enchantment> enchantment = pool.remove(random.nextInt(pool.size()));
            if (!EnchantmentHelper.isEnchantmentCompatible(selected, enchantment)) continue;
            selected.add(enchantment);
            int levelValue = overLevelBand <= 0
                    ? Math.max(1, enchantment.value().getMaxLevel())
                    : overLevel(enchantment, random, overLevelBand);
            stack.enchant(enchantment, levelValue);
        }
    }

    private static int overLevel(Holder<Enchantment> enchantment, RandomSource random,
                                 int overLevelBand) {
        // Level is natural max + 1 + a draw from 0 to extraMax - 1, capped at 10. A max-5
        // enchantment at band 2 lands on 6 to 9; at band 3 on 6 to 11, which the cap turns into 6
        // to 10.
        int naturalMax = Math.max(1, enchantment.value().getMaxLevel());
        int extraMax = switch (overLevelBand) {
            case 1 -> 2;
            case 2 -> 4;
            default -> 6;
        };
        return Math.min(10, naturalMax + 1 + random.nextInt(extraMax));
    }

    /**
     * Synchronized with the flag, so the registry scan runs only once even if several threads
     * reach chooseBase together.
     */
    private static synchronized void initialize() {
        if (initialized) return;
        for (Item item : BuiltInRegistries.ITEM) {
            try {
                ItemStack stack = item.getDefaultInstance();
                ItemFamily family = classify(stack);
                if (family == null) continue;
                BASES.add(new BaseCandidate(item, family, score(stack, family)));
            } catch (RuntimeException exception) {
                DxdMod.LOGGER.debug("DIST x DIFF skipped artifact base {}", BuiltInRegistries.ITEM.getKey(item), exception);
            }
        }
        initialized = true;
        DxdMod.LOGGER.info("DIST x DIFF discovered {} artifact-compatible item bases", BASES.size());
    }

    @Nullable
    private static ItemFamily classify(ItemStack stack) {
        if (stack.isEmpty()) return null;
        // Order decides overlaps: armor tags and the elytra come first, then the shield, then bow,
        // crossbow and fishing-rod tags. Axes match the melee check before the mining one, and the
        // broad enchantable tags are only consulted when no specific tag matched.
        if (stack.is(ItemTags.HEAD_ARMOR)) return ItemFamily.HEAD;
        if (stack.is(ItemTags.CHEST_ARMOR) || stack.is(Items.ELYTRA)) return ItemFamily.CHEST;
        if (stack.is(ItemTags.LEG_ARMOR)) return ItemFamily.LEGS;
        if (stack.is(ItemTags.FOOT_ARMOR)) return ItemFamily.FEET;
        if (stack.is(Items.SHIELD)) return ItemFamily.SHIELD;
        if (stack.is(ItemTags.BOW_ENCHANTABLE) || stack.is(ItemTags.CROSSBOW_ENCHANTABLE)
                || stack.is(ItemTags.FISHING_ENCHANTABLE)) return ItemFamily.RANGED;
        if (stack.is(ItemTags.SWORDS) || stack.is(ItemTags.AXES) || stack.is(ItemTags.SWORD_ENCHANTABLE)) return ItemFamily.MELEE;
        if (stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES)) return ItemFamily.MINING;
        if (stack.is(ItemTags.SHARP_WEAPON_ENCHANTABLE) || stack.is(ItemTags.WEAPON_ENCHANTABLE)
                || stack.is(ItemTags.TRIDENT_ENCHANTABLE) || stack.is(ItemTags.MACE_ENCHANTABLE)) return ItemFamily.MELEE;
        if (stack.is(ItemTags.MINING_ENCHANTABLE)) return ItemFamily.MINING;
        return null;
    }

    private static double score(ItemStack stack, ItemFamily family) {
        // Starts at 1 plus the square root of durability over 24, so 576 durability gives 2.0,
        // then adds the item's own modifiers for its slot: armor and attack damage at face value,
        // toughness times 1.5, knockback resistance times 8, other positive modifiers times 0.5.
        // Multiplier operations count 20 times, and the result is at least 1.
        double score = 1.0D + Math.sqrt(Math.max(0, stack.getMaxDamage())) / 24.0D;
        EquipmentSlot slot = switch (family.slot) {
            case HEAD -> EquipmentSlot.HEAD;
            case CHEST -> EquipmentSlot.CHEST;
            case LEGS -> EquipmentSlot.LEGS;
            case FEET -> EquipmentSlot.FEET;
            case OFFHAND -> EquipmentSlot.OFFHAND;
            default -> EquipmentSlot.MAINHAND;
        };
        double[] total = {score};
        stack.forEachModifier(slot, (attribute, modifier) -> {
            double amount = Math.abs(modifier.amount());
            double operationScale = modifier.operation() == AttributeModifier.Operation.ADD_VALUE ? 1.0D : 20.0D;
            if (attribute.equals(Attributes.ATTACK_DAMAGE) || attribute.equals(Attributes.ARMOR)) {
                total[0] += amount * operationScale;
            } else if (attribute.equals(Attributes.ARMOR_TOUGHNESS)) {
                total[0] += amount * operationScale * 1.5D;
            } else if (attribute.equals(Attributes.KNOCKBACK_RESISTANCE)) {
                total[0] += amount * operationScale * 8.0D;
            } else if (modifier.amount() > 0.0D) {
                total[0] += amount * operationScale * 0.5D;
            }
        });
        return Math.max(1.0D, total[0]);
    }

    @Nullable
    private static BaseCandidate chooseBase(ServerLevel level, double steps, ArtifactTier tier,
                                            RandomSource random) {
        initialize();
        if (BASES.isEmpty()) return null;
        // The tier widens the budget, so a LEGENDARY drop at zero steps may use bases up to power
        // 10.
        double rarityBudget = tier == null ? 0.0D : switch (tier) {
            case UNTIERED -> 0.0D;
            case LEGENDARY -> 6.0D;
            case DEMONIC -> 12.0D;
            case COSMIC -> 22.0D;
        };
        double budget = 4.0D + Math.max(0.0D, steps) * DXDConfig.COMMON.gearPowerPerStep.get() + rarityBudget;
        BaseCandidate chosen = null;
        double totalWeight = 0.0D;
        // Single-pass weighted sampling: each eligible candidate replaces the current choice with
        // probability weight / running total, which ends with every eligible base chosen in
        // proportion to (1 + power)^2.25. A power-8 base weighs about 140 against about 12 for a
        // power-2 base, so strong bases within budget dominate.
        for (BaseCandidate candidate : BASES) {
            if (candidate.power() > budget || DXDGearRegistry.isExcluded(candidate.item().getDefaultInstance())) continue;
            if (!supportsArtifactEnchantments(level, candidate.item())) continue;
            double weight = Math.pow(1.0D + candidate.power(), 2.25D);
            totalWeight += weight;
            if (random.nextDouble() * totalWeight < weight) chosen = candidate;
        }
        if (chosen != null) return chosen;
        // When nothing fits the budget, the weakest base that is not excluded and can hold
        // enchantments is used, whatever its power.
        return BASES.stream()
                .filter(candidate -> !DXDGearRegistry.isExcluded(candidate.item().getDefaultInstance()))
                .filter(candidate -> supportsArtifactEnchantments(level, candidate.item()))
                .min((a, b) -> Double.compare(a.power(), b.power()))
                .orElse(null);
    }

    /**
     * Checks whether a fresh stack of the item can hold enchantments and supports at least one
     * non-curse enchantment.
     */
    private static boolean supportsArtifactEnchantments(ServerLevel level, Item item) {
        ItemStack stack = new ItemStack(item);
        return EnchantmentHelper.canStoreEnchantments(stack) && level.registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT).holders()
                .anyMatch(holder -> !holder.is(EnchantmentTags.CURSE) && stack.supportsEnchantment(holder));
    }

    /**
     * power is the score at registry scan time, compared against the budget in chooseBase.
     */
    private record BaseCandidate(Item item, ItemFamily family, double power) {
    }

    /**
     * Mutable working copy filled by loadState and written back by saveState; changes persist only
     * through saveState.
     */
    private static final class ArtifactState {
        private ItemFamily family;
        @Nullable private ArtifactTier tier;
        /**
         * Zero means unset; useExalted and useVaal assign a random one, and saveState derives one
         * if still zero.
         */
        private long seed;
        private double basePower;
        private String baseName = "";
        private String origin = "crafted";
        private boolean corrupted;
        private boolean mirrored;
        private String corruptionAbility = "";
        private String corruptionOutcome = "";
        /**
         * Insertion order drives list positions for Annulment and Fracturing; display order is
         * computed separately by orderedTooltipAffixes.
         */
        private final List<RolledAffix> rolls = new ArrayList<>();
    }

    private record EssenceCandidate(Affix affix, boolean prefix) {
    }

    private record CraftingCandidate(Affix affix, boolean prefix) {
    }

    /**
     * id is stored on items, name and description appear in lore, and families limits which items
     * can receive the ability.
     */
    private record CorruptionAbility(String id, String name, String description,
                                     EnumSet<ItemFamily> families) {
    }

    /**
     * A null attribute marks a custom effect identified by effectId. minimum and maximum are
     * already scaled for the band, while weight is the raw value that effectiveWeight adjusts.
     */
    private record Affix(String namePart, @Nullable Holder<Attribute> attribute, String effectId,
                         String statName, double minimum, double maximum,
                         AttributeModifier.Operation operation, double weight) {
    }

    /**
     * index is the stable key used in modifier ids and for matching rolls across saves. band is
     * the roll's strength, not the item tier. essence marks the single [C] roll, and fractured
     * locks the roll against Chaos, Annulment and Divine.
     */
    private record RolledAffix(Affix affix, AffixBand band, double amount, boolean prefix,
                               int index, boolean corrupted, boolean essence,
                               boolean fractured) {
    }
}
