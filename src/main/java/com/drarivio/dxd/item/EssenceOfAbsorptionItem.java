/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class EssenceOfAbsorptionItem extends Item {
	public EssenceOfAbsorptionItem() {
		super(new Item.Properties());
	}
}
