/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class PerfectChaosOrbItem extends Item {
	public PerfectChaosOrbItem() {
		super(new Item.Properties());
	}
}
