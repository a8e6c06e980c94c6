// Stand-in for the host class com.mojang.blaze3d.vertex.MeshData: a built mesh (its vertex positions).
package com.mojang.blaze3d.vertex;

import java.util.List;

public class MeshData {
    final List<float[]> vertices;

    MeshData(List<float[]> vertices) {
        this.vertices = vertices;
    }
}
