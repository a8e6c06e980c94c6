// Stand-in for the host class com.mojang.blaze3d.shaders.Uniform: a shader uniform's float values.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final float[] values;

    // stand-in hook
    public Uniform(float[] initial) {
        this.values = initial.clone();
    }

    public void set(float x) {
        values[0] = x;
    }

    public void set(float x, float y, float z, float w) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
        values[3] = w;
    }

    // stand-in hook
    public float[] values() {
        return values;
    }
}
