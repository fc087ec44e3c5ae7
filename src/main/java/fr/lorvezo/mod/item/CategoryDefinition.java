package fr.lorvezo.mod.item;

/** Onglet du mode creatif cote client. {@code iconItemId} vide = icone de repli. */
public record CategoryDefinition(String key, String name, String iconItemId) {}
