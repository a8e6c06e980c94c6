// Stand-in for the host class net.neoforged.neoforge.common.NeoForge: holds the game event bus every game event is posted on.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
