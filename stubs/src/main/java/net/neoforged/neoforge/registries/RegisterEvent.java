// Stand-in for the host class net.neoforged.neoforge.registries.RegisterEvent: mod-bus event posted once per registry; entries registered here go into that registry (an entry already there from an earlier load in this JVM is kept).
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    // stand-in hook: posted by standin.ModLoading for each built-in registry.
    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation name, Supplier<T> valueSupplier) {
        if (!this.registryKey.equals(registryKey)) {
            return;
        }
        MappedRegistry<T> target = (MappedRegistry<T>) registry;
        if (!target.containsKey(name)) {
            target.register(ResourceKey.create(registryKey, name), valueSupplier.get());
        }
    }
}
