package fr.lorvezo.mod.client.ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.client.hud.ScreenState;
import fr.lorvezo.mod.client.network.UiPayloads;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;

/**
 * Cycle de vie des formulaires : ouverture (immédiate ou différée), remplacement de l'écran
 * précédent, fermeture demandée par le serveur et envoi des réponses.
 *
 * <p>Raisons d'annulation utilisées : 0 (formulaire illisible ou de type inconnu),
 * 1 (formulaire fermé ou remplacé).
 */
public final class FormManager {
  private FormManager() {}

  // Formulaire reçu alors que le joueur n'est pas en jeu ou qu'un écran de chargement est affiché :
  // mémorisé et ouvert dès que possible. Un nouveau formulaire en attente remplace le précédent,
  // qui est annulé (raison 1).
  private static int pendingId = -1;
  private static String pendingJson;

  // Écrans de chargement pendant lesquels aucun formulaire n'est ouvert.
  private static boolean isLoadingScreen(Screen screen) {
    return screen instanceof LevelLoadingScreen
        || screen instanceof ProgressScreen
        || screen instanceof GenericMessageScreen;
  }

  public static void register() {
    ClientTickEvents.END_CLIENT_TICK.register(client -> {
      // Un écran de plugin peut demander sa propre fermeture.
      if (client.screen instanceof PluginScreen ps && ps.closeDue()) {
        client.setScreen(null);
      }
      if (pendingId < 0) return;
      // Pas encore dans le monde ou écran de chargement en cours : on attend.
      if (client.player == null || isLoadingScreen(client.screen)) return;
      int id = pendingId;
      String json = pendingJson;
      pendingId = -1;
      pendingJson = null;
      open(client, id, json);
    });
  }

  /** Ouvre le formulaire reçu — ou le mémorise s'il doit attendre que le jeu soit interactif. */
  public static void open(Minecraft client, int formId, String json) {
    if (client.player == null || isLoadingScreen(client.screen)) {
      // Un formulaire précédent encore en attente est annulé (remplacement).
      if (pendingId >= 0) {
        respond(pendingId, null, JanusProtocol.FORM_CANCEL_USER_BUSY);
      }
      pendingId = formId;
      pendingJson = json;
    } else {
      openNow(client, formId, json);
    }
  }

  private static void openNow(Minecraft client, int formId, String json) {
    JsonObject form;
    try {
      form = JsonParser.parseString(json).getAsJsonObject();
    } catch (RuntimeException e) {
      JanusMod.LOGGER.warn("Formulaire #{} illisible ({}), fermé sans réponse",
          formId, e.getMessage());
      respond(formId, null, JanusProtocol.FORM_CANCEL_USER_CLOSED);
      return;
    }
    String type = form.has("type") ? form.get("type").getAsString() : "";
    // Écran de plugin : {type:"form", title:"janus.screen/<nom>"}.
    String title = form.has("title") && form.get("title").isJsonPrimitive()
        ? form.get("title").getAsString() : "";
    if (type.equals("form") && title.startsWith(JanusProtocol.SCREEN_MARKER)) {
      ScreenState.Screen def = ScreenState.get(title.substring(JanusProtocol.SCREEN_MARKER.length()));
      if (def != null) {
        if (closePrevious(client, formId)) client.setScreen(new PluginScreen(formId, def, form));
        return;
      }
      JanusMod.LOGGER.warn("Écran de plugin inconnu \"{}\" : rendu comme formulaire", title);
    }
    FormScreen screen = switch (type) {
      case "form" -> new SimpleFormScreen(formId, form);
      case "modal" -> new ModalFormScreen(formId, form);
      case "custom_form" -> new CustomFormScreen(formId, form);
      default -> null;
    };
    if (screen == null) {
      // Type inconnu : refusé immédiatement.
      JanusMod.LOGGER.warn("Formulaire #{} de type inconnu \"{}\", fermé sans réponse", formId, type);
      respond(formId, null, JanusProtocol.FORM_CANCEL_USER_CLOSED);
      return;
    }
    if (closePrevious(client, formId)) client.setScreen(screen);
  }

  /**
   * Prépare le remplacement de l'écran courant par un nouveau formulaire. Un formulaire ou un
   * écran de plugin cède la place silencieusement ; tout autre écran est conservé et le nouveau
   * formulaire est annulé (raison 1).
   */
  private static boolean closePrevious(Minecraft client, int newFormId) {
    if (client.screen instanceof FormScreen previous) {
      previous.resolveSilently(JanusProtocol.FORM_CANCEL_USER_BUSY);
    } else if (client.screen instanceof PluginScreen previousPlugin) {
      previousPlugin.resolveSilently(JanusProtocol.FORM_CANCEL_USER_BUSY);
    } else if (client.screen != null) {
      respond(newFormId, null, JanusProtocol.FORM_CANCEL_USER_BUSY);
      return false;
    }
    return true;
  }

  /** Fermeture demandée par le serveur : oublie le formulaire en attente et ferme l'écran affiché. */
  public static void closeFromServer(Minecraft client) {
    if (pendingId >= 0) {
      pendingId = -1;
      pendingJson = null;
    }
    if (client.screen instanceof FormScreen formScreen) {
      formScreen.markAnswered();
      client.setScreen(null);
    } else if (client.screen instanceof PluginScreen pluginScreen) {
      pluginScreen.markAnswered();
      client.setScreen(null);
    }
  }

  static void respond(int formId, String json, int cancelReason) {
    UiPayloads.sendFormResponse(formId, json, cancelReason);
  }

  /** Oublie le formulaire en attente. */
  public static void reset() {
    pendingId = -1;
    pendingJson = null;
  }
}
