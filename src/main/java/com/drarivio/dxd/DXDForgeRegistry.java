/*
 * Creates and registers every item, the luck-boost mob effect, the sound events and one creative
 * tab for the "dxd" namespace during Forge's registry phase. A single mod-bus handler receives
 * each registry event and fills the public static fields, so other code can read them only after
 * the matching registry callback has run. Items are also collected into a private list whose order
 * sets the creative tab's display order. The tab's icon and contents are lambdas that read the
 * item fields and that list when the game asks for them, not when the tab is built.
 */
package com.drarivio.dxd;

import com.drarivio.dxd.item.AnnulmentOrbItem;
import com.drarivio.dxd.item.ChaosOrbItem;
import com.drarivio.dxd.item.CosmicOrbItem;
import com.drarivio.dxd.item.CosmicShardItem;
import com.drarivio.dxd.item.DemonicOrbItem;
import com.drarivio.dxd.item.DemonicShardItem;
import com.drarivio.dxd.item.DivineOrbItem;
import com.drarivio.dxd.item.EssenceOfAbsorptionItem;
import com.drarivio.dxd.item.EssenceOfArmorItem;
import com.drarivio.dxd.item.EssenceOfDamageItem;
import com.drarivio.dxd.item.EssenceOfDestructionItem;
import com.drarivio.dxd.item.EssenceOfGoldenLuckItem;
import com.drarivio.dxd.item.EssenceOfHasteItem;
import com.drarivio.dxd.item.EssenceOfHealthItem;
import com.drarivio.dxd.item.EssenceOfImmersionItem;
import com.drarivio.dxd.item.EssenceOfLuckItem;
import com.drarivio.dxd.item.EssenceOfSpeedItem;
import com.drarivio.dxd.item.EssenceOfTitansItem;
import com.drarivio.dxd.item.EssenceOfVigorItem;
import com.drarivio.dxd.item.ExaltedOrbItem;
import com.drarivio.dxd.item.FracturingOrbItem;
import com.drarivio.dxd.item.GoldenLuckyCloverItem;
import com.drarivio.dxd.item.GreaterChaosOrbItem;
import com.drarivio.dxd.item.GreaterExaltedOrbItem;
import com.drarivio.dxd.item.HinekorasLockItem;
import com.drarivio.dxd.item.LegendaryOrbItem;
import com.drarivio.dxd.item.LegendaryShardItem;
import com.drarivio.dxd.item.LuckyCloverItem;
import com.drarivio.dxd.item.MirrorOfKalandraItem;
import com.drarivio.dxd.item.OmenOfCorruptionItem;
import com.drarivio.dxd.item.OmenOfDextralErasureItem;
import com.drarivio.dxd.item.OmenOfGreaterExaltationItem;
import com.drarivio.dxd.item.OmenOfHomogenizingExaltationItem;
import com.drarivio.dxd.item.OmenOfSinistralErasureItem;
import com.drarivio.dxd.item.OmenOfWhittlingItem;
import com.drarivio.dxd.item.PerfectChaosOrbItem;
import com.drarivio.dxd.item.PerfectExaltedOrbItem;
import com.drarivio.dxd.item.VaalOrbItem;
import com.drarivio.dxd.potion.LuckBoostMobEffect;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "dxd", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DXDForgeRegistry {
    /**
     * Each item field stays null until the ITEMS callback in register runs; reading one earlier,
     * for example from another class's static initializer, yields null.
     */
    public static Item EXALTED_ORB;
    public static Item CHAOS_ORB;
    public static Item DIVINE_ORB;
    public static Item VAAL_ORB;
    public static Item ANNULMENT_ORB;
    public static Item FRACTURING_ORB;
    public static Item MIRROR_OF_KALANDRA;
    public static Item LEGENDARY_ORB;
    public static Item DEMONIC_ORB;
    public static Item COSMIC_ORB;
    public static Item GREATER_EXALTED_ORB;
    public static Item GREATER_CHAOS_ORB;
    public static Item PERFECT_EXALTED_ORB;
    public static Item PERFECT_CHAOS_ORB;
    public static Item OMEN_OF_WHITTLING;
    public static Item OMEN_OF_DEXTRAL_ERASURE;
    public static Item OMEN_OF_SINISTRAL_ERASURE;
    public static Item OMEN_OF_HOMOGENIZING_EXALTATION;
    public static Item HINEKORAS_LOCK;
    public static Item OMEN_OF_CORRUPTION;
    public static Item OMEN_OF_GREATER_EXALTATION;
    public static Item LEGENDARY_SHARD;
    public static Item DEMONIC_SHARD;
    public static Item COSMIC_SHARD;
    public static Item LUCKY_CLOVER;
    public static Item GOLDEN_LUCKY_CLOVER;
    public static Item ESSENCE_OF_LUCK;
    public static Item ESSENCE_OF_GOLDEN_LUCK;
    public static Item ESSENCE_OF_HEALTH;
    public static Item ESSENCE_OF_VIGOR;
    public static Item ESSENCE_OF_DAMAGE;
    public static Item ESSENCE_OF_DESTRUCTION;
    public static Item ESSENCE_OF_ARMOR;
    public static Item ESSENCE_OF_TITANS;
    public static Item ESSENCE_OF_ABSORPTION;
    public static Item ESSENCE_OF_IMMERSION;
    public static Item ESSENCE_OF_SPEED;
    public static Item ESSENCE_OF_HASTE;

    /**
     * Set and registered together inside the MOB_EFFECTS callback, so it is null before that
     * registry event fires.
     */
    public static MobEffect LUCK_BOOST;

    /**
     * Sound fields are filled and registered in the SOUND_EVENTS callback; each one's location
     * equals the registry name it is registered under.
     */
    public static SoundEvent COSMIC_LOOT;
    public static SoundEvent DEMONIC_LOOT;
    public static SoundEvent LEGENDARY_LOOT;
    public static SoundEvent COSMIC_LOOT_STEREO;
    public static SoundEvent DEMONIC_LOOT_STEREO;
    public static SoundEvent LEGENDARY_LOOT_STEREO;
    public static SoundEvent EXALTED_USE;
    public static SoundEvent MIRROR_USE;
    public static SoundEvent CORRUPTED_USE;
    public static SoundEvent RUNE_USE;
    public static SoundEvent SELECT_USE;
    public static SoundEvent CHAOTIC_USE;

    /**
     * Starts as an empty immutable list rather than null, so the tab's displayItems lambda can
     * iterate it even if it runs before the item callback. It is replaced, not mutated, because
     * List.of results cannot be changed.
     */
    private static List<Item> ALL_ITEMS = List.of();
    /**
     * Assigned in the CREATIVE_MODE_TAB callback; its title, icon and contents are all defined
     * there.
     */
    public static CreativeModeTab DXD_TAB;

    /**
     * Only static state and methods; the private constructor stops instances.
     */
    private DXDForgeRegistry() {
    }

    /**
     * Forge posts one RegisterEvent per registry, so this method runs several times. Each
     * event.register call runs its lambda only when the event's key matches, so each block runs
     * once per registry. With four keys, most calls do nothing.
     */
    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // Items are constructed inside this callback instead of in field initializers, so the
        // instances are created while the item registry is accepting entries.
        event.register(ForgeRegistries.Keys.ITEMS, helper -> {
            EXALTED_ORB = new ExaltedOrbItem();
            CHAOS_ORB = new ChaosOrbItem();
            DIVINE_ORB = new DivineOrbItem();
            VAAL_ORB = new VaalOrbItem();
            ANNULMENT_ORB = new AnnulmentOrbItem();
            FRACTURING_ORB = new FracturingOrbItem();
            MIRROR_OF_KALANDRA = new MirrorOfKalandraItem();
            LEGENDARY_ORB = new LegendaryOrbItem();
            DEMONIC_ORB = new DemonicOrbItem();
            COSMIC_ORB = new CosmicOrbItem();
            GREATER_EXALTED_ORB = new GreaterExaltedOrbItem();
            GREATER_CHAOS_ORB = new GreaterChaosOrbItem();
            PERFECT_EXALTED_ORB = new PerfectExaltedOrbItem();
            PERFECT_CHAOS_ORB = new PerfectChaosOrbItem();
            OMEN_OF_WHITTLING = new OmenOfWhittlingItem();
            OMEN_OF_DEXTRAL_ERASURE = new OmenOfDextralErasureItem();
            OMEN_OF_SINISTRAL_ERASURE = new OmenOfSinistralErasureItem();
            OMEN_OF_HOMOGENIZING_EXALTATION = new OmenOfHomogenizingExaltationItem();
            HINEKORAS_LOCK = new HinekorasLockItem();
            OMEN_OF_CORRUPTION = new OmenOfCorruptionItem();
            OMEN_OF_GREATER_EXALTATION = new OmenOfGreaterExaltationItem();
            LEGENDARY_SHARD = new LegendaryShardItem();
            DEMONIC_SHARD = new DemonicShardItem();
            COSMIC_SHARD = new CosmicShardItem();
            LUCKY_CLOVER = new LuckyCloverItem();
            GOLDEN_LUCKY_CLOVER = new GoldenLuckyCloverItem();
            ESSENCE_OF_LUCK = new EssenceOfLuckItem();
            ESSENCE_OF_GOLDEN_LUCK = new EssenceOfGoldenLuckItem();
            ESSENCE_OF_HEALTH = new EssenceOfHealthItem();
            ESSENCE_OF_VIGOR = new EssenceOfVigorItem();
            ESSENCE_OF_DAMAGE = new EssenceOfDamageItem();
            ESSENCE_OF_DESTRUCTION = new EssenceOfDestructionItem();
            ESSENCE_OF_ARMOR = new EssenceOfArmorItem();
            ESSENCE_OF_TITANS = new EssenceOfTitansItem();
            ESSENCE_OF_ABSORPTION = new EssenceOfAbsorptionItem();
            ESSENCE_OF_IMMERSION = new EssenceOfImmersionItem();
            ESSENCE_OF_SPEED = new EssenceOfSpeedItem();
            ESSENCE_OF_HASTE = new EssenceOfHasteItem();

            // This list is independent of the helper.register calls below, so its order can differ
            // from registration order, and it decides the order items appear in the creative tab.
            // It holds all 38 item fields; a new item must be added here as well as registered, or
            // it will be missing from the tab. List.of throws on null elements, so it must stay
            // after the assignments above.
            ALL_ITEMS = List.of(
                    LUCKY_CLOVER,
                    GOLDEN_LUCKY_CLOVER,
                    EXALTED_ORB,
                    CHAOS_ORB,
                    VAAL_ORB,
                    ANNULMENT_ORB,
                    DIVINE_ORB,
                    LEGENDARY_SHARD,
                    LEGENDARY_ORB,
                    DEMONIC_SHARD,
                    DEMONIC_ORB,
                    COSMIC_SHARD,
                    COSMIC_ORB,
                    FRACTURING_ORB,
                    MIRROR_OF_KALANDRA,
                    ESSENCE_OF_LUCK,
                    ESSENCE_OF_GOLDEN_LUCK,
                    ESSENCE_OF_HEALTH,
                    ESSENCE_OF_VIGOR,
                    ESSENCE_OF_DAMAGE,
                    ESSENCE_OF_DESTRUCTION,
                    ESSENCE_OF_ARMOR,
                    ESSENCE_OF_TITANS,
                    ESSENCE_OF_ABSORPTION,
                    ESSENCE_OF_IMMERSION,
                    ESSENCE_OF_SPEED,
                    ESSENCE_OF_HASTE,
                    GREATER_EXALTED_ORB,
                    GREATER_CHAOS_ORB,
                    PERFECT_EXALTED_ORB,
                    PERFECT_CHAOS_ORB,
                    OMEN_OF_WHITTLING,
                    OMEN_OF_DEXTRAL_ERASURE,
                    OMEN_OF_SINISTRAL_ERASURE,
                    OMEN_OF_HOMOGENIZING_EXALTATION,
                    HINEKORAS_LOCK,
                    OMEN_OF_CORRUPTION,
                    OMEN_OF_GREATER_EXALTATION
            );

            // Each name becomes the path of a "dxd" ResourceLocation built by id. It must be a
            // lowercase path that is valid for ResourceLocation, and no two items may share one.
            helper.register(id("exalted_orb"), EXALTED_ORB);
            helper.register(id("chaos_orb"), CHAOS_ORB);
            helper.register(id("divine_orb"), DIVINE_ORB);
            helper.register(id("vaal_orb"), VAAL_ORB);
            helper.register(id("annulment_orb"), ANNULMENT_ORB);
            helper.register(id("fracturing_orb"), FRACTURING_ORB);
            helper.register(id("mirror_of_kalandra"), MIRROR_OF_KALANDRA);
            helper.register(id("legendary_orb"), LEGENDARY_ORB);
            helper.register(id("demonic_orb"), DEMONIC_ORB);
            helper.register(id("cosmic_orb"), COSMIC_ORB);
            helper.register(id("legendary_shard"), LEGENDARY_SHARD);
            helper.register(id("demonic_shard"), DEMONIC_SHARD);
            helper.register(id("cosmic_shard"), COSMIC_SHARD);
            helper.register(id("lucky_clover"), LUCKY_CLOVER);
            helper.register(id("golden_lucky_clover"), GOLDEN_LUCKY_CLOVER);
            helper.register(id("essence_of_luck"), ESSENCE_OF_LUCK);
            helper.register(id("essence_of_golden_luck"), ESSENCE_OF_GOLDEN_LUCK);
            helper.register(id("essence_of_health"), ESSENCE_OF_HEALTH);
            helper.register(id("essence_of_vigor"), ESSENCE_OF_VIGOR);
            helper.register(id("essence_of_damage"), ESSENCE_OF_DAMAGE);
            helper.register(id("essence_of_destruction"), ESSENCE_OF_DESTRUCTION);
            helper.register(id("essence_of_armor"), ESSENCE_OF_ARMOR);
            helper.register(id("essence_of_titans"), ESSENCE_OF_TITANS);
            helper.register(id("essence_of_absorption"), ESSENCE_OF_ABSORPTION);
            helper.register(id("essence_of_immersion"), ESSENCE_OF_IMMERSION);
            helper.register(id("essence_of_speed"), ESSENCE_OF_SPEED);
            helper.register(id("essence_of_haste"), ESSENCE_OF_HASTE);
            helper.register(id("greater_exalted_orb"), GREATER_EXALTED_ORB);
            helper.register(id("greater_chaos_orb"), GREATER_CHAOS_ORB);
            helper.register(id("perfect_exalted_orb"), PERFECT_EXALTED_ORB);
            helper.register(id("perfect_chaos_orb"), PERFECT_CHAOS_ORB);
            helper.register(id("omen_of_whittling"), OMEN_OF_WHITTLING);
            helper.register(id("omen_of_dextral_erasure"), OMEN_OF_DEXTRAL_ERASURE);
            helper.register(id("omen_of_sinistral_erasure"), OMEN_OF_SINISTRAL_ERASURE);
            helper.register(id("omen_of_homogenizing_exaltation"), OMEN_OF_HOMOGENIZING_EXALTATION);
            helper.register(id("hinekoras_lock"), HINEKORAS_LOCK);
            helper.register(id("omen_of_corruption"), OMEN_OF_CORRUPTION);
            helper.register(id("omen_of_greater_exaltation"), OMEN_OF_GREATER_EXALTATION);
        });

        // The effect is constructed inside this callback for the same reason as the items, then
        // registered as "luck_boost".
        event.register(ForgeRegistries.Keys.MOB_EFFECTS, helper -> {
            LUCK_BOOST = new LuckBoostMobEffect();
            helper.register(id("luck_boost"), LUCK_BOOST);
        });

        // All twelve SoundEvents are created before any is registered. Each sound(...) name
        // matches the id(...) used for it below, so the event's own location and its registry key
        // are the same ResourceLocation.
        event.register(ForgeRegistries.Keys.SOUND_EVENTS, helper -> {
            COSMIC_LOOT = sound("cosmic_loot");
            DEMONIC_LOOT = sound("demonic_loot");
            LEGENDARY_LOOT = sound("legendary_loot");
            COSMIC_LOOT_STEREO = sound("cosmic_loot_stereo");
            DEMONIC_LOOT_STEREO = sound("demonic_loot_stereo");
            LEGENDARY_LOOT_STEREO = sound("legendary_loot_stereo");
            EXALTED_USE = sound("exalted_use");
            MIRROR_USE = sound("mirror_use");
            CORRUPTED_USE = sound("corrupted_use");
            RUNE_USE = sound("rune_use");
            SELECT_USE = sound("select_use");
            CHAOTIC_USE = sound("chaotic_use");
            // If a name here diverged from the one passed to sound(...), the event would carry one
            // location but be registered under another.
            helper.register(id("cosmic_loot"), COSMIC_LOOT);
            helper.register(id("demonic_loot"), DEMONIC_LOOT);
            helper.register(id("legendary_loot"), LEGENDARY_LOOT);
            helper.register(id("cosmic_loot_stereo"), COSMIC_LOOT_STEREO);
            helper.register(id("demonic_loot_stereo"), DEMONIC_LOOT_STEREO);
            helper.register(id("legendary_loot_stereo"), LEGENDARY_LOOT_STEREO);
            helper.register(id("exalted_use"), EXALTED_USE);
            helper.register(id("mirror_use"), MIRROR_USE);
            helper.register(id("corrupted_use"), CORRUPTED_USE);
            helper.register(id("rune_use"), RUNE_USE);
            helper.register(id("select_use"), SELECT_USE);
            helper.register(id("chaotic_use"), CHAOTIC_USE);
        });

        // Uses the vanilla Registries.CREATIVE_MODE_TAB key rather than a ForgeRegistries key;
        // event.register accepts any registry key.
        event.register(Registries.CREATIVE_MODE_TAB, helper -> {
            // The tab is titled from the translation key "item_group.dxd.dx_d_tab". icon takes a
            // supplier, so DEMONIC_ORB is read when the icon is first needed, not now.
            // displayItems reads ALL_ITEMS each time the contents are built and passes every item
            // to output in list order.
            DXD_TAB = CreativeModeTab.builder()
                    .title(Component.translatable("item_group.dxd.dx_d_tab"))
                    .icon(() -> new ItemStack(DEMONIC_ORB))
                    .displayItems((parameters, output) -> ALL_ITEMS.forEach(output::accept))
                    .build();
            // Registers the tab as "dxd:dx_d_tab"; this id is unrelated to the translation key
            // used for its title.
            helper.register(id("dx_d_tab"), DXD_TAB);
        });
    }

    /**
     * Every id in this class goes through here, so all registry names share the "dxd" namespace.
     * For example, id("chaos_orb") gives dxd:chaos_orb.
     */
    private static ResourceLocation id(String name) {
        return new ResourceLocation("dxd", name);
    }

    /**
     * Builds the sound's location with id, so sound("rune_use") yields an event at dxd:rune_use. A
     * variable-range event has no fixed hearing distance, so its range depends on the volume it is
     * played at.
     */
    private static SoundEvent sound(String name) {
        return SoundEvent.createVariableRangeEvent(id(name));
    }
}
