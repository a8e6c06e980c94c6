// Stand-in for the host class net.minecraft.world.entity.EntityType: the vanilla entity types the mod and the game use (factory, size, default attributes), registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

/**
 * Holds each vanilla entity type's factory, size, fire immunity and default attribute map, and
 * registers each type under the default namespace as the class loads. The default maps are built
 * in layers. living sets each living attribute to its default, mob adds a follow range of 16, and
 * monster adds an attack damage of 2. The given pairs go in last, so they win.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud", AreaEffectCloud::new, 6.0F, 0.5F, true, Map.of());
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5F, 0.5F, false, Map.of());
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, 0.6F, 1.7F, false,
            monster(Attributes.MOVEMENT_SPEED, 0.25));
    public static final EntityType<ElderGuardian> ELDER_GUARDIAN = register("elder_guardian", ElderGuardian::new, 1.9975F, 1.9975F, false,
            monster(Attributes.ATTACK_DAMAGE, 8.0, Attributes.MOVEMENT_SPEED, 0.3, Attributes.MAX_HEALTH, 80.0));
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, false, Map.of());
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, 0.0F, 0.0F, false, Map.of());
    public static final EntityType<Piglin> PIGLIN = register("piglin", Piglin::new, 0.6F, 1.95F, false,
            monster(Attributes.MAX_HEALTH, 16.0, Attributes.MOVEMENT_SPEED, 0.35, Attributes.ATTACK_DAMAGE, 5.0));
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Skeleton::new, 0.6F, 1.99F, false,
            monster(Attributes.MOVEMENT_SPEED, 0.25));
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, 0.9F, 2.9F, true,
            monster(Attributes.MAX_HEALTH, 500.0, Attributes.MOVEMENT_SPEED, 0.3, Attributes.KNOCKBACK_RESISTANCE, 1.0,
                    Attributes.ATTACK_KNOCKBACK, 1.5, Attributes.ATTACK_DAMAGE, 30.0, Attributes.FOLLOW_RANGE, 24.0));
    /**
     * The game also gives the wither a flying speed; this stub does not.
     */
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, 0.9F, 3.5F, true,
            monster(Attributes.MAX_HEALTH, 300.0, Attributes.MOVEMENT_SPEED, 0.6, Attributes.FOLLOW_RANGE, 40.0, Attributes.ARMOR, 4.0));
    public static final EntityType<Wolf> WOLF = register("wolf", Wolf::new, 0.6F, 0.85F, false,
            mob(Attributes.MOVEMENT_SPEED, 0.3, Attributes.MAX_HEALTH, 8.0, Attributes.ATTACK_DAMAGE, 4.0));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F, false,
            monster(Attributes.FOLLOW_RANGE, 35.0, Attributes.MOVEMENT_SPEED, 0.23, Attributes.ATTACK_DAMAGE, 3.0, Attributes.ARMOR, 2.0));
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, false,
            living(Attributes.ATTACK_DAMAGE, 1.0, Attributes.MOVEMENT_SPEED, 0.1, Attributes.ATTACK_SPEED, 4.0, Attributes.LUCK, 0.0,
                    Attributes.BLOCK_INTERACTION_RANGE, 4.5, Attributes.ENTITY_INTERACTION_RANGE, 3.0, Attributes.BLOCK_BREAK_SPEED, 1.0,
                    Attributes.SUBMERGED_MINING_SPEED, 0.2, Attributes.SNEAKING_SPEED, 0.3, Attributes.MINING_EFFICIENCY, 0.0,
                    Attributes.SWEEPING_DAMAGE_RATIO, 0.0));

    @Nullable
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final boolean fireImmune;
    private final Map<Holder<Attribute>, Double> defaultAttributes;
    private String descriptionId;

    // stand-in hook: the real game builds types with EntityType.Builder
    public EntityType(@Nullable EntityFactory<T> factory, float width, float height, boolean fireImmune, Map<Holder<Attribute>, Double> defaultAttributes) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
        this.defaultAttributes = defaultAttributes;
    }

    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
            descriptionId = "entity." + id.getNamespace() + "." + id.getPath();
        }
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    // stand-in hook: the default attribute set of living entities of this type (DefaultAttributes in the real game)
    public Map<Holder<Attribute>, Double> defaultAttributesStandin() {
        return defaultAttributes;
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    private static <T extends Entity> EntityType<T> register(String name, @Nullable EntityFactory<T> factory, float width, float height,
            boolean fireImmune, Map<Holder<Attribute>, Double> attributes) {
        EntityType<T> type = new EntityType<>(factory, width, height, fireImmune, attributes);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }

    // every living entity's attributes at their defaults, then the given (attribute, value) pairs
    private static Map<Holder<Attribute>, Double> living(Object... overrides) {
        Map<Holder<Attribute>, Double> map = new LinkedHashMap<>();
        // The game's living defaults also include attributes such as gravity and fall damage
        // multiplier, which this stub neither declares nor sets.
        for (Holder<Attribute> attribute : java.util.List.of(Attributes.MAX_HEALTH, Attributes.KNOCKBACK_RESISTANCE, Attributes.MOVEMENT_SPEED,
                Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.MAX_ABSORPTION, Attributes.STEP_HEIGHT, Attributes.SCALE,
                Attributes.SAFE_FALL_DISTANCE, Attributes.JUMP_STRENGTH, Attributes.OXYGEN_BONUS, Attributes.EXPLOSION_KNOCKBACK_RESISTANCE,
                Attributes.WATER_MOVEMENT_EFFICIENCY, Attributes.MOVEMENT_EFFICIENCY, Attributes.ATTACK_KNOCKBACK)) {
            map.put(attribute, attribute.value().getDefaultValue());
        }
        for (int i = 0; i < overrides.length; i += 2) {
            @SuppressWarnings("unchecked")
            Holder<Attribute> attribute = (Holder<Attribute>) overrides[i];
            map.put(attribute, (Double) overrides[i + 1]);
        }
        return map;
    }

    private static Map<Holder<Attribute>, Double> mob(Object... overrides) {
        Map<Holder<Attribute>, Double> map = living(Attributes.FOLLOW_RANGE, 16.0);
        map.putAll(living(overrides));
        return map;
    }

    private static Map<Holder<Attribute>, Double> monster(Object... overrides) {
        Map<Holder<Attribute>, Double> map = mob(Attributes.ATTACK_DAMAGE, 2.0);
        map.putAll(mob(overrides));
        return map;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
