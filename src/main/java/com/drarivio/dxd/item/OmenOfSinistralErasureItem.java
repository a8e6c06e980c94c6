/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class OmenOfSinistralErasureItem extends Item {
	public OmenOfSinistralErasureItem() {
		super(new Item.Properties());
	}
}
