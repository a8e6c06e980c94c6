// Stand-in for the host interface net.neoforged.neoforge.client.gui.IConfigScreenFactory: a mod's config screen, opened from the mods list.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen modListScreen);
}
