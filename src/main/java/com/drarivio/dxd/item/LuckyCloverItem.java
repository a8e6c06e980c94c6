/*
 * Food item with zero nutrition and zero saturation that can be eaten even on a full hunger bar.
 * When eating finishes, it hands the eater to LuckyCloverPlayerFinishesUsingItemProcedure.
 */
package com.drarivio.dxd.item;

import com.drarivio.dxd.procedures.LuckyCloverPlayerFinishesUsingItemProcedure;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class LuckyCloverItem extends Item {
	public LuckyCloverItem() {
		super(new Item.Properties().food((new FoodProperties.Builder()).nutrition(0).saturationModifier(0f).alwaysEdible().build()));
	}

	@Override
	public ItemStack finishUsingItem(ItemStack itemstack, Level world, LivingEntity entity) {
		// The vanilla eating logic runs first and the procedure runs after it; the returned stack
		// is the one super produced.
		ItemStack retval = super.finishUsingItem(itemstack, world, entity);
		LuckyCloverPlayerFinishesUsingItemProcedure.execute(entity);
		return retval;
	}
}
