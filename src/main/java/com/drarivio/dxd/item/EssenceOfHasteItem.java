/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class EssenceOfHasteItem extends Item {
	public EssenceOfHasteItem() {
		super(new Item.Properties());
	}
}
