package com.drarivio.dxd.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.Util;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * DXDConfigShader — CLIENT-ONLY.
 *
 * Core shader {@code dxd:config_panel} behind the config screen's panel: a
 * crimson gradient that runs hotter and faster with the player's latest
 * distance-difficulty steps. Until the shader has loaded, {@link #renderPanel}
 * draws nothing and the screen falls back to its own gradient.
 */
@EventBusSubscriber(modid = "dxd", value = Dist.CLIENT)
public final class DXDConfigShader {

    private static ShaderInstance shader;
    private static float difficultySteps = 0f;

    private DXDConfigShader() {}

    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("dxd", "config_panel"),
                DefaultVertexFormat.POSITION), loaded -> shader = loaded);
    }

    /** Latest distance-difficulty steps (0 in the safe zone). */
    public static void setDifficultySteps(double steps) {
        difficultySteps = (float) Math.max(0.0, steps);
    }

    /** Draw the panel background; false when the shader is not loaded (nothing drawn). */
    public static boolean renderPanel(int left, int top, int width, int height) {
        ShaderInstance panel = shader;
        if (panel == null) return false;
        panel.getUniform("Panel").set((float) left, (float) top, (float) width, (float) height);
        panel.getUniform("DifficultySteps").set(difficultySteps);
        panel.getUniform("Time").set((Util.getMillis() % 3_600_000L) / 1000f);

        RenderSystem.setShader(() -> panel);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION);
        buffer.addVertex(left, top + height, 0f);
        buffer.addVertex(left + width, top + height, 0f);
        buffer.addVertex(left + width, top, 0f);
        buffer.addVertex(left, top, 0f);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
        RenderSystem.disableBlend();
        return true;
    }
}
