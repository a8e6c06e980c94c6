// Stand-in for the host class net.minecraft.world.item.alchemy.Potion: a named potion kind (its effects are not modelled).
package net.minecraft.world.item.alchemy;

public class Potion {
    private final String name;

    public Potion(String name) {
        this.name = name;
    }

    public String name() { // stand-in hook: the base name used in the potion item's translation key
        return name;
    }
}
