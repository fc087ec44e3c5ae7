package fr.lorvezo.mod.client.ui;

import fr.lorvezo.mod.client.hud.ScreenState;

/**
 * Accès au skin d'écran associé à un coffre.
 */
public interface ChestSkinAccess {
    ScreenState.Screen janus$skin();
}
