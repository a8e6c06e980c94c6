/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class ExaltedOrbItem extends Item {
	public ExaltedOrbItem() {
		super(new Item.Properties());
	}
}
