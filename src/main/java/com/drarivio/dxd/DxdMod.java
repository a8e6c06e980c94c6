/*
 * Mod entry point for the "dxd" id. The loader calls the constructor once with the mod event bus.
 * It attaches the item, mob effect, sound and creative tab registers to that bus and registers the
 * common config spec. On the client it also installs the config screen.
 */
package com.drarivio.dxd;

import com.drarivio.dxd.client.DXDConfigScreen;
import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.init.DxdModItems;
import com.drarivio.dxd.init.DxdModMobEffects;
import com.drarivio.dxd.init.DxdModSounds;
import com.drarivio.dxd.init.DxdModTabs;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod("dxd")
public class DxdMod {
	public static final Logger LOGGER = LogManager.getLogger(DxdMod.class);

	public DxdMod(IEventBus modEventBus, ModContainer modContainer) {
		// Each DeferredRegister has to be attached to the mod bus here, before registration runs,
		// or its entries are never created.
		DxdModItems.REGISTRY.register(modEventBus);
		DxdModMobEffects.REGISTRY.register(modEventBus);
		DxdModSounds.REGISTRY.register(modEventBus);
		DxdModTabs.REGISTRY.register(modEventBus);
		modContainer.registerConfig(ModConfig.Type.COMMON, DXDConfig.COMMON_SPEC);
		// The factory that builds DXDConfigScreen is installed only on the physical client, so a
		// dedicated server registers no config screen.
		if (FMLEnvironment.dist == Dist.CLIENT)
			modContainer.registerExtensionPoint(IConfigScreenFactory.class, (container, parent) -> new DXDConfigScreen(parent));
	}
}
