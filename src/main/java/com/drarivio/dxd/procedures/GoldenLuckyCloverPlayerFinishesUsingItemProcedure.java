/*
 * Converts the configured golden clover minutes into ticks and extends the luck boost; null and
 * non-living entities are ignored.
 */
package com.drarivio.dxd.procedures;

import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.potion.LuckBoostMobEffect;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class GoldenLuckyCloverPlayerFinishesUsingItemProcedure {
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		if (entity instanceof LivingEntity livingEntity) {
			// 1200 ticks per minute, so 5 minutes gives 6000.
			long ticks = DXDConfig.COMMON.goldenCloverDurationMinutes.get() * 1200L;
			LuckBoostMobEffect.addDuration(livingEntity, (int) Math.min(Integer.MAX_VALUE, ticks));
		}
	}
}
