package fr.lorvezo.mod.client.ui;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Icônes des boutons de formulaire. Deux sources :
 * <ul>
 *   <li>{@code url} — téléchargement HTTP asynchrone, image décodée en {@link NativeImage} et
 *       enregistrée comme texture dynamique ;</li>
 *   <li>{@code path} — chemin de ressource résolu en {@code Identifier} de texture via le
 *       {@code ResourceManager} ; aucun téléchargement.</li>
 * </ul>
 * L'icône ne se dessine qu'une fois prête.
 */
public final class FormIcons {
  private FormIcons() {}

  static final class Icon {
    // Null tant que l'image (URL) ou la résolution (chemin local) n'est pas prête.
    private volatile Identifier texture;
    private volatile int width;
    private volatile int height;
    private volatile boolean failed;

    boolean ready() {
      return texture != null && !failed;
    }

    void draw(GuiGraphicsExtractor graphics, int x, int y, int size) {
      if (!ready()) return;
      graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0, 0, size, size, width, height, width, height);
    }
  }

  private static final Map<String, Icon> URL_CACHE = new HashMap<>();
  private static final Map<String, Icon> PATH_CACHE = new HashMap<>();
  private static final HttpClient HTTP = HttpClient.newBuilder()
      .followRedirects(HttpClient.Redirect.NORMAL)
      .connectTimeout(Duration.ofSeconds(5))
      .build();
  private static int nextId = 0;

  /** Icône depuis l'objet {@code image} d'un bouton, ou null si absente/inconnue. */
  static Icon of(JsonObject button) {
    if (button == null || !button.has("image") || !button.get("image").isJsonObject()) return null;
    JsonObject image = button.getAsJsonObject("image");
    String type = FormScreen.str(image, "type", "");
    String data = FormScreen.str(image, "data", "");
    if (data.isEmpty()) return null;
    return switch (type) {
      case "url" -> fromUrl(data);
      case "path" -> fromPath(data);
      default -> null; // types inconnus : pas d'icône
    };
  }

  private static Icon fromUrl(String url) {
    Icon cached = URL_CACHE.get(url);
    if (cached != null) return cached;
    Icon icon = new Icon();
    URL_CACHE.put(url, icon);

    URI uri;
    HttpRequest request;
    try {
      uri = URI.create(url);
      // Adresse relative ou autre schéma que http(s) : refusée ici, pas d'icône.
      request = HttpRequest.newBuilder(uri)
          .timeout(Duration.ofSeconds(15))
          .GET()
          .build();
    } catch (IllegalArgumentException e) {
      icon.failed = true;
      return icon;
    }
    HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray())
        .thenAccept(response -> {
          // Réponse refusée si le statut n'est pas 200 ou si l'image dépasse 4 Mio.
          if (response.statusCode() != 200 || response.body().length > 4194304) {
            icon.failed = true;
            return;
          }
          byte[] body = response.body();
          // La création de texture exige le thread render ; une icône oubliée par clear() entre-temps
          // n'est plus installée (sa texture ne serait jamais libérée).
          Minecraft.getInstance().execute(() -> {
            if (URL_CACHE.get(url) == icon) install(icon, body, "url " + url);
          });
        })
        .exceptionally(e -> {
          JanusMod.LOGGER.warn("Icône de formulaire {} : {}", url, e.toString());
          icon.failed = true;
          return null;
        });
    return icon;
  }

  /** Décode une image et l'enregistre comme texture dynamique (thread render) ; icône absente sinon. */
  private static void install(Icon icon, byte[] png, String label) {
    try {
      ByteBuffer buffer = ByteBuffer.allocateDirect(png.length);
      buffer.put(png).flip();
      NativeImage image = NativeImage.read(buffer);
      Identifier id = JanusProtocol.id("form_icon/" + (nextId++));
      Minecraft.getInstance().getTextureManager()
          .register(id, new DynamicTexture(() -> "janus form icon", image));
      icon.width = image.getWidth();
      icon.height = image.getHeight();
      icon.texture = id; // publié en dernier : ready() devient vrai une fois tout prêt
    } catch (IOException | RuntimeException e) {
      JanusMod.LOGGER.warn("Icône de formulaire ({}) : image illisible ({})", label, e.toString());
      icon.failed = true;
    }
  }

  /** Chemin de ressource (« textures/items/diamond_sword ») → texture résolue par le
   *  {@code ResourceManager}. Aucun téléchargement. */
  private static Icon fromPath(String path) {
    Icon cached = PATH_CACHE.get(path);
    if (cached != null) return cached;
    Icon icon = new Icon();
    PATH_CACHE.put(path, icon);

    for (Identifier candidate : candidates(path)) {
      Optional<?> resource = Minecraft.getInstance().getResourceManager().getResource(candidate);
      if (resource.isPresent()) {
        icon.texture = candidate;
        icon.width = 16;
        icon.height = 16;
        return icon;
      }
    }
    icon.failed = true;
    return icon;
  }

  /** Chemins candidats : avec la conversion items/→item/ et blocks/→block/, tel quel en vanilla,
   *  puis sous l'espace de noms janus (ou l'espace de noms donné dans le chemin). */
  private static Identifier[] candidates(String path) {
    String p = path;
    if (p.endsWith(".png")) p = p.substring(0, p.length() - 4);
    String normalized = p.replaceFirst("^textures/items/", "textures/item/")
        .replaceFirst("^textures/blocks/", "textures/block/");
    var out = new Identifier[] {
        Identifier.tryBuild("minecraft", normalized + ".png"),
        Identifier.tryBuild("minecraft", p + ".png"),
        Identifier.tryParse((p.contains(":") ? p : "janus:" + p) + ".png"),
    };
    return Arrays.stream(out).filter(java.util.Objects::nonNull).toArray(Identifier[]::new);
  }

  /** Libère les textures dynamiques téléchargées et vide les caches. Les textures {@code path}
   *  sont des ressources du jeu : elles ne sont pas libérées. */
  public static void clear() {
    for (Icon icon : URL_CACHE.values()) {
      if (icon.texture != null && icon.texture.getPath().startsWith("form_icon/")) {
        Minecraft.getInstance().getTextureManager().release(icon.texture);
      }
    }
    URL_CACHE.clear();
    PATH_CACHE.clear();
  }
}
