/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class OmenOfDextralErasureItem extends Item {
	public OmenOfDextralErasureItem() {
		super(new Item.Properties());
	}
}
