// Stand-in for the host class net.minecraft.world.entity.player.Player: a player: profile, inventory-backed equipment, abilities, food, armour wear and dropping items.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final GameProfile gameProfile;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.uuid = gameProfile.getId();
        this.gameProfile = gameProfile;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItem(inventory.slotIndexStandin(slot));
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(inventory.slotIndexStandin(slot), stack);
        detectEquipmentUpdates();
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    // thrown from the eyes, picked up again only after 40 ticks
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        // includeThrowerName is ignored and the item gets no throw motion, whereas the game
        // records the player as thrower when that flag is true and gives the dropped item a
        // velocity.
        ItemEntity item = new ItemEntity(level(), getX(), getY() + getBbHeight() * 0.85 - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        level().addFreshEntity(item);
        return item;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Abilities.invulnerable blocks every source here, while the game still lets damage types
        // tagged as bypassing invulnerability through.
        return !abilities.invulnerable && super.hurt(source, amount);
    }

    // each worn armour piece loses max(1, damage / 4) durability
    @Override
    protected void hurtArmor(DamageSource source, float amount) {
        if (amount <= 0.0F) {
            return;
        }
        int wear = (int) Math.max(1.0F, amount / 4.0F);
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            ItemStack stack = getItemBySlot(slot);
            // Any damageable stack in an armour slot wears here, whatever the source; the game
            // wears only armour items, and only those the source can hurt, so a fire-resistant
            // piece ignores fire.
            if (!stack.isEmpty() && stack.isDamageableItem()) {
                stack.hurtAndBreak(wear, this, slot);
            }
        }
    }

    @Override
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        foodData.eat(food);
        return super.eat(level, stack, food);
    }
}
