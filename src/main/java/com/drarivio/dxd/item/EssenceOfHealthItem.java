/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class EssenceOfHealthItem extends Item {
	public EssenceOfHealthItem() {
		super(new Item.Properties());
	}
}
