// Stand-in for the host class com.mojang.blaze3d.vertex.PoseStack: counts pushed poses; transforms are a renderer's business.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private int depth;

    public void pushPose() {
        depth++;
    }

    public void popPose() {
        if (depth == 0) {
            throw new IllegalStateException("Pose stack underflow");
        }
        depth--;
    }

    /**
     * Does nothing here, unlike the real one, which moves the top pose.
     */
    public void translate(float x, float y, float z) {
    }

    public void scale(float x, float y, float z) {
    }
}
