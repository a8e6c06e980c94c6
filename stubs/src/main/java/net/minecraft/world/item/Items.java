// Stand-in for the host class net.minecraft.world.item.Items: a small vanilla item subset with durability, default modifiers and item tags, registered into the item registry.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import standin.Tags;

public class Items {
    private static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    private static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item WOODEN_SWORD = register("wooden_sword", tool(59, 3.0, -2.4));
    public static final Item IRON_SWORD = register("iron_sword", tool(250, 5.0, -2.4));
    public static final Item DIAMOND_SWORD = register("diamond_sword", tool(1561, 6.0, -2.4));
    public static final Item NETHERITE_SWORD = register("netherite_sword", tool(2031, 7.0, -2.4));
    public static final Item IRON_AXE = register("iron_axe", tool(250, 8.0, -3.1));
    public static final Item DIAMOND_AXE = register("diamond_axe", tool(1561, 8.0, -3.0));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", tool(1561, 4.0, -2.8));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", tool(1561, 4.5, -3.0));
    public static final Item DIAMOND_HOE = register("diamond_hoe", tool(1561, 0.0, 0.0));
    public static final Item TRIDENT = register("trident", using(72000, new Item.Properties().durability(250).rarity(Rarity.EPIC)
            .attributes(weapon(8.0, -2.9))));
    public static final Item MACE = register("mace", new Item(new Item.Properties().durability(500).rarity(Rarity.EPIC)
            .attributes(weapon(5.0, -3.4))));
    public static final Item BOW = register("bow", new Item(new Item.Properties().durability(384)) {
        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            return 72000;
        }

        // looses one arrow with the power of the draw time (full power after 20 ticks is a critical arrow)
        @Override
        public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
            float seconds = (getUseDuration(stack, entity) - timeLeft) / 20.0F;
            float power = Math.min(1.0F, (seconds * seconds + seconds * 2.0F) / 3.0F);
            if (power < 0.1F || !(level instanceof ServerLevel)) {
                return;
            }
            // The game's bow fires only for a player and takes the arrow from the inventory,
            // consuming it unless Infinity or creative mode spares it. It also applies the bow's
            // enchantments and plays a sound. Here it fires for any entity, needs no arrow and
            // reads no enchantments.
            Arrow arrow = new Arrow(level, entity, new ItemStack(ARROW), stack);
            arrow.setCritArrow(power == 1.0F);
            arrow.shootFromRotation(entity, entity.getXRot(), entity.getYRot(), 0.0F, power * 3.0F, 1.0F);
            level.addFreshEntity(arrow);
            stack.hurtAndBreak(1, entity, entity.getUsedItemHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
    });
    public static final Item CROSSBOW = register("crossbow", using(28, new Item.Properties().durability(465)));
    public static final Item SHIELD = register("shield", using(72000, new Item.Properties().durability(336)));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().durability(432).rarity(Rarity.EPIC)));
    public static final Item FISHING_ROD = register("fishing_rod", new Item(new Item.Properties().durability(64)));
    public static final Item LEATHER_HELMET = register("leather_helmet", armor(EquipmentSlotGroup.HEAD, "helmet", 55, 1, 0.0, 0.0));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", armor(EquipmentSlotGroup.CHEST, "chestplate", 80, 3, 0.0, 0.0));
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", armor(EquipmentSlotGroup.LEGS, "leggings", 75, 2, 0.0, 0.0));
    public static final Item LEATHER_BOOTS = register("leather_boots", armor(EquipmentSlotGroup.FEET, "boots", 65, 1, 0.0, 0.0));
    public static final Item IRON_HELMET = register("iron_helmet", armor(EquipmentSlotGroup.HEAD, "helmet", 165, 2, 0.0, 0.0));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", armor(EquipmentSlotGroup.CHEST, "chestplate", 240, 6, 0.0, 0.0));
    public static final Item IRON_LEGGINGS = register("iron_leggings", armor(EquipmentSlotGroup.LEGS, "leggings", 225, 5, 0.0, 0.0));
    public static final Item IRON_BOOTS = register("iron_boots", armor(EquipmentSlotGroup.FEET, "boots", 195, 2, 0.0, 0.0));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", armor(EquipmentSlotGroup.HEAD, "helmet", 363, 3, 2.0, 0.0));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", armor(EquipmentSlotGroup.CHEST, "chestplate", 528, 8, 2.0, 0.0));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", armor(EquipmentSlotGroup.LEGS, "leggings", 495, 6, 2.0, 0.0));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", armor(EquipmentSlotGroup.FEET, "boots", 429, 3, 2.0, 0.0));
    public static final Item NETHERITE_HELMET = register("netherite_helmet", armor(EquipmentSlotGroup.HEAD, "helmet", 407, 3, 3.0, 0.1));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", armor(EquipmentSlotGroup.CHEST, "chestplate", 592, 8, 3.0, 0.1));
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", armor(EquipmentSlotGroup.LEGS, "leggings", 555, 6, 3.0, 0.1));
    public static final Item NETHERITE_BOOTS = register("netherite_boots", armor(EquipmentSlotGroup.FEET, "boots", 481, 3, 3.0, 0.1));
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item(new Item.Properties()
            .food(new FoodProperties.Builder().nutrition(6).saturationModifier(1.2F).build())));
    /**
     * The game's golden apples also grant status effects when eaten; here they only feed.
     */
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().rarity(Rarity.RARE)
            .food(new FoodProperties.Builder().nutrition(4).saturationModifier(1.2F).alwaysEdible().build())));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item(new Item.Properties().rarity(Rarity.EPIC)
            .food(new FoodProperties.Builder().nutrition(4).saturationModifier(1.2F).alwaysEdible().build())
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
    /**
     * The game gives rotten flesh a chance of Hunger when eaten; here it has no effect.
     */
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()
            .food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.1F).build())));
    /**
     * A plain item here, so using it throws nothing, unlike the game's splash potion.
     */
    public static final Item SPLASH_POTION = register("splash_potion", new Item(new Item.Properties().stacksTo(1)
            .component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));

    static {
        List<Item> swords = List.of(WOODEN_SWORD, IRON_SWORD, DIAMOND_SWORD, NETHERITE_SWORD);
        List<Item> axes = List.of(IRON_AXE, DIAMOND_AXE);
        List<Item> heads = List.of(LEATHER_HELMET, IRON_HELMET, DIAMOND_HELMET, NETHERITE_HELMET);
        List<Item> chests = List.of(LEATHER_CHESTPLATE, IRON_CHESTPLATE, DIAMOND_CHESTPLATE, NETHERITE_CHESTPLATE);
        List<Item> legs = List.of(LEATHER_LEGGINGS, IRON_LEGGINGS, DIAMOND_LEGGINGS, NETHERITE_LEGGINGS);
        List<Item> feet = List.of(LEATHER_BOOTS, IRON_BOOTS, DIAMOND_BOOTS, NETHERITE_BOOTS);
        List<Item> mining = List.of(IRON_AXE, DIAMOND_AXE, DIAMOND_PICKAXE, DIAMOND_SHOVEL, DIAMOND_HOE);
        tag("swords", swords);
        tag("axes", axes);
        tag("pickaxes", List.of(DIAMOND_PICKAXE));
        tag("shovels", List.of(DIAMOND_SHOVEL));
        tag("hoes", List.of(DIAMOND_HOE));
        tag("head_armor", heads);
        tag("chest_armor", chests);
        tag("leg_armor", legs);
        tag("foot_armor", feet);
        tag("enchantable/head_armor", heads);
        tag("enchantable/chest_armor", chests);
        tag("enchantable/leg_armor", legs);
        tag("enchantable/foot_armor", feet);
        tag("enchantable/armor", heads, chests, legs, feet);
        tag("enchantable/equippable", heads, chests, legs, feet, List.of(ELYTRA));
        tag("enchantable/sword", swords);
        tag("enchantable/sharp_weapon", swords, axes);
        tag("enchantable/weapon", swords, axes, List.of(MACE));
        tag("enchantable/fire_aspect", swords, List.of(MACE));
        tag("enchantable/mining", mining);
        tag("enchantable/mining_loot", mining);
        tag("enchantable/fishing", List.of(FISHING_ROD));
        tag("enchantable/trident", List.of(TRIDENT));
        tag("enchantable/bow", List.of(BOW));
        tag("enchantable/crossbow", List.of(CROSSBOW));
        tag("enchantable/mace", List.of(MACE));
        List<Item> durable = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item.standinComponents().containsKey(DataComponents.MAX_DAMAGE)) {
                durable.add(item);
            }
        }
        tag("enchantable/durability", durable);
        tag("enchantable/vanishing", durable);
    }

    private static Item register(String name, Item item) {
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM).register(ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)), item);
        return item;
    }

    @SafeVarargs
    private static void tag(String name, List<Item>... groups) {
        List<ResourceLocation> ids = new ArrayList<>();
        for (List<Item> group : groups) {
            for (Item item : group) {
                ids.add(BuiltInRegistries.ITEM.getKey(item));
            }
        }
        Tags.add(TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)), ids.toArray(new ResourceLocation[0]));
    }

    private static ItemAttributeModifiers weapon(double damage, double speed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, damage, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, speed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    /**
     * Tools here carry only durability and attack modifiers. The game's tools also carry mining
     * rules (the TOOL component) and lose durability when they hit or mine.
     */
    private static Item tool(int durability, double damage, double speed) {
        return new Item(new Item.Properties().durability(durability).attributes(weapon(damage, speed)));
    }

    /**
     * These are plain items, so using one does not equip it, unlike the game's armour items.
     */
    private static Item armor(EquipmentSlotGroup slot, String type, int durability, int defense, double toughness, double knockbackResistance) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type);
        ItemAttributeModifiers.Builder modifiers = ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(id, defense, AttributeModifier.Operation.ADD_VALUE), slot)
                .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, toughness, AttributeModifier.Operation.ADD_VALUE), slot);
        if (knockbackResistance > 0.0) {
            modifiers.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, knockbackResistance, AttributeModifier.Operation.ADD_VALUE), slot);
        }
        return new Item(new Item.Properties().durability(durability).attributes(modifiers.build()));
    }

    /**
     * Items built here only report a use duration. In the game a trident is thrown on release, a
     * crossbow loads and fires, and a shield blocks while raised, none of which happens with
     * these.
     */
    private static Item using(int useDuration, Item.Properties properties) {
        return new Item(properties) {
            @Override
            public int getUseDuration(ItemStack stack, LivingEntity entity) {
                return useDuration;
            }
        };
    }
}
