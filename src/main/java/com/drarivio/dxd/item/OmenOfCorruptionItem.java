/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class OmenOfCorruptionItem extends Item {
	public OmenOfCorruptionItem() {
		super(new Item.Properties());
	}
}
