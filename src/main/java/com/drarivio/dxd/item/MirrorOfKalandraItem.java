/*
 * Plain Item with default properties; it overrides no behaviour.
 */
package com.drarivio.dxd.item;

import net.minecraft.world.item.Item;

public class MirrorOfKalandraItem extends Item {
	public MirrorOfKalandraItem() {
		super(new Item.Properties());
	}
}
