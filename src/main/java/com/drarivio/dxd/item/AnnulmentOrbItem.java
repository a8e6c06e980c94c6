/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class AnnulmentOrbItem extends Item {
	public AnnulmentOrbItem() {
		super(new Item.Properties());
	}
}
