/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class EssenceOfTitansItem extends Item {
	public EssenceOfTitansItem() {
		super(new Item.Properties());
	}
}
