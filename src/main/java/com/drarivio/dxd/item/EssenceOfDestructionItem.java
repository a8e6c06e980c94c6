/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class EssenceOfDestructionItem extends Item {
	public EssenceOfDestructionItem() {
		super(new Item.Properties());
	}
}
