// Stand-in for the host class net.minecraft.network.chat.Component: a chat text (literal or translatable) with style and siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return MutableComponent.literalStandin(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.translatableStandin(key);
    }

    static MutableComponent empty() {
        return MutableComponent.literalStandin("");
    }

    Style getStyle();

    List<Component> getSiblings();

    // The text of this component alone, without its siblings (stand-in hook: replaces visiting getContents()).
    String contentsStandin();

    default String getString() {
        StringBuilder out = new StringBuilder(contentsStandin());
        for (Component sibling : getSiblings()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    default MutableComponent copy() {
        return MutableComponent.copyStandin(this);
    }
}
