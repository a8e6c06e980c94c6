// Stand-in for the host class net.minecraft.client.gui.GuiGraphics: records fills, strings, blits (with the shader colour set before each) and shader draws of one frame in public lists.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public record Fill(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {}
    public record Text(String text, int x, int y, int color) {}
    public record Blit(ResourceLocation texture, int x, int y, int width, int height, float[] color) {}
    public record ShaderDraw(String shader, Map<String, float[]> uniforms,
            float minX, float minY, float maxX, float maxY) {}

    @Nullable
    private static GuiGraphics current;

    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> strings = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<ShaderDraw> shaders = new ArrayList<>();
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();

    // stand-in hook: the newest GuiGraphics is the frame that shader draws (BufferUploader) are recorded in
    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        current = this;
    }

    // stand-in hook
    public static void recordShaderDraw(ShaderDraw draw) {
        if (current != null) {
            current.shaders.add(draw);
        }
    }

    /**
     * Returns the fixed width given to the constructor. Minecraft's version reads the window's
     * current scaled width.
     */
    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    public void setColor(float red, float green, float blue, float alpha) {
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fills.add(new Fill(minX, minY, maxX, maxY, color, color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        fills.add(new Fill(x1, y1, x2, y2, colorFrom, colorTo));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        strings.add(new Text(text, x, y, color));
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String plain = text.getString();
        drawString(font, plain, x - font.width(plain) / 2, y, color);
    }

    /**
     * uOffset, vOffset, textureWidth and textureHeight are ignored, and only the texture,
     * position, size and current shader colour are recorded. Minecraft uses those arguments to
     * choose the texture region it draws.
     */
    public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset,
            int width, int height, int textureWidth, int textureHeight) {
        blits.add(new Blit(atlasLocation, x, y, width, height, RenderSystem.getShaderColor().clone()));
    }
}
