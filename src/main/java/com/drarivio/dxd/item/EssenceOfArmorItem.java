/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class EssenceOfArmorItem extends Item {
	public EssenceOfArmorItem() {
		super(new Item.Properties());
	}
}
