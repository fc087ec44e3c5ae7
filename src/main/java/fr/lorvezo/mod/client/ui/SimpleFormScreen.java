/*
 * Lists one scrollable button per entry of the form's buttons array under the content text;
 * clicking stores the entry's index and submits it. Captions are left empty and drawn in
 * extractScrollableOverlay() from labels wrapped in build(), beside an optional icon from
 * FormIcons.of(), so buttons, icons and labels are parallel lists with one index.
 */
package fr.lorvezo.mod.client.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Simple : un bouton par ligne, hauteur auto-calée sur le libellé (coupé sur
 * autant de lignes que nécessaire). Image optionnelle à gauche du libellé,
 * via {@link FormIcons}.
 */
final class SimpleFormScreen extends FormScreen {

	/** Taille d'une icône de bouton, en pixels GUI. */
	private static final int ICON_SIZE = 16;
	/** Hauteur d'une ligne de libellé, en pixels GUI. */
	private static final int LINE_H = 10;

	private final List<Button> buttons = new ArrayList<>();
	private final List<FormIcons.Icon> icons = new ArrayList<>();
	/** Lignes de libellé pré-coupées, une par bouton. */
	private final List<List<FormattedCharSequence>> labels = new ArrayList<>();
	/**
	 * Index of the pressed entry, -1 until a button is clicked.
	 */
	private int clicked = -1;

	SimpleFormScreen(int formId, JsonObject form) {
		super(formId, form);
	}

	@Override
	protected void build() {
		// build() runs on every init(), and the three lists must stay parallel to the freshly
		// added buttons.
		buttons.clear();
		icons.clear();
		labels.clear();

		addText(str(form, "content", ""), COLOR_TEXT, false);

		JsonElement arr = form.get("buttons");
		if (arr == null || !arr.isJsonArray()) {
			return;
		}
		JsonArray array = arr.getAsJsonArray();
		for (int i = 0; i < array.size(); i++) {
			JsonElement e = array.get(i);
			// Non-object entries still produce a button, so button indices equal array indices; a
			// bare primitive is its own label.
			JsonObject def = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			String text = e.isJsonObject() ? str(def, "text", "") : e.isJsonPrimitive() ? e.getAsString() : "";
			int index = i;

			FormIcons.Icon icon = FormIcons.of(def);
			// 40 pixels stay free for an icon, and the wrap width never drops below 20.
			int textW = innerWidth() - PAD - (icon != null ? 40 : 0); // place réservée à l'éventuelle icône
			List<FormattedCharSequence> lines = font.split(FormText.legacy(text), Math.max(20, textW));
			// Three wrapped lines give max(20, 3 × 10 + 8) = 38 pixels; a single line keeps the
			// standard 20.
			int h = Math.max(WIDGET_HEIGHT, lines.size() * LINE_H + PAD);

			// Libellé vide : dessiné à la main dans extractScrollableOverlay(), pour laisser place à l'icône
			Button button = Button.builder(Component.empty(), (pressed) -> {
				clicked = index;
				submit();
			}).size(innerWidth(), h).build();
			buttons.add(addScrollable(button, PAD));
			icons.add(icon);
			labels.add(lines);
		}
	}

	@Override
	protected void extractScrollableOverlay(GuiGraphicsExtractor graphics, int scroll) {
		for (int i = 0; i < buttons.size(); i++) {
			FormIcons.Icon icon = icons.get(i);
			Button button = buttons.get(i);
			if (!button.visible) {
				continue;
			}
			if (icon != null) {
				icon.draw(graphics, button.getX() + 3, button.getY() + (button.getHeight() - ICON_SIZE) / 2, ICON_SIZE);
			}
			List<FormattedCharSequence> lines = labels.get(i);
			int color = button.active ? 0xFFFFFFFF : 0xFFA0A0A0;
			// The label block is centred vertically in the button and each line horizontally;
			// inactive buttons use a greyer colour.
			int y = button.getY() + (button.getHeight() - lines.size() * LINE_H) / 2 + 1;
			int cx = button.getX() + button.getWidth() / 2;
			for (FormattedCharSequence line : lines) {
				graphics.text(font, line, cx - font.width(line) / 2, y, color, true);
				y += LINE_H;
			}
		}
	}

	@Override
	protected String buildResponse() {
		return Integer.toString(clicked);
	}
}
