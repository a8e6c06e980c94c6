// Stand-in for the host class net.neoforged.neoforge.client.event.RegisterShadersEvent: mods hand in their core shaders and a callback for when each has loaded (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceProvider resourceProvider;
    private final Map<ShaderInstance, Consumer<ShaderInstance>> shaders;

    // stand-in hook: posted by Minecraft.loadShaders(modBus)
    public RegisterShadersEvent(ResourceProvider resourceProvider, Map<ShaderInstance, Consumer<ShaderInstance>> shaders) {
        this.resourceProvider = resourceProvider;
        this.shaders = shaders;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    /**
     * Here a repeat registration replaces the callback; NeoForge lists both.
     */
    public void registerShader(ShaderInstance shaderInstance, Consumer<ShaderInstance> onLoaded) {
        shaders.put(shaderInstance, onLoaded);
    }
}
