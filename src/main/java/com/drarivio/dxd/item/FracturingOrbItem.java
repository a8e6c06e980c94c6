/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class FracturingOrbItem extends Item {
	public FracturingOrbItem() {
		super(new Item.Properties());
	}
}
