// Stand-in for the host class com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex layouts used.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat();
}
