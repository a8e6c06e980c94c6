// Stand-in for the host class net.minecraft.client.gui.components.EditBox: a text field keeping its value (at most 32 characters, the host's default) and hint.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int MAX_LENGTH = 32;
    private final Font font;
    private String value = "";
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /**
     * Unlike the game's EditBox, no filter, responder or cursor is involved: the text is only cut
     * to its first 32 characters.
     */
    public void setValue(String text) {
        value = text.length() > MAX_LENGTH ? text.substring(0, MAX_LENGTH) : text;
    }

    public String getValue() {
        return value;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        if (value.isEmpty() && hint != null) {
            graphics.drawString(font, hint.getString(), x + 4, y + (height - 8) / 2, 0xFF808080);
        } else {
            graphics.drawString(font, value, x + 4, y + (height - 8) / 2, 0xFFE0E0E0);
        }
    }
}
