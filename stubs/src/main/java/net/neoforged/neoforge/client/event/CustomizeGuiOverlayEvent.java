// Stand-in for the host class net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent: overlay text about to be drawn; DebugText carries the F3 left column.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import net.neoforged.bus.api.Event;

public abstract class CustomizeGuiOverlayEvent extends Event {
    protected CustomizeGuiOverlayEvent() {
    }

    public static class DebugText extends CustomizeGuiOverlayEvent {
        private final ArrayList<String> left;

        // stand-in hook: posted by Minecraft.debugText()
        public DebugText(ArrayList<String> left) {
            this.left = left;
        }

        public ArrayList<String> getLeft() {
            return left;
        }
    }
}
