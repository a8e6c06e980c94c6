/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class EssenceOfSpeedItem extends Item {
	public EssenceOfSpeedItem() {
		super(new Item.Properties());
	}
}
