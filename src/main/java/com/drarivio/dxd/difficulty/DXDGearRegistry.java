/*
 * Scans every registered item once, scores its armour and melee stats from its default attribute
 * modifiers, and picks gear for mobs under a power cap derived from distance steps. chooseArmor
 * and chooseWeapon both call the lazy, synchronized initialize before reading the shared ARMOR and
 * WEAPONS lists, which are filled once and afterwards only read. choose drops candidates above a
 * randomized power cap or in the exclusion tag, then picks one of the rest, weighted toward higher
 * scores.
 */
package com.drarivio.dxd.difficulty;

import com.drarivio.dxd.DxdMod;
import com.drarivio.dxd.config.DXDConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Chooses normal armour and melee weapons for mobs and miniboss rolls.
 *
 * Items in the DXD exclusion tag are never chosen. The allowed gear power is
 * capped by DIST x DIFF steps; stronger gear under the cap is weighted more
 * heavily.
 */
public final class DXDGearRegistry {
    public static final TagKey<Item> EXCLUDED_ITEMS = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("dxd", "exclude"));

    /**
     * Filled by initialize with one list for each of the four armour slots; other slots get no
     * entry.
     */
    private static final EnumMap<EquipmentSlot, List<GearCandidate>> ARMOR =
            new EnumMap<>(EquipmentSlot.class);
    private static final List<GearCandidate> WEAPONS = new ArrayList<>();
    /**
     * Read and set only inside the synchronized initialize; stays false until both lists are
     * filled.
     */
    private static boolean initialized;

    private DXDGearRegistry() {}

    public static ItemStack chooseArmor(EquipmentSlot slot, double steps, RandomSource random) {
        initialize();
        // Slots without a list, such as the hands, fall back to an empty list and yield
        // ItemStack.EMPTY.
        return choose(ARMOR.getOrDefault(slot, List.of()), steps, random);
    }

    public static ItemStack chooseWeapon(double steps, RandomSource random) {
        initialize();
        return choose(WEAPONS, steps, random);
    }

    public static boolean isExcluded(ItemStack stack) {
        return !stack.isEmpty() && stack.is(EXCLUDED_ITEMS);
    }

    private static synchronized void initialize() {
        if (initialized) return;
        for (EquipmentSlot slot : List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS,
                EquipmentSlot.CHEST, EquipmentSlot.HEAD)) {
            ARMOR.put(slot, new ArrayList<>());
        }

        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            if (stack.isEmpty()) continue;
            // An item can enter several slot lists if its modifiers score positively for each of
            // those slots.
            for (EquipmentSlot slot : ARMOR.keySet()) {
                double score = armorScore(stack, slot);
                if (score > 0.0) {
                    ARMOR.get(slot).add(new GearCandidate(item, score));
                }
            }
            double weaponScore = weaponScore(stack);
            if (weaponScore > 0.0) {
                WEAPONS.add(new GearCandidate(item, weaponScore));
            }
        }
        initialized = true;
        DxdMod.LOGGER.info("DIST x DIFF discovered {} melee weapons and {} armor items",
                WEAPONS.size(), ARMOR.values().stream().mapToInt(List::size).sum());
    }

    private static double armorScore(ItemStack stack, EquipmentSlot slot) {
        // A one-element array, because the lambda cannot assign to a captured local variable.
        double[] score = new double[1];
        stack.forEachModifier(slot, (attribute, modifier) -> {
            if (attribute.equals(Attributes.ARMOR)) {
                // Flat armour counts 1 per point and multiplied armour 20 per unit, so +5 flat
                // armour and +0.25 multiplied armour both score 5.
                score[0] += contribution(modifier, 1.0, 20.0);
            } else if (attribute.equals(Attributes.ARMOR_TOUGHNESS)) {
                score[0] += contribution(modifier, 1.5, 15.0);
            } else if (attribute.equals(Attributes.KNOCKBACK_RESISTANCE)) {
                score[0] += contribution(modifier, 10.0, 10.0);
            }
        });
        // Negative totals clamp to 0, which keeps the item out of that slot's list.
        return Math.max(0.0, score[0]);
    }

    private static double weaponScore(ItemStack stack) {
        double[] damage = new double[1];
        double[] speed = new double[1];
        stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (attribute.equals(Attributes.ATTACK_DAMAGE)) {
                damage[0] += contribution(modifier, 1.0, 20.0);
            } else if (attribute.equals(Attributes.ATTACK_SPEED)) {
                speed[0] += contribution(modifier, 0.2, 2.0);
            }
        });
        // Items without positive damage are not weapons; otherwise the score is at least 0.25. For
        // example, +6 damage and -2.4 speed give 6 - 0.48 = 5.52.
        return damage[0] > 0.0 ? Math.max(0.25, damage[0] + speed[0]) : 0.0;
    }

    private static double contribution(AttributeModifier modifier,
            double additiveWeight, double multipliedWeight) {
        double amount = modifier.amount();
        return switch (modifier.operation()) {
            case ADD_VALUE -> amount * additiveWeight;
            // The switch covers all three operations, so every modifier on a scored attribute
            // contributes.
            case ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL -> amount * multipliedWeight;
        };
    }

    private static ItemStack choose(List<GearCandidate> candidates, double steps,
            RandomSource random) {
        if (candidates.isEmpty()) return ItemStack.EMPTY;
        // The cap is steps times the configured power per step times a random factor in [0.7,
        // 1.3), floored at 1; 10 steps at 0.5 per step gives a cap between 3.5 and 6.5.
        double power = Math.max(1.0, steps
                * DXDConfig.COMMON.gearPowerPerStep.get()
                * (0.7 + random.nextDouble() * 0.6));
        GearCandidate selected = null;
        double totalWeight = 0.0;
        for (GearCandidate candidate : candidates) {
            if (candidate.score() > power) continue;
            // Exclusion is checked on every pick rather than during the registry scan.
            if (isExcluded(candidate.item().getDefaultInstance())) continue;
            // Squaring the score favours stronger gear: scores 2 and 4 get weights 5 and 17.
            double weight = 1.0 + candidate.score() * candidate.score();
            totalWeight += weight;
            // Single-pass weighted reservoir sampling: each eligible candidate replaces the
            // current pick with probability weight/totalWeight, so the final pick is proportional
            // to weight; with weights 5 and 17 the second wins with chance 17/22.
            if (random.nextDouble() * totalWeight < weight) {
                selected = candidate;
            }
        }
        // Returns EMPTY when every candidate is above the cap or excluded; otherwise it builds a
        // fresh stack of the chosen item.
        return selected == null ? ItemStack.EMPTY : new ItemStack(selected.item());
    }

    private record GearCandidate(Item item, double score) {}
}
