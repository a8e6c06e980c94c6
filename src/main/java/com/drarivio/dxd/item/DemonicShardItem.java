/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class DemonicShardItem extends Item {
	public DemonicShardItem() {
		super(new Item.Properties());
	}
}
