/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class CosmicShardItem extends Item {
	public CosmicShardItem() {
		super(new Item.Properties());
	}
}
