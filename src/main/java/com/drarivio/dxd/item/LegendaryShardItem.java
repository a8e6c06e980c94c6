/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class LegendaryShardItem extends Item {
	public LegendaryShardItem() {
		super(new Item.Properties());
	}
}
