// Stand-in for the host class net.minecraft.client.Minecraft: the singleplayer client; it sees the integrated server's level and player, records sounds, keeps the open screen and renders frames into a recording GuiGraphics.
package net.minecraft.client;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in hooks:
 * <ul>
 * <li>{@code Minecraft.start(Level level)}: creates the client once the integrated server's level exists.
 * The client simply sees the server's level and player: the Game sets the public {@code player} field on
 * join (null on leave).</li>
 * <li>{@code Minecraft.loadShaders(IEventBus modBus)}: the loader calls it on the client; posts
 * RegisterShadersEvent on the mod bus (shader files read from the classpath's assets), then hands each
 * loaded shader to its callback.</li>
 * <li>{@code renderFrame()}: RenderGuiEvent.Post (in a world) and the open screen, into a fresh recording GuiGraphics.</li>
 * <li>{@code debugText()}: posts CustomizeGuiOverlayEvent.DebugText, returns the F3 left column.</li>
 * </ul>
 * The window is 854x480 at gui scale 2: screens are 427x240.
 */
public class Minecraft {
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    private static Minecraft instance;

    @Nullable
    public Level level;
    @Nullable
    public Player player;
    @Nullable
    public Screen screen;
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();

    private Minecraft(@Nullable Level level) {
        this.level = level;
    }

    // stand-in hook
    public static Minecraft start(@Nullable Level level) {
        instance = new Minecraft(level);
        return instance;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    // stand-in hook
    public GuiGraphics renderFrame() {
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        if (level != null) {
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        }
        if (screen != null) {
            screen.render(graphics, 0, 0, 1.0f);
        }
        return graphics;
    }

    // stand-in hook
    public List<String> debugText() {
        CustomizeGuiOverlayEvent.DebugText event = new CustomizeGuiOverlayEvent.DebugText(new ArrayList<>());
        NeoForge.EVENT_BUS.post(event);
        return event.getLeft();
    }

    // stand-in hook
    public static void loadShaders(IEventBus modBus) {
        ResourceProvider assets = location -> {
            String file = "assets/" + location.getNamespace() + "/" + location.getPath();
            InputStream in = Minecraft.class.getClassLoader().getResourceAsStream(file);
            if (in == null) {
                throw new FileNotFoundException(file);
            }
            return in;
        };
        Map<ShaderInstance, Consumer<ShaderInstance>> shaders = new LinkedHashMap<>();
        modBus.post(new RegisterShadersEvent(assets, shaders));
        shaders.forEach((shader, onLoaded) -> onLoaded.accept(shader));
    }
}
