/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class GreaterExaltedOrbItem extends Item {
	public GreaterExaltedOrbItem() {
		super(new Item.Properties());
	}
}
