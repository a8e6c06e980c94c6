// Stand-in for the host class net.neoforged.neoforge.client.event.RenderGuiEvent: the HUD being drawn into a GuiGraphics; Post fires after the vanilla HUD.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.Event;

public abstract class RenderGuiEvent extends Event {
    private final GuiGraphics guiGraphics;

    protected RenderGuiEvent(GuiGraphics guiGraphics) {
        this.guiGraphics = guiGraphics;
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    public static class Post extends RenderGuiEvent {
        // stand-in hook: posted by Minecraft.renderFrame()
        public Post(GuiGraphics guiGraphics) {
            super(guiGraphics);
        }
    }
}
