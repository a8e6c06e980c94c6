/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class EssenceOfImmersionItem extends Item {
	public EssenceOfImmersionItem() {
		super(new Item.Properties());
	}
}
