/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class EssenceOfVigorItem extends Item {
	public EssenceOfVigorItem() {
		super(new Item.Properties());
	}
}
