/*
 * Turns form strings into literal components, reading null as an empty string.
 */
package fr.lorvezo.mod.client.ui;

import net.minecraft.network.chat.Component;

/**
 * Conversion des textes de formulaire en composants.
 */
final class FormText {

	private FormText() {
	}

	/** Texte d'un formulaire en composant littéral ; {@code null} donne un texte vide. */
	static Component legacy(String text) {
		return Component.literal(text == null ? "" : text);
	}
}
