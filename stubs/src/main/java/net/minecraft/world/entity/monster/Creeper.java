// Stand-in for the host class net.minecraft.world.entity.monster.Creeper: a creeper; its loot is 0-2 gunpowder.
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    @Override
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        // This stub never adds looting to the count, unlike the game's loot table.
        spawnAtLocation(new ItemStack(Items.GUNPOWDER, random.nextInt(3)));
    }
}
