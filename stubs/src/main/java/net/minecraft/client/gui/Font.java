// Stand-in for the host class net.minecraft.client.gui.Font: measures text at 6 px per character.
package net.minecraft.client.gui;

public class Font {
    // stand-in hook
    public Font() {
    }

    public int width(String text) {
        return text.length() * 6;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / 6));
    }
}
