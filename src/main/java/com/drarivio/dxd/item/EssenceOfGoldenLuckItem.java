/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class EssenceOfGoldenLuckItem extends Item {
	public EssenceOfGoldenLuckItem() {
		super(new Item.Properties());
	}
}
