/*
 * Hooks Minecraft.setScreen at its head and swaps the screen argument before the method body sees
 * it, so every path that opens a screen goes through one decision. A null argument outside a
 * world, a lost-connection screen while a reconnect is armed, and any screen
 * JanusTitleScreen.replaces accepts each become one of the mod's own screens. Everything else
 * passes through unchanged. The decision reads MenuConfig, ReconnectState and the client's level
 * on every call, so the mixin keeps no state of its own.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.menu.JanusReconnectScreen;
import fr.lorvezo.mod.client.menu.JanusTitleScreen;
import fr.lorvezo.mod.client.menu.MenuConfig;
import fr.lorvezo.mod.client.menu.ReconnectState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Remplace l'écran titre de Minecraft et l'écran "connexion perdue" par ceux du mod, au moment où
 * {@code setScreen} est appelé.
 *
 *  - l'écran titre vanilla (ou {@code null} hors monde) devient {@link JanusTitleScreen} quand
 *    {@code MenuConfig.enabled()} ;
 *  - un {@code DisconnectedScreen} devient {@link JanusReconnectScreen} quand une reconnexion Janus est armée
 *    (voir {@link ReconnectState#shouldIntercept}).
 */
@Mixin(Minecraft.class)
public abstract class MinecraftTitleScreenMixin {

    /** Vrai pendant le démontage du niveau client : on n'affiche pas notre menu à ce moment-là. */
    @Shadow private boolean clientLevelTeardownInProgress;

    /**
     * Échange nos écrans contre ceux d'origine au moment où Minecraft les affiche : le menu titre vanilla ET
     * l'écran "connexion perdue" (pour notre reconnexion, voir {@link ReconnectState#shouldIntercept}).
     */
    @ModifyVariable(
        method = "setScreen(Lnet/minecraft/client/gui/screens/Screen;)V",
        at = @At("HEAD"),
        argsOnly = true
    )
    private Screen janus$replaceMenus(Screen screen) {
        if (screen == null) {
            // The cast through Object is the usual mixin idiom: at compile time this class is not
            // a Minecraft, but at run time its method is merged into Minecraft, so the cast holds.
            Minecraft self = (Minecraft) (Object) this;
            // Null is replaced only when no level is loaded, no teardown is running and the menu
            // is enabled; otherwise null goes back untouched, so the call behaves as if there were
            // no hook.
            if (self.level != null || clientLevelTeardownInProgress || !MenuConfig.enabled()) {
                return null;
            }
            return new JanusTitleScreen();
        }

        // Écran "connexion perdue" pendant une reconnexion Janus : on le remplace par notre compte à rebours.
        if (screen instanceof DisconnectedScreen && ReconnectState.shouldIntercept()) {
            // This check runs before the title rule, so the countdown wins whenever both would
            // apply; a new screen is built on each interception.
            return new JanusReconnectScreen();
        }

        // A fresh JanusTitleScreen is built each time; when the menu is disabled, replaces is not
        // even consulted.
        return MenuConfig.enabled() && JanusTitleScreen.replaces(screen) ? new JanusTitleScreen() : screen;
    }
}
