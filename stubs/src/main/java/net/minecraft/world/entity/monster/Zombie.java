// Stand-in for the host class net.minecraft.world.entity.monster.Zombie: a zombie; its loot is 0-2 rotten flesh.
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        spawnAtLocation(new ItemStack(Items.ROTTEN_FLESH, random.nextInt(3)));
    }
}
