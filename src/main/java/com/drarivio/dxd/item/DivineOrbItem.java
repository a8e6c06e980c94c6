/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class DivineOrbItem extends Item {
	public DivineOrbItem() {
		super(new Item.Properties());
	}
}
