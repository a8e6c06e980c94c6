/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class EssenceOfLuckItem extends Item {
	public EssenceOfLuckItem() {
		super(new Item.Properties());
	}
}
