/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class OmenOfWhittlingItem extends Item {
	public OmenOfWhittlingItem() {
		super(new Item.Properties());
	}
}
