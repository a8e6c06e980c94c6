// Stand-in for the host class net.minecraft.core.component.DataComponentType: a typed key for one item stack component.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    DataComponentType(String name) { // stand-in hook: created by DataComponents only
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
