/*
 * A plain item with default properties and no custom behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class DemonicOrbItem extends Item {
	public DemonicOrbItem() {
		super(new Item.Properties());
	}
}
