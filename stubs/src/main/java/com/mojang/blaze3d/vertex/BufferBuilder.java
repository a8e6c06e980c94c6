// Stand-in for the host class com.mojang.blaze3d.vertex.BufferBuilder: collects vertex positions into a mesh.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<float[]> vertices = new ArrayList<>();

    BufferBuilder() {
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new float[] {x, y, z});
        return this;
    }

    public MeshData buildOrThrow() {
        return new MeshData(List.copyOf(vertices));
    }
}
