/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class GreaterChaosOrbItem extends Item {
	public GreaterChaosOrbItem() {
		super(new Item.Properties());
	}
}
