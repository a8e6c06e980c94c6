// Stand-in for the host class com.mojang.blaze3d.systems.RenderSystem: keeps the shader colour and the current shader; blending is a renderer's business and does nothing here.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    @Nullable
    private static ShaderInstance shader;

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void setShader(Supplier<ShaderInstance> shaderSupplier) {
        shader = shaderSupplier.get();
    }

    @Nullable
    public static ShaderInstance getShader() {
        return shader;
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }
}
