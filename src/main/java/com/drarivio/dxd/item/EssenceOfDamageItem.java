/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class EssenceOfDamageItem extends Item {
	public EssenceOfDamageItem() {
		super(new Item.Properties());
	}
}
