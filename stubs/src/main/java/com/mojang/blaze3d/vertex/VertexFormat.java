// Stand-in for the host class com.mojang.blaze3d.vertex.VertexFormat: names a vertex layout; Mode says how vertices form shapes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    VertexFormat() {
    }

    public enum Mode {
        QUADS
    }
}
