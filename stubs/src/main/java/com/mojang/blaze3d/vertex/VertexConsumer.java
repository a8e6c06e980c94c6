// Stand-in for the host interface com.mojang.blaze3d.vertex.VertexConsumer: takes vertices.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
}
