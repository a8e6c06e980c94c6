// Stand-in for the host class net.minecraft.world.damagesource.DamageTypes: the vanilla damage type keys, registered in standin.DataRegistries.DAMAGE_TYPE with their damage-type tags.
package net.minecraft.world.damagesource;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import standin.DataRegistries;
import standin.Tags;

/**
 * Only these fifteen types exist, and they are registered when the class loads; the real game
 * registers many more from its data.
 */
public class DamageTypes {
    public static final ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire", 0.1F);
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt", 0.1F);
    public static final ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire", 0.0F);
    public static final ResourceKey<DamageType> LAVA = register("lava", "lava", 0.1F);
    public static final ResourceKey<DamageType> IN_WALL = register("in_wall", "inWall", 0.0F);
    public static final ResourceKey<DamageType> FALL = register("fall", "fall", 0.0F);
    public static final ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0F);
    public static final ResourceKey<DamageType> MAGIC = register("magic", "magic", 0.0F);
    public static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob", 0.1F);
    public static final ResourceKey<DamageType> MOB_PROJECTILE = register("mob_projectile", "mob", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1F);
    public static final ResourceKey<DamageType> ARROW = register("arrow", "arrow", 0.1F);
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic", 0.0F);
    public static final ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player", 0.1F);

    static {
        // Tags hold only types from this class; the real is_fire tag also holds hot_floor,
        // campfire and fireball types.
        Tags.add(DamageTypeTags.IS_FIRE, IN_FIRE.location(), ON_FIRE.location(), LAVA.location());
        Tags.add(DamageTypeTags.IS_EXPLOSION, EXPLOSION.location(), PLAYER_EXPLOSION.location());
        Tags.add(DamageTypeTags.IS_PROJECTILE, ARROW.location(), MOB_PROJECTILE.location());
        Tags.add(DamageTypeTags.BYPASSES_ARMOR, ON_FIRE.location(), IN_WALL.location(), FALL.location(), GENERIC.location(),
                MAGIC.location(), INDIRECT_MAGIC.location());
    }

    private static ResourceKey<DamageType> register(String name, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        ((MappedRegistry<DamageType>) DataRegistries.DAMAGE_TYPE).register(key, new DamageType(msgId, exhaustion));
        return key;
    }
}
