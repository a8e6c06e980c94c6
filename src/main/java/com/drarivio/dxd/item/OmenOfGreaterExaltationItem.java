/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class OmenOfGreaterExaltationItem extends Item {
	public OmenOfGreaterExaltationItem() {
		super(new Item.Properties());
	}
}
