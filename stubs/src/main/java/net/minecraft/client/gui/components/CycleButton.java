/* Stand-in for the game's value-cycling button and its builder (written from the mod's calls). */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> toText;
    private final OnValueChange<T> onValueChange;
    private int index;

    CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index,
                Function<T, Component> toText, OnValueChange<T> onValueChange) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = values;
        this.index = index;
        this.toText = toText;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    public static <T> Builder<T> builder(Function<T, Component> toText, T initialValue) {
        return new Builder<>(toText, initialValue);
    }

    public T getValue() { return values.get(index); }

    /** Next value, or the previous one with shift held. */
    @Override
    public void onPress(InputWithModifiers input) {
        if (values.isEmpty()) return;
        index = Math.floorMod(index + (input != null && input.hasShiftDown() ? -1 : 1), values.size());
        updateMessage();
        if (onValueChange != null) onValueChange.onValueChange(this, getValue());
    }

    private void updateMessage() {
        if (values.isEmpty()) return;
        setMessage(Component.literal(name.getString() + ": " + toText.apply(getValue()).getString()));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> toText;
        private final T initialValue;
        private final List<T> values = new ArrayList<>();

        Builder(Function<T, Component> toText, T initialValue) {
            this.toText = toText;
            this.initialValue = initialValue;
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values.clear();
            this.values.addAll(values);
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            // An initial value missing from the list falls back to the first value here, while the
            // game keeps showing the initial value. An empty list is accepted, unlike the game,
            // which throws IllegalStateException.
            int index = Math.max(0, values.indexOf(initialValue));
            return new CycleButton<>(x, y, width, height, name, values, index, toText, onValueChange);
        }
    }
}
