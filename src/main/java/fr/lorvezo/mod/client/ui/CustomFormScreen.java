/*
 * Turns the JSON "content" array into a stack of widgets and answers with a JSON array holding one
 * typed value per entry. The constructor fills two parallel lists, definitions and current values,
 * at matching indices. In build(), each widget's callback writes back into the value list at its
 * entry's index, and buildResponse() reads both lists to serialize one element per entry. Entries
 * that are not objects become empty objects, so they count as unknown types and keep the indices
 * aligned.
 */
package fr.lorvezo.mod.client.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * {@code custom_form} : contrôles empilés (label/input/toggle/slider/step_slider/dropdown).
 * Réponse : tableau JSON des valeurs typées, une par contrôle, {@code null} pour les labels
 * et les types inconnus.
 */
final class CustomFormScreen extends FormScreen {
  /**
   * Always the same size and order as values: index i in one matches index i in the other, which
   * the widget callbacks and buildResponse rely on.
   */
  private final List<JsonObject> controls = new ArrayList<>();
  // Valeurs courantes : String (input), Boolean (toggle), Number (slider/step_slider/dropdown).
  private final List<Object> values = new ArrayList<>();

  CustomFormScreen(int id, JsonObject form) {
    super(id, form);
    JsonElement list = form.get("content");
    if (list != null && list.isJsonArray()) {
      for (JsonElement e : list.getAsJsonArray()) {
        JsonObject def = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        controls.add(def);
        values.add(defaultValue(def));
      }
    }
  }

  /**
   * Labels and unknown types get null. A slider default is clamped into min..max, so min 0, max
   * 10, default 15 gives 10. Step_slider and dropdown defaults are truncated to int but not
   * range-checked here; build() clamps them.
   */
  private static Object defaultValue(JsonObject def) {
    return switch (str(def, "type", "")) {
      case "input" -> str(def, "default", "");
      case "toggle" -> bool(def, "default", false);
      case "slider" -> {
        double min = num(def, "min", 0);
        double max = num(def, "max", 100);
        yield Math.max(min, Math.min(max, num(def, "default", min)));
      }
      case "step_slider", "dropdown" -> (int) num(def, "default", 0);
      default -> null;
    };
  }

  @Override
  protected void build() {
    for (int i = 0; i < controls.size(); i++) {
      JsonObject def = controls.get(i);
      String type = str(def, "type", "");
      String text = str(def, "text", "");
      // Copied to a final local so each lambda captures its own entry's position rather than the
      // loop counter.
      final int index = i;
      switch (type) {
        case "label" -> addText(text, COLOR_TEXT, false);
        case "input" -> {
          addText(text, COLOR_LABEL, false);
          EditBox box = new EditBox(font, innerWidth(), WIDGET_HEIGHT, Component.literal(text));
          box.setMaxLength(4096);
          String placeholder = str(def, "placeholder", "");
          if (!placeholder.isEmpty()) box.setHint(Component.literal(placeholder));
          box.setValue(String.valueOf(values.get(i)));
          box.setResponder(v -> values.set(index, v));
          addScrollable(box, PAD);
        }
        case "toggle" -> {
          Checkbox checkbox = Checkbox.builder(FormText.legacy(text), font)
              .selected(Boolean.TRUE.equals(values.get(i)))
              .maxWidth(innerWidth())
              .onValueChange((cb, v) -> values.set(index, v))
              .build();
          addScrollable(checkbox, PAD);
        }
        case "slider" -> {
          double min = num(def, "min", 0);
          double max = num(def, "max", 100);
          double step = num(def, "step", 1);
          // Forces a positive range and step, so the slider's fraction (current - min) / (max -
          // min) and the snapping division never divide by zero.
          if (max <= min) max = min + 1;
          if (step <= 0) step = 1;
          // The cast holds because defaultValue stores a boxed double for every slider entry.
          double current = ((Number) values.get(i)).doubleValue();
          addScrollable(new ValueSlider(innerWidth(), text, min, max, step, current,
              v -> values.set(index, v)), PAD);
        }
        case "step_slider" -> {
          List<String> steps = strings(def, "steps");
          // An empty list gets one blank step so size - 1 is never negative when indexing.
          if (steps.isEmpty()) steps.add("");
          // The clamped index is written back so the response is valid even if the player never
          // moves the slider; a default of 7 with 3 steps becomes 2.
          int current = clampIndex(values.get(i), steps.size());
          values.set(i, current);
          addScrollable(new StepSlider(innerWidth(), text, steps, current, v -> values.set(index, v)), PAD);
        }
        case "dropdown" -> {
          List<String> options = strings(def, "options");
          if (options.isEmpty()) options.add("");
          int current = clampIndex(values.get(i), options.size());
          values.set(i, current);
          // The cycle button iterates over indices 0..n-1, shows options.get(k) as the label and
          // stores the index itself.
          List<Integer> indices = new ArrayList<>();
          for (int k = 0; k < options.size(); k++) indices.add(k);
          CycleButton<Integer> cycle = CycleButton.<Integer>builder(k -> FormText.legacy(options.get(k)), current)
              .withValues(indices)
              .create(0, 0, innerWidth(), WIDGET_HEIGHT, FormText.legacy(text),
                  (button, v) -> values.set(index, v));
          addScrollable(cycle, PAD);
        }
        // An unknown type is shown as plain text and answered with null.
        default -> addText(text, COLOR_LABEL, false);
      }
    }
    // Submit sits in the fixed area outside the scrolling controls, which is reserved one widget
    // row high.
    addFixed(Button.builder(Component.literal("Submit"), b -> submit())
        .bounds(PAD, 0, innerWidth(), WIDGET_HEIGHT).build());
    setFixedHeight(WIDGET_HEIGHT);
  }

  /**
   * A non-number, including null, becomes 0. The result stays within 0..size-1, so -3 gives 0 and
   * 9 with size 4 gives 3.
   */
  private static int clampIndex(Object value, int size) {
    int v = value instanceof Number n ? n.intValue() : 0;
    return Math.max(0, Math.min(size - 1, v));
  }

  /**
   * Primitives keep their string value, while nested arrays or objects become JSON text. A missing
   * or non-array key yields an empty list, which callers pad.
   */
  private static List<String> strings(JsonObject def, String key) {
    List<String> out = new ArrayList<>();
    JsonElement e = def.get(key);
    if (e != null && e.isJsonArray()) {
      for (JsonElement item : e.getAsJsonArray()) {
        out.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
      }
    }
    return out;
  }

  @Override
  protected String buildResponse() {
    JsonArray out = new JsonArray();
    for (int i = 0; i < controls.size(); i++) {
      Object v = values.get(i);
      switch (str(controls.get(i), "type", "")) {
        case "input" -> out.add(new JsonPrimitive(String.valueOf(v)));
        case "toggle" -> out.add(new JsonPrimitive(Boolean.TRUE.equals(v)));
        case "slider" -> out.add(new JsonPrimitive(((Number) v).doubleValue()));
        case "step_slider", "dropdown" -> out.add(new JsonPrimitive(((Number) v).intValue()));
        default -> out.add(JsonNull.INSTANCE); // labels
      }
    }
    return out.toString();
  }

  /** Slider continu (min..max), valeur arrondie au pas configuré. */
  private static final class ValueSlider extends AbstractSliderButton {
    private final String label;
    private final double min;
    private final double max;
    private final double step;
    private final DoubleListener listener;

    ValueSlider(int width, String label, double min, double max, double step,
        double current, DoubleListener listener) {
      // Converts the value into the widget's 0..1 fraction; min 0, max 100, current 25 gives 0.25.
      super(0, 0, width, WIDGET_HEIGHT, Component.empty(), (current - min) / (max - min));
      this.label = label;
      this.min = min;
      this.max = max;
      this.step = step;
      this.listener = listener;
      updateMessage();
    }

    /**
     * Maps the fraction back into the range, snaps to the nearest step counted from min, then
     * clamps. With min 0, max 10, step 3 and fraction 0.95: raw 9.5, round(3.17) = 3, giving 9.
     */
    private double current() {
      double raw = min + value * (max - min);
      double snapped = min + Math.round((raw - min) / step) * step;
      return Math.max(min, Math.min(max, snapped));
    }

    @Override
    protected void updateMessage() {
      double v = current();
      // Whole numbers show without decimals; others show two, with the ROOT locale so the
      // separator is a dot (2.5 shows "2.50").
      String shown = (v == Math.rint(v))
          ? Long.toString((long) v)
          : String.format(Locale.ROOT, "%.2f", v);
      setMessage(CommonComponents.optionNameValue(FormText.legacy(label), Component.literal(shown)));
    }

    @Override
    protected void applyValue() {
      listener.accept(current());
    }
  }

  /** Slider à crans discrets. */
  private static final class StepSlider extends AbstractSliderButton {
    private final String label;
    private final List<String> steps;
    private final IntListener listener;

    StepSlider(int width, String label, List<String> steps, int current, IntListener listener) {
      // With a single step the fraction is fixed at 0 to avoid dividing by zero; 4 steps with
      // current 2 start at 0.67.
      super(0, 0, width, WIDGET_HEIGHT, Component.empty(),
          steps.size() > 1 ? (double) current / (steps.size() - 1) : 0.0);
      this.label = label;
      this.steps = steps;
      this.listener = listener;
      updateMessage();
    }

    private int index() {
      // Rounds the fraction to the nearest step; 0.6 with 4 steps gives round(1.8) = 2.
      return (int) Math.round(value * (steps.size() - 1));
    }

    @Override
    protected void updateMessage() {
      setMessage(CommonComponents.optionNameValue(FormText.legacy(label),
          FormText.legacy(steps.get(index()))));
    }

    @Override
    protected void applyValue() {
      listener.accept(index());
    }
  }

  /**
   * Primitive callbacks used by the sliders; the lambdas box the value when storing it in values.
   */
  interface DoubleListener { void accept(double value); }
  interface IntListener { void accept(int value); }
}
