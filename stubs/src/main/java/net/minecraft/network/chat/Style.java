// Stand-in for the host class net.minecraft.network.chat.Style: an immutable text style (colour, bold, italic, underlined).
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;
import javax.annotation.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);

    @Nullable
    private final TextColor color;
    @Nullable
    private final Boolean bold;
    @Nullable
    private final Boolean italic;
    @Nullable
    private final Boolean underlined;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
    }

    @Nullable
    public TextColor getColor() {
        return color;
    }

    public Style withColor(@Nullable TextColor color) {
        return new Style(color, bold, italic, underlined);
    }

    public Style withColor(@Nullable ChatFormatting formatting) {
        return withColor(formatting == null ? null : TextColor.fromLegacyFormat(formatting));
    }

    public Style withBold(@Nullable Boolean bold) {
        return new Style(color, bold, italic, underlined);
    }

    public Style withItalic(@Nullable Boolean italic) {
        return new Style(color, bold, italic, underlined);
    }

    public Style withUnderlined(@Nullable Boolean underlined) {
        return new Style(color, bold, italic, underlined);
    }

    // Obfuscated and strikethrough are not kept by this stand-in (nothing reads them back).
    public Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case RESET -> EMPTY;
            case OBFUSCATED, STRIKETHROUGH -> this;
            default -> withColor(formatting);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting formatting : formats) {
            style = style.applyFormat(formatting);
        }
        return style;
    }

    /**
     * Equality and hashing cover only colour, bold, italic and underlined, because no other style
     * fields exist here; the game's Style also compares click and hover events, insertion and
     * font.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Style style && Objects.equals(style.color, color) && Objects.equals(style.bold, bold)
                && Objects.equals(style.italic, italic) && Objects.equals(style.underlined, underlined);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined);
    }
}
