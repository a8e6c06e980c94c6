// Stand-in for the host class net.minecraft.world.item.enchantment.Enchantments: the vanilla enchantment keys; registers a vanilla subset (with curse and exclusive-set tags) into the data-driven enchantment registry.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import standin.DataRegistries;
import standin.Tags;

/**
 * Registers each entry into the enchantment registry and fills the curse and exclusive-set tags
 * when the class loads, unlike the game, where this class holds only keys and enchantments and
 * tags come from data packs.
 */
public class Enchantments {
    private static final String SET_ARMOR = "exclusive_set/armor";
    private static final String SET_DAMAGE = "exclusive_set/damage";
    private static final String SET_BOOTS = "exclusive_set/boots";
    private static final String SET_BOW = "exclusive_set/bow";
    private static final String SET_CROSSBOW = "exclusive_set/crossbow";
    private static final String SET_MINING = "exclusive_set/mining";
    private static final String SET_RIPTIDE = "exclusive_set/riptide";

    public static final ResourceKey<Enchantment> PROTECTION = register("protection", "enchantable/armor", 4, SET_ARMOR);
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = register("fire_protection", "enchantable/armor", 4, SET_ARMOR);
    public static final ResourceKey<Enchantment> FEATHER_FALLING = register("feather_falling", "enchantable/foot_armor", 4, null);
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = register("blast_protection", "enchantable/armor", 4, SET_ARMOR);
    public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = register("projectile_protection", "enchantable/armor", 4, SET_ARMOR);
    public static final ResourceKey<Enchantment> RESPIRATION = register("respiration", "enchantable/head_armor", 3, null);
    public static final ResourceKey<Enchantment> AQUA_AFFINITY = register("aqua_affinity", "enchantable/head_armor", 1, null);
    public static final ResourceKey<Enchantment> THORNS = register("thorns", "enchantable/armor", 3, null);
    public static final ResourceKey<Enchantment> DEPTH_STRIDER = register("depth_strider", "enchantable/foot_armor", 3, SET_BOOTS);
    public static final ResourceKey<Enchantment> FROST_WALKER = register("frost_walker", "enchantable/foot_armor", 2, SET_BOOTS);
    public static final ResourceKey<Enchantment> BINDING_CURSE = register("binding_curse", "enchantable/equippable", 1, null);
    public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness", "enchantable/sharp_weapon", 5, SET_DAMAGE);
    public static final ResourceKey<Enchantment> SMITE = register("smite", "enchantable/weapon", 5, SET_DAMAGE);
    public static final ResourceKey<Enchantment> BANE_OF_ARTHROPODS = register("bane_of_arthropods", "enchantable/weapon", 5, SET_DAMAGE);
    public static final ResourceKey<Enchantment> KNOCKBACK = register("knockback", "enchantable/sword", 2, null);
    public static final ResourceKey<Enchantment> FIRE_ASPECT = register("fire_aspect", "enchantable/fire_aspect", 2, null);
    public static final ResourceKey<Enchantment> LOOTING = register("looting", "enchantable/sword", 3, null);
    public static final ResourceKey<Enchantment> SWEEPING_EDGE = register("sweeping_edge", "enchantable/sword", 3, null);
    public static final ResourceKey<Enchantment> EFFICIENCY = register("efficiency", "enchantable/mining", 5, null);
    public static final ResourceKey<Enchantment> SILK_TOUCH = register("silk_touch", "enchantable/mining_loot", 1, SET_MINING);
    public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", "enchantable/durability", 3, null);
    public static final ResourceKey<Enchantment> FORTUNE = register("fortune", "enchantable/mining_loot", 3, SET_MINING);
    public static final ResourceKey<Enchantment> POWER = register("power", "enchantable/bow", 5, null);
    public static final ResourceKey<Enchantment> PUNCH = register("punch", "enchantable/bow", 2, null);
    public static final ResourceKey<Enchantment> FLAME = register("flame", "enchantable/bow", 1, null);
    public static final ResourceKey<Enchantment> INFINITY = register("infinity", "enchantable/bow", 1, SET_BOW);
    public static final ResourceKey<Enchantment> LUCK_OF_THE_SEA = register("luck_of_the_sea", "enchantable/fishing", 3, null);
    public static final ResourceKey<Enchantment> LURE = register("lure", "enchantable/fishing", 3, null);
    public static final ResourceKey<Enchantment> LOYALTY = register("loyalty", "enchantable/trident", 3, SET_RIPTIDE);
    public static final ResourceKey<Enchantment> IMPALING = register("impaling", "enchantable/trident", 5, SET_DAMAGE);
    public static final ResourceKey<Enchantment> RIPTIDE = register("riptide", "enchantable/trident", 3, SET_RIPTIDE);
    public static final ResourceKey<Enchantment> CHANNELING = register("channeling", "enchantable/trident", 1, SET_RIPTIDE);
    public static final ResourceKey<Enchantment> MULTISHOT = register("multishot", "enchantable/crossbow", 1, SET_CROSSBOW);
    public static final ResourceKey<Enchantment> QUICK_CHARGE = register("quick_charge", "enchantable/crossbow", 3, null);
    public static final ResourceKey<Enchantment> PIERCING = register("piercing", "enchantable/crossbow", 4, SET_CROSSBOW);
    public static final ResourceKey<Enchantment> DENSITY = register("density", "enchantable/mace", 5, SET_DAMAGE);
    public static final ResourceKey<Enchantment> BREACH = register("breach", "enchantable/mace", 4, SET_DAMAGE);
    public static final ResourceKey<Enchantment> WIND_BURST = register("wind_burst", "enchantable/mace", 3, null);
    public static final ResourceKey<Enchantment> MENDING = register("mending", "enchantable/durability", 1, SET_BOW);
    public static final ResourceKey<Enchantment> VANISHING_CURSE = register("vanishing_curse", "enchantable/vanishing", 1, null);

    static {
        addTag("curse", "binding_curse", "vanishing_curse");
        addTag(SET_ARMOR, "protection", "fire_protection", "blast_protection", "projectile_protection");
        addTag(SET_DAMAGE, "sharpness", "smite", "bane_of_arthropods", "impaling", "density", "breach");
        addTag(SET_BOOTS, "depth_strider", "frost_walker");
        addTag(SET_BOW, "infinity", "mending");
        addTag(SET_CROSSBOW, "multishot", "piercing");
        addTag(SET_MINING, "silk_touch", "fortune");
        addTag(SET_RIPTIDE, "riptide", "loyalty", "channeling");
    }

    private static ResourceKey<Enchantment> register(String name, String supportedItems, int maxLevel, String exclusiveSet) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
        TagKey<Enchantment> exclusive = exclusiveSet == null ? null
                : TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(exclusiveSet));
        Enchantment enchantment = new Enchantment(Component.translatable("enchantment.minecraft." + name),
                TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(supportedItems)), maxLevel, exclusive);
        ((MappedRegistry<Enchantment>) DataRegistries.ENCHANTMENT).register(key, enchantment);
        return key;
    }

    private static void addTag(String tag, String... names) {
        ResourceLocation[] ids = new ResourceLocation[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = ResourceLocation.withDefaultNamespace(names[i]);
        }
        Tags.add(TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(tag)), ids);
    }
}
