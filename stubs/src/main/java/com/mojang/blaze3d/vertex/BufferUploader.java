// Stand-in for the host class com.mojang.blaze3d.vertex.BufferUploader: a mesh "drawn" with the current shader is recorded in the frame's GuiGraphics (shader name, uniforms, bounds).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;

public class BufferUploader {
    public static void drawWithShader(MeshData meshData) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) {
            throw new IllegalStateException("No shader set");
        }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] vertex : meshData.vertices) {
            minX = Math.min(minX, vertex[0]);
            minY = Math.min(minY, vertex[1]);
            maxX = Math.max(maxX, vertex[0]);
            maxY = Math.max(maxY, vertex[1]);
        }
        GuiGraphics.recordShaderDraw(new GuiGraphics.ShaderDraw(shader.getName(), shader.uniformValues(),
                minX, minY, maxX, maxY));
    }
}
