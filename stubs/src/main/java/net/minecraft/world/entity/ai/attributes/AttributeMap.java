// Stand-in for the host class net.minecraft.world.entity.ai.attributes.AttributeMap: the attribute instances an entity has (its type's default set).
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

public class AttributeMap {
    // keyed by the attribute object: a DeferredHolder and a Holder.Reference of the same entry are different objects
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    // stand-in hook: builds the map from a type's default values; onDirty hears of every change.
    public AttributeMap(Map<Holder<Attribute>, Double> defaults, Consumer<AttributeInstance> onDirty) {
        defaults.forEach((attribute, value) -> {
            AttributeInstance instance = new AttributeInstance(attribute, onDirty);
            instance.setBaseValue(value);
            instances.put(attribute.value(), instance);
        });
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute.value());
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }

    // stand-in hook: every instance, for saving.
    public Collection<AttributeInstance> instancesStandin() {
        return instances.values();
    }
}
