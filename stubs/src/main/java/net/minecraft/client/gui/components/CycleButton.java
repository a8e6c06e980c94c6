// Stand-in for the host class net.minecraft.client.gui.components.CycleButton: a button cycling through its values on press, showing "name: value".
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueText;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values,
            Function<T, Component> valueText, int index) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = values;
        this.valueText = valueText;
        this.index = index;
        updateMessage();
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        // ON and OFF are literal text here, not Minecraft's translated option labels.
        return new Builder<>(List.of(true, false), value -> Component.literal(value ? "ON" : "OFF"), initialValue);
    }

    public T getValue() {
        return values.get(index);
    }

    /**
     * Always steps forward and wraps to the first value. Minecraft's version steps backward while
     * Shift is held.
     */
    public void onPress() {
        index = (index + 1) % values.size();
        updateMessage();
    }

    private void updateMessage() {
        setMessage(Component.literal(name.getString() + ": " + valueText.apply(getValue()).getString()));
    }

    public static class Builder<T> {
        private final List<T> values;
        private final Function<T, Component> valueText;
        private final T initialValue;

        private Builder(List<T> values, Function<T, Component> valueText, T initialValue) {
            this.values = values;
            this.valueText = valueText;
            this.initialValue = initialValue;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component message) {
            return new CycleButton<>(x, y, width, height, message, values, valueText,
                    Math.max(0, values.indexOf(initialValue)));
        }
    }
}
