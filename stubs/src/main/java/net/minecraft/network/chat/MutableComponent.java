// Stand-in for the host class net.minecraft.network.chat.MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import javax.annotation.Nullable;
import standin.Lang;

public class MutableComponent implements Component {
    @Nullable
    private final String text;
    @Nullable
    private final String key;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(@Nullable String text, @Nullable String key) {
        this.text = text;
        this.key = key;
    }

    static MutableComponent literalStandin(String text) {
        return new MutableComponent(text, null);
    }

    /**
     * The game's translatable components also carry arguments and an optional fallback; these keep
     * only the key.
     */
    static MutableComponent translatableStandin(String key) {
        return new MutableComponent(null, key);
    }

    static MutableComponent copyStandin(Component source) {
        MutableComponent copy = source instanceof MutableComponent m
                ? new MutableComponent(m.text, m.key)
                : literalStandin(source.contentsStandin());
        copy.style = source.getStyle();
        copy.siblings.addAll(source.getSiblings());
        return copy;
    }

    @Override
    public String contentsStandin() {
        return key != null ? Lang.translate(key) : text;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, style, siblings);
    }

    /**
     * The game prints a debug form naming the contents, style and siblings; this stub returns the
     * plain string instead.
     */
    @Override
    public String toString() {
        return getString();
    }
}
