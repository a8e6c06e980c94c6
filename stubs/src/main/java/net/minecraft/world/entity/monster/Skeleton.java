// Stand-in for the host class net.minecraft.world.entity.monster.Skeleton: a skeleton; its loot is 0-2 arrows and 0-2 bones.
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Skeleton extends AbstractSkeleton {
    public Skeleton(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
    }

    @Override
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        // Looting adds nothing to either count in this stub, unlike the game's loot table.
        spawnAtLocation(new ItemStack(Items.ARROW, random.nextInt(3)));
        spawnAtLocation(new ItemStack(Items.BONE, random.nextInt(3)));
    }
}
