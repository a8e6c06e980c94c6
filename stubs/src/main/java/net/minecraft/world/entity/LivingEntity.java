// Stand-in for the host class net.minecraft.world.entity.LivingEntity: health, attributes, effects, equipment modifiers, item use and the whole damage/death/drops pipeline with its NeoForge events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    // keyed by the effect object (see AttributeMap)
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    // the equipment modifiers currently applied, per slot
    private final Map<EquipmentSlot, List<AppliedModifier>> equipmentModifiers = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public int deathTime;
    protected float lastHurt;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usingHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(type.defaultAttributesStandin(), this::onAttributeUpdated);
        this.health = getMaxHealth();
        refreshDimensions();
    }

    // ---- attributes ----

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getScale() {
        AttributeInstance scale = getAttribute(Attributes.SCALE);
        return scale == null ? 1.0F : (float) scale.getValue();
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    // as the real game: a lower max health or max absorption cuts the current value, a new scale resizes
    private void onAttributeUpdated(AttributeInstance instance) {
        if (attributes == null) {
            return;
        }
        Attribute attribute = instance.getAttribute().value();
        if (attribute == Attributes.MAX_HEALTH.value() && getHealth() > getMaxHealth()) {
            setHealth(getMaxHealth());
        } else if (attribute == Attributes.MAX_ABSORPTION.value() && getAbsorptionAmount() > getMaxAbsorption()) {
            setAbsorptionAmount(getMaxAbsorption());
        } else if (attribute == Attributes.SCALE.value()) {
            refreshDimensions();
        }
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // No LivingHealEvent is posted; in NeoForge that event may change or cancel the amount
        // first.
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, Math.min(amount, getMaxAbsorption()));
    }

    public float getMaxAbsorption() {
        return (float) getAttributeValue(Attributes.MAX_ABSORPTION);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    // ---- effects ----

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean addEffect(MobEffectInstance instance) {
        // No MobEffectEvent.Applicable or Added is posted and canBeAffected is not asked, unlike
        // NeoForge's addEffect.
        MobEffectInstance existing = activeEffects.get(instance.getEffect().value());
        if (existing == null) {
            activeEffects.put(instance.getEffect().value(), instance);
            startEffect(instance);
            return true;
        }
        if (existing.update(instance)) {
            existing.getEffect().value().removeAttributeModifiers(attributes);
            startEffect(existing);
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // MobEffectEvent.Remove is not posted, so no listener can stop a removal as in NeoForge.
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed == null) {
            return false;
        }
        removed.getEffect().value().removeAttributeModifiers(attributes);
        return true;
    }

    private void startEffect(MobEffectInstance instance) {
        instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
        instance.getEffect().value().onEffectStarted(this, instance.getAmplifier());
    }

    // effects apply their tick action, count down and are removed (with their modifiers) at 0
    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            // An expiring effect posts no MobEffectEvent.Expired, unlike NeoForge.
            if (!instance.tick(this, () -> { })) {
                removeEffect(instance.getEffect());
            }
        }
    }

    // ---- equipment ----

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    // applies the modifiers of what is in each slot now (ItemStack.forEachModifier) and takes off those no longer there;
    // new ones go on before old ones come off, so an unchanged item never lowers max health for a moment
    protected void detectEquipmentUpdates() {
        // No LivingEquipmentChangeEvent is posted; the real game compares stacks per slot and
        // posts that event for each change.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            List<AppliedModifier> current = new ArrayList<>();
            getItemBySlot(slot).forEachModifier(slot, (attribute, modifier) -> current.add(new AppliedModifier(attribute, modifier)));
            List<AppliedModifier> previous = equipmentModifiers.getOrDefault(slot, List.of());
            if (current.equals(previous)) {
                continue;
            }
            for (AppliedModifier applied : current) {
                AttributeInstance instance = attributes.getInstance(applied.attribute());
                if (instance != null) {
                    instance.addOrUpdateTransientModifier(applied.modifier());
                }
            }
            for (AppliedModifier old : previous) {
                AttributeInstance instance = attributes.getInstance(old.attribute());
                boolean kept = current.stream().anyMatch(now -> now.attribute().value() == old.attribute().value() && now.modifier().id().equals(old.modifier().id()));
                if (instance != null && !kept) {
                    instance.removeModifier(old.modifier().id());
                }
            }
            equipmentModifiers.put(slot, current);
        }
    }

    private record AppliedModifier(Holder<Attribute> attribute, AttributeModifier modifier) {
    }

    // ---- using items (eating, drawing a bow) ----

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) {
            return;
        }
        LivingEntityUseItemEvent.Start event = new LivingEntityUseItemEvent.Start(this, stack, stack.getUseDuration(this));
        if (NeoForge.EVENT_BUS.post(event).isCanceled() || event.getDuration() < 0) {
            return;
        }
        useItem = stack;
        useItemRemaining = event.getDuration();
        usingHand = hand;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public InteractionHand getUsedItemHand() {
        return usingHand;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public void releaseUsingItem() {
        // LivingEntityUseItemEvent.Stop is not posted, so a release cannot be cancelled as in
        // NeoForge.
        if (isUsingItem()) {
            useItem.releaseUsing(level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    // each tick: LivingEntityUseItemEvent.Tick may change the remaining ticks; at 0 the item finishes (food is eaten)
    private void updateUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        // Any other stack object in the hand stops the use; NeoForge first lets canContinueUsing
        // keep it going.
        if (getItemInHand(usingHand) != useItem) {
            stopUsingItem();
            return;
        }
        LivingEntityUseItemEvent.Tick event = new LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            stopUsingItem();
            return;
        }
        // The item's onUseTick is never called here, unlike the real loop, which calls it each
        // tick.
        useItemRemaining = event.getDuration();
        if (--useItemRemaining <= 0) {
            // No LivingEntityUseItemEvent.Finish is posted, so listeners cannot replace the result
            // as in NeoForge.
            ItemStack result = useItem.finishUsingItem(level(), this);
            if (result != useItem) {
                setItemInHand(usingHand, result);
            }
            stopUsingItem();
        }
    }

    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        if (!(this instanceof Player player && player.getAbilities().instabuild)) {
            stack.shrink(1);
        }
        return stack;
    }

    // ---- damage ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) {
            return false;
        }
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) {
            return false;
        }
        float originalAmount = amount;
        LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(incoming).isCanceled()) {
            return false;
        }
        amount = Math.max(0.0F, incoming.getAmount());
        boolean fullHit = true;
        // The bypasses_cooldown damage tag gets no exemption here, unlike the real check.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            dealDamage(source, amount - lastHurt, originalAmount);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = incoming.getInvulnerabilityTicks();
            dealDamage(source, amount, originalAmount);
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
        }
        if (attacker instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerTime = 100;
        } else if (attacker instanceof TamableAnimal pet && pet.isTame() && pet.getOwner() instanceof Player owner) {
            lastHurtByPlayer = owner;
            lastHurtByPlayerTime = 100;
        }
        // A lethal hit goes straight to die with no totem check, unlike the real hurt.
        if (isDeadOrDying()) {
            die(source);
        }
        return fullHit;
    }

    // armour (with wear), resistance, absorption, health, then LivingDamageEvent.Post
    private void dealDamage(DamageSource source, float amount, float originalAmount) {
        // LivingDamageEvent.Pre is never posted, so listeners cannot change the final amount as in
        // NeoForge.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            hurtArmor(source, amount);
            amount = CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        }
        // Resistance applies to every damage type and no protection enchantment counts; the real
        // method exempts bypasses_resistance and bypasses_effects types and applies protection.
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) {
            amount = Math.max(amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
        }
        float afterAbsorption = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - afterAbsorption));
        if (afterAbsorption != 0.0F) {
            setHealth(getHealth() - afterAbsorption);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, originalAmount, afterAbsorption));
    }

    protected void hurtArmor(DamageSource source, float amount) {
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        // No kill score is awarded to the killer here, unlike the real die.
        dead = true;
        if (!level().isClientSide()) {
            dropAllDeathLoot(source);
        }
    }

    // loot and equipment are captured, offered to LivingDropsEvent, and whatever it leaves lands in the level
    protected void dropAllDeathLoot(DamageSource source) {
        Collection<ItemEntity> drops = new ArrayList<>();
        captureDrops(drops);
        // The doMobLoot rule is not checked, and dropEquipment and dropExperience are not called,
        // unlike the real method.
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        dropFromLootTable(source, recentlyHit);
        dropCustomDeathLoot(source, recentlyHit);
        captureDrops(null);
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, recentlyHit);
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
            for (ItemEntity drop : event.getDrops()) {
                level().addFreshEntity(drop);
            }
        }
    }

    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
    }

    protected void dropCustomDeathLoot(DamageSource source, boolean recentlyHit) {
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getKillCredit() {
        return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob;
    }

    // ---- saving: health, absorption, attributes (base and permanent modifiers) and effects ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // DeathTime and other real fields are not written, so a dying entity reloads with
        // deathTime at zero.
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        ListTag attributeList = new ListTag();
        for (AttributeInstance instance : attributes.instancesStandin()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", instance.getAttribute().getRegisteredName());
            entry.putDouble("base", instance.getBaseValue());
            ListTag modifiers = new ListTag();
            for (AttributeModifier modifier : instance.permanentModifiersStandin().values()) {
                CompoundTag saved = new CompoundTag();
                saved.putString("id", modifier.id().toString());
                saved.putDouble("amount", modifier.amount());
                // Writes the enum constant's name(); the real format holds the operation's
                // serialized name, which valueOf may not accept at load.
                saved.putString("operation", modifier.operation().name());
                modifiers.add(saved);
            }
            entry.put("modifiers", modifiers);
            attributeList.add(entry);
        }
        tag.put("attributes", attributeList);
        ListTag effects = new ListTag();
        for (MobEffectInstance instance : activeEffects.values()) {
            CompoundTag saved = new CompoundTag();
            saved.putString("id", instance.getEffect().getRegisteredName());
            saved.putInt("duration", instance.getDuration());
            saved.putInt("amplifier", instance.getAmplifier());
            saved.putBoolean("ambient", instance.isAmbient());
            saved.putBoolean("show_particles", instance.isVisible());
            saved.putBoolean("show_icon", instance.showIcon());
            effects.add(saved);
        }
        tag.put("active_effects", effects);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ListTag attributeList = tag.getList("attributes", 10);
        for (int i = 0; i < attributeList.size(); i++) {
            CompoundTag entry = attributeList.getCompound(i);
            for (AttributeInstance instance : attributes.instancesStandin()) {
                if (instance.getAttribute().getRegisteredName().equals(entry.getString("id"))) {
                    instance.setBaseValue(entry.getDouble("base"));
                    ListTag modifiers = entry.getList("modifiers", 10);
                    for (int j = 0; j < modifiers.size(); j++) {
                        CompoundTag saved = modifiers.getCompound(j);
                        instance.addOrReplacePermanentModifier(new AttributeModifier(ResourceLocation.parse(saved.getString("id")),
                                saved.getDouble("amount"), AttributeModifier.Operation.valueOf(saved.getString("operation"))));
                    }
                }
            }
        }
        ListTag effects = tag.getList("active_effects", 10);
        for (int i = 0; i < effects.size(); i++) {
            CompoundTag saved = effects.getCompound(i);
            // Effects go through addEffect, so onEffectStarted runs on load; the real load puts
            // them straight into the map.
            BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(saved.getString("id"))).ifPresent(effect -> addEffect(new MobEffectInstance(
                    effect, saved.getInt("duration"), saved.getInt("amplifier"), saved.getBoolean("ambient"), saved.getBoolean("show_particles"),
                    saved.getBoolean("show_icon"))));
        }
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        if (isDeadOrDying() && ++deathTime >= 20 && !(this instanceof Player)) {
            remove(RemovalReason.KILLED);
            return;
        }
        tickEffects();
        detectEquipmentUpdates();
        updateUsingItem();
    }
}
