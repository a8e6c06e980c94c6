/*
 * A plain item with default properties and no behaviour of its own.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class CosmicOrbItem extends Item {
	public CosmicOrbItem() {
		super(new Item.Properties());
	}
}
