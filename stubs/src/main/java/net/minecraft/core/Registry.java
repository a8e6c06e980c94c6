// Stand-in for the host class net.minecraft.core.Registry: an id-keyed, ordered set of game objects.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import javax.annotation.Nullable;

public interface Registry<T> extends Iterable<T> {
    @SuppressWarnings("unchecked")
    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        MappedRegistry<Object> target = (MappedRegistry<Object>) registry;
        target.register(ResourceKey.create(target.key(), id), value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return ((MappedRegistry<T>) registry).register(ResourceKey.create(registry.key(), id), value);
    }

    ResourceKey<? extends Registry<T>> key();

    @Nullable
    T get(@Nullable ResourceLocation id);

    @Nullable
    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    Stream<Holder.Reference<T>> holders();

    HolderLookup.RegistryLookup<T> asLookup();
}
