// Stand-in for the host class com.mojang.blaze3d.shaders.Uniform: a shader uniform's float values.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final float[] values;

    // stand-in hook
    public Uniform(float[] initial) {
        this.values = initial.clone();
    }

    public void set(float... newValues) {
        System.arraycopy(newValues, 0, values, 0, Math.min(values.length, newValues.length));
    }

    // stand-in hook
    public float[] values() {
        return values;
    }
}
