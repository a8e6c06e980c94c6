// The game's data-driven registries (enchantments, damage types) and the registry access that serves every registry by key.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Serves every built-in registry, plus the enchantment and damage-type registries created here, by
 * registry key through ACCESS; a key that none of them holds gives an empty Optional.
 */
public final class DataRegistries {
    public static final MappedRegistry<Enchantment> ENCHANTMENT = new MappedRegistry<>(Registries.ENCHANTMENT);
    public static final MappedRegistry<DamageType> DAMAGE_TYPE = new MappedRegistry<>(Registries.DAMAGE_TYPE);

    private static final Map<ResourceLocation, Registry<?>> ALL = new LinkedHashMap<>();

    static {
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            ALL.put(registry.key().location(), registry);
        }
        ALL.put(Registries.ENCHANTMENT.location(), ENCHANTMENT);
        ALL.put(Registries.DAMAGE_TYPE.location(), DAMAGE_TYPE);
    }

    public static final RegistryAccess ACCESS = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> registryKey) {
            return Optional.ofNullable((Registry<E>) ALL.get(registryKey.location()));
        }
    };

    private DataRegistries() {
    }
}
