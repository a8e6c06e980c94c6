// Stand-in for the host interface net.minecraft.client.gui.components.events.GuiEventListener: what a screen lists as its children.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
