/*
 * Grants a beneficial effect that raises luck and, when chest loot tables load, adds lucky and
 * golden lucky clover pools. Each chest table is sorted into a tier by path markers, and that tier
 * picks the configured drop chances. Other code lengthens the effect through the static duration
 * helper, which acts only on the server.
 */
package com.drarivio.dxd.potion;

import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.init.DxdModItems;
import com.drarivio.dxd.init.DxdModMobEffects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.LootTableLoadEvent;

@EventBusSubscriber(modid = "dxd")
public class LuckBoostMobEffect extends MobEffect {
	public LuckBoostMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -16711936);
		// ADD_MULTIPLIED_TOTAL multiplies the final luck value by 1 + 1.5, so 2.5 times at
		// amplifier 0.
		addAttributeModifier(Attributes.LUCK, ResourceLocation.fromNamespaceAndPath("dxd", "effect.luck_boost_0"), 1.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
	}

	/**
	 * Extends a running boost instead of resetting it, keeping its amplifier and display flags;
	 * with none running it starts a visible level-0 effect.
	 */
	public static void addDuration(LivingEntity entity, int addedTicks) {
		if (entity.level().isClientSide() || addedTicks <= 0)
			return;
		MobEffectInstance current = entity.getEffect(DxdModMobEffects.LUCK_BOOST);
		// Summed in long and capped, so 600 plus 1200 gives 1800, while a sum past
		// Integer.MAX_VALUE stays there instead of wrapping negative.
		int duration = (int) Math.min(Integer.MAX_VALUE, (current == null ? 0 : current.getDuration()) + (long) addedTicks);
		int amplifier = current == null ? 0 : current.getAmplifier();
		boolean ambient = current != null && current.isAmbient();
		boolean visible = current == null || current.isVisible();
		boolean showIcon = current == null || current.showIcon();
		entity.addEffect(new MobEffectInstance(DxdModMobEffects.LUCK_BOOST, duration, amplifier, ambient, visible, showIcon));
	}

	@SubscribeEvent
	public static void onLootTableLoad(LootTableLoadEvent event) {
		// Non-chest tables classify as null and are left untouched.
		ChestTier tier = classifyChest(event.getName());
		if (tier == null)
			return;

		double luckyChance = switch (tier) {
			case COMMON -> DXDConfig.COMMON.commonLuckyCloverChance.get();
			case ADVENTURE -> DXDConfig.COMMON.adventureLuckyCloverChance.get();
			case ELITE -> DXDConfig.COMMON.eliteLuckyCloverChance.get();
		};
		double goldenChance = switch (tier) {
			case COMMON -> DXDConfig.COMMON.commonGoldenCloverChance.get();
			case ADVENTURE -> DXDConfig.COMMON.adventureGoldenCloverChance.get();
			case ELITE -> DXDConfig.COMMON.eliteGoldenCloverChance.get();
		};

		addCloverPool(event.getTable(), "dxd_lucky_clover", DxdModItems.LUCKY_CLOVER.get(), luckyChance);
		addCloverPool(event.getTable(), "dxd_golden_lucky_clover", DxdModItems.GOLDEN_LUCKY_CLOVER.get(), goldenChance);
	}

	/**
	 * A repeated load event finds the named pool already present and adds no second clover roll.
	 */
	private static void addCloverPool(LootTable table, String name, ItemLike item, double chance) {
		if (chance <= 0 || table.getPool(name) != null)
			return;

		// Chances above 1 are clamped, so 1.7 becomes 1.0 and the single roll passes every time.
		table.addPool(LootPool.lootPool()
				.setRolls(ConstantValue.exactly(1))
				.when(LootItemRandomChanceCondition.randomChance((float) Math.min(1, chance)))
				.add(LootItem.lootTableItem(item))
				.name(name)
				.build());
	}

	/**
	 * Substring matching: "chests/bastion_treasure" is elite, "chests/bastion_other" adventure via
	 * "bastion_", and "chests/village/village_weaponsmith" common because no marker matches.
	 */
	private static ChestTier classifyChest(ResourceLocation table) {
		String path = table.getPath();
		if (!path.startsWith("chests/"))
			return null;

		// Elite markers are checked first so specific paths win over the broader adventure markers
		if (containsAny(path, "ancient_city", "bastion_treasure", "end_city_treasure", "woodland_mansion", "trial_chambers/reward_ominous", "trial_chambers/reward_unique"))
			return ChestTier.ELITE;
		if (containsAny(path, "abandoned_mineshaft", "bastion_", "buried_treasure", "desert_pyramid", "jungle_temple", "pillager_outpost", "ruined_portal", "shipwreck_treasure", "simple_dungeon", "stronghold", "trial_chambers", "underwater_ruin"))
			return ChestTier.ADVENTURE;
		return ChestTier.COMMON;
	}

	/**
	 * Stops at the first marker found; with no markers it returns false.
	 */
	private static boolean containsAny(String value, String... markers) {
		for (String marker : markers) {
			if (value.contains(marker))
				return true;
		}
		return false;
	}

	/**
	 * Selects which pair of configured chances a chest table uses.
	 */
	private enum ChestTier {
		COMMON,
		ADVENTURE,
		ELITE
	}
}
