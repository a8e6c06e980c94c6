/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class ChaosOrbItem extends Item {
	public ChaosOrbItem() {
		super(new Item.Properties());
	}
}
