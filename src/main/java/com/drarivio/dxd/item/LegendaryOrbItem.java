/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class LegendaryOrbItem extends Item {
	public LegendaryOrbItem() {
		super(new Item.Properties());
	}
}
