/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class HinekorasLockItem extends Item {
	public HinekorasLockItem() {
		super(new Item.Properties());
	}
}
