/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class OmenOfHomogenizingExaltationItem extends Item {
	public OmenOfHomogenizingExaltationItem() {
		super(new Item.Properties());
	}
}
