/*
 * Shows the form content above two fixed buttons; either one records its choice and submits, so
 * the answer is "true" or "false".
 */
package fr.lorvezo.mod.client.ui;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.components.Button;

/**
 * Modal : la question et deux boutons, Vrai/Faux.
 */
final class ModalFormScreen extends FormScreen {

	private boolean choice;

	ModalFormScreen(int formId, JsonObject form) {
		super(formId, form);
	}

	@Override
	protected void build() {
		addText(str(form, "content", ""), COLOR_TEXT, false);

		// Splits the inner width around one ROW_GAP: 294 gives half = 145, and the second button
		// starts at 8 + 145 + 4 = 157.
		int half = (innerWidth() - ROW_GAP) / 2;
		addFixed(Button.builder(FormText.legacy(str(form, "button1", "OK")), (pressed) -> {
			choice = true;
			submit();
		}).bounds(PAD, 0, half, WIDGET_HEIGHT).build());
		addFixed(Button.builder(FormText.legacy(str(form, "button2", "Cancel")), (pressed) -> {
			choice = false;
			submit();
		}).bounds(PAD + half + ROW_GAP, 0, half, WIDGET_HEIGHT).build());
		setFixedHeight(WIDGET_HEIGHT);
	}

	@Override
	protected String buildResponse() {
		return Boolean.toString(choice);
	}
}
