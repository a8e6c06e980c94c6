/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class VaalOrbItem extends Item {
	public VaalOrbItem() {
		super(new Item.Properties());
	}
}
