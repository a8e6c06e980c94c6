/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class PerfectExaltedOrbItem extends Item {
	public PerfectExaltedOrbItem() {
		super(new Item.Properties());
	}
}
