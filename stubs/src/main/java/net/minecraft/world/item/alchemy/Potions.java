// Stand-in for the host class net.minecraft.world.item.alchemy.Potions: the vanilla potions the mod drops.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

public class Potions {
    public static final Holder<Potion> STRONG_HEALING = Holder.direct(new Potion("healing"));
    public static final Holder<Potion> LONG_SWIFTNESS = Holder.direct(new Potion("swiftness"));
}
