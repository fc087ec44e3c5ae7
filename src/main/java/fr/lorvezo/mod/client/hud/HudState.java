/*
 * Holds the HUD data the server sends: a layout parsed from JSON, a list of text lines, and named
 * images decoded from PNG into registered textures. setLayout and setLines each replace a volatile
 * snapshot in one write with an immutable copy, so a frame reads either the old value or the new
 * one, never a mix. The image map is guarded by locking the map itself. Within a group, elements
 * form a tree through parent indices, which shown, absX and absY walk. reset drops all three and
 * releases the textures.
 */
package fr.lorvezo.mod.client.hud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.NativeImage;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class HudState {

    private HudState() {
    }

    /** Une image référencée par la mise en page. */
    public record Image(Identifier texture, int width, int height) {}

    /** Un élément de la mise en page, lu depuis le JSON du serveur. */
    public record Element(String type, int x, int y, int w, int h, int color,
                          String text, boolean shadow, String align, float scale,
                          String image, int line, String key, int textColor, int index,
                          int slot, int carrier, int background, int parent,
                          int radius, int border, int borderColor, int dir,
                          int bindVisibleSlot, boolean bindInvert, int bindFillWSlot, int bindFillHSlot,
                          int bindXSlot, int bindYSlot, int bindWSlot, int bindHSlot, boolean hidden,
                          int slice, int cols, int rows, boolean frame, String placeholder,
                          int[] carriers, int shape, int[] mirror, boolean always,
                          int visLine) {
        /** Vrai si la forme se dessine depuis l'image. */
        public boolean shaped() {
            // An empty image name means the shape is not textured.
            return !image.isEmpty() && (type.equals("rect") || type.equals("ellipse") || type.equals("triangle"));
        }
    }

    /** Dessine une image en 9-tranches : les bords de `slice` px (à l'échelle `designW`) restent
     *  nets, le centre est tiré. `color` module (blanc = couleur d'origine). */
    public static void blitShape(GuiGraphicsExtractor graphics, Image im, int slice,
                                 int designW, int x, int y, int w, int h, int color) {
        RenderPipeline pipe = RenderPipelines.GUI_TEXTURED;
        int tw = im.width(), th = im.height();
        // ss is texture pixels per design pixel, by integer division. A 64-wide texture with
        // designW 32 gives ss 2, so slice 4 is 4 pixels on screen and 8 in the texture.
        int ss = designW > 0 ? Math.max(1, tw / designW) : 1; // échelle image source → pixels d'écran
        int c = slice; // bord en pixels d'écran…
        int s = slice * ss; // … et en pixels de texture
        // It falls back to one stretched blit when there is no slice, the box cannot hold two
        // borders, or the texture corners would overlap.
        if (slice <= 0 || w <= 2 * c || h <= 2 * c || 2 * s >= tw || 2 * s >= th) {
            graphics.blit(pipe, im.texture(), x, y, 0, 0, w, h, tw, th, tw, th, color);
            return;
        }
        // For tw 64 and s 8 the middle source is 48 wide; for w 100 and c 4 the middle target is
        // 92 wide.
        int mw = tw - 2 * s, mh = th - 2 * s, dw = w - 2 * c, dh = h - 2 * c;
        // ({v source, hauteur source, hauteur écran}) pour rangée haute, milieu, basse
        int[][] rows = {{0, s, c}, {s, mh, dh}, {th - s, s, c}};
        for (int r = 0; r < 3; r++) {
            int v = rows[r][0], sh = rows[r][1], dhh = rows[r][2];
            // The rows land at 0, at c and at h − c, so the top and bottom rows keep height c and
            // only the middle row stretches.
            int dy = r == 0 ? 0 : (r == 1 ? c : h - c);
            // Corners keep size c; edges stretch along one axis and the centre along both.
            graphics.blit(pipe, im.texture(), x, y + dy, 0, v, c, dhh, s, sh, tw, th, color);          // gauche
            graphics.blit(pipe, im.texture(), x + c, y + dy, s, v, dw, dhh, mw, sh, tw, th, color);    // centre
            graphics.blit(pipe, im.texture(), x + w - c, y + dy, tw - s, v, c, dhh, s, sh, tw, th, color); // droite
        }
    }

    /** Visibilité conditionnelle d'un nœud : la sienne, plus celles de ses ancêtres (parent
     *  chaîné). Une ligne absente ou vide masque le nœud. */
    public static boolean shown(List<Element> els, List<String> lines, int i) {
        // The walk ends at a −1 or out-of-range parent, and n caps it at the list size so a cycle
        // in parent links cannot loop forever.
        for (int k = i, n = 0; k >= 0 && k < els.size() && n < els.size(); k = els.get(k).parent(), n++) {
            int vl = els.get(k).visLine();
            // A visLine past the end of the lines hides the element just like an empty line does.
            if (vl >= 0 && (vl >= lines.size() || lines.get(vl).isEmpty())) return false;
        }
        return true;
    }

    /** Position absolue : somme des coordonnées locales des ancêtres + la sienne. */
    public static int absX(List<Element> els, int i) {
        int x = 0;
        // A child at x 5 under a parent at x 10 ends up at 15.
        for (int k = i, n = 0; k >= 0 && k < els.size() && n < els.size(); k = els.get(k).parent(), n++) x += els.get(k).x();
        return x;
    }

    public static int absY(List<Element> els, int i) {
        int y = 0;
        for (int k = i, n = 0; k >= 0 && k < els.size() && n < els.size(); k = els.get(k).parent(), n++) y += els.get(k).y();
        return y;
    }

    /** Un groupe ancré à l'écran : un widget ou un composant simple. */
    record Group(boolean widget, String anchor, int x, int y, int w, int h, float scale, List<Element> elements) {}

    record Layout(int revision, int lineCount, List<Group> groups) {}

    /**
     * Every access locks this map, including reset's release loop.
     */
    private static final Map<String, Image> IMAGES = new HashMap<>();

    /**
     * Null means no layout: every renderer path then draws and moves nothing.
     */
    private static volatile Layout layout = null;
    private static volatile List<String> lines = List.of();

    static Layout layout() {
        return layout;
    }

    public static List<String> lines() {
        return lines;
    }

    public static Image image(String key) {
        synchronized (IMAGES) {
            return IMAGES.get(key);
        }
    }

    /** Décode une image PNG et l'enregistre comme texture du HUD. */
    public static void defineImage(String key, byte[] png) {
        Minecraft mc = Minecraft.getInstance();
        NativeImage nat = null;
        try {
            // A direct buffer holds the bytes; flip makes reading start at the beginning.
            ByteBuffer buf = ByteBuffer.allocateDirect(png.length);
            buf.put(png).flip();
            nat = NativeImage.read(buf);
            // The key is lowercased because resource identifier paths must be lowercase, while the
            // map keeps the original key.
            Identifier id = JanusProtocol.id("hud/" + key.toLowerCase());
            mc.getTextureManager().register(id,
                    new DynamicTexture(() -> "janus hud " + key, nat));
            synchronized (IMAGES) {
                IMAGES.put(key, new Image(id, nat.getWidth(), nat.getHeight()));
            }
        } catch (IOException | RuntimeException e) {
            // On a decode or registration failure, the map keeps any earlier image under this key;
            // an image decoded but not registered is closed.
            if (nat != null) nat.close();
            JanusMod.LOGGER.warn("Image de HUD {} illisible ({})", key, e.toString());
        }
    }

    public static void setLayout(String json) {
        try {
            // Any malformed input throws a RuntimeException, caught below, and the previous layout
            // stays in place.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            List<Group> groups = new ArrayList<>();
            JsonArray items = root.has("items") ? root.getAsJsonArray("items") : new JsonArray();
            for (JsonElement item : items) {
                JsonObject g = item.getAsJsonObject();
                List<Element> elements = new ArrayList<>();
                JsonArray els = g.has("elements") ? g.getAsJsonArray("elements") : new JsonArray();
                for (JsonElement el : els) {
                    elements.add(parseElement(el.getAsJsonObject()));
                }
                // Missing group fields default to a non-widget anchored top_left at 0,0 with size
                // 0 and scale 1.
                groups.add(new Group(bool(g, "widget", false), str(g, "anchor", "top_left"),
                        num(g, "x", 0), num(g, "y", 0), num(g, "w", 0), num(g, "h", 0),
                        (float) dbl(g, "scale", 1.0), List.copyOf(elements)));
            }
            // A single volatile write publishes the finished layout.
            layout = new Layout(num(root, "rev", 0), num(root, "lines", 0), List.copyOf(groups));
            JanusMod.LOGGER.info("HUD : mise en page revision {} ({} groupe(s))", num(root, "rev", 0), groups.size());
        } catch (RuntimeException e) {
            JanusMod.LOGGER.warn("HUD : mise en page illisible ({})", e.toString());
        }
    }

    /** Lit un élément de la mise en page ; un champ absent prend sa valeur par défaut. */
    public static Element parseElement(JsonObject e) {
        // Text falls back through the keys text, value, item and items, then to "".
        return new Element(
                str(e, "type", "rect"), num(e, "x", 0), num(e, "y", 0), num(e, "w", 0), num(e, "h", 0),
                parseColor(str(e, "color", "#ffffffff")), str(e, "text", str(e, "value", str(e, "item", str(e, "items", "")))),
                bool(e, "shadow", true), str(e, "align", "left"), (float) dbl(e, "scale", 1.0),
                str(e, "image", ""), num(e, "line", -1), str(e, "key", ""),
                parseColor(str(e, "textColor", "#ffffffff")), num(e, "index", -1), num(e, "slot", 0),
                num(e, "carrier", -1), parseColor(str(e, "background", "#00000000")),
                num(e, "parent", -1), num(e, "radius", 0), num(e, "border", 0),
                parseColor(str(e, "borderColor", "#000000ff")), num(e, "dir", 0),
                num(e, "bindVisibleSlot", -1), bool(e, "bindInvert", false),
                num(e, "bindFillWSlot", -1), num(e, "bindFillHSlot", -1),
                num(e, "bindXSlot", -1), num(e, "bindYSlot", -1),
                num(e, "bindWSlot", -1), num(e, "bindHSlot", -1), bool(e, "hidden", false),
                num(e, "slice", 0), num(e, "cols", 1), num(e, "rows", 1), bool(e, "frame", false),
                str(e, "placeholder", ""), intArray(e, "carriers"), num(e, "shape", 0), intArray(e, "mirror"),
                bool(e, "always", false), num(e, "visLine", -1)
        );
    }

    /**
     * A missing or non-array field yields an empty array; a non-numeric entry throws, and
     * setLayout catches it.
     */
    static int[] intArray(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonArray()) {
            JsonArray a = o.getAsJsonArray(key);
            int[] out = new int[a.size()];
            for (int i = 0; i < out.length; i++) out[i] = a.get(i).getAsInt();
            return out;
        }
        return new int[0];
    }

    public static void setLines(List<String> fresh) {
        // Copied so later changes to the caller's list do not reach the renderer.
        lines = List.copyOf(fresh);
    }

    public static void reset() {
        // The layout and lines are cleared before the textures are released.
        layout = null;
        lines = List.of();
        synchronized (IMAGES) {
            for (Image image : IMAGES.values()) {
                Minecraft.getInstance().getTextureManager().release(image.texture());
            }
            IMAGES.clear();
        }
    }

    // Lecture JSON tolérante : champ manquant ou non primitif -> valeur par défaut.
    static String str(JsonObject o, String key, String def) {
        // Only missing or non-primitive fields take the default; a primitive of the wrong kind can
        // throw, and setLayout catches that.
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : def;
    }

    static int num(JsonObject o, String key, int def) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : def;
    }

    static double dbl(JsonObject o, String key, double def) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsDouble() : def;
    }

    static boolean bool(JsonObject o, String key, boolean def) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsBoolean() : def;
    }

    /** Couleur "RRGGBB" ou "RRGGBBAA" (avec ou sans '#') -> ARGB int ; blanc si illisible. */
    static int parseColor(String s) {
        // "#ff000080" gives v = 0xff000080 and returns 0x80FF0000; six digits are always opaque;
        // any other length, or bad hex, gives opaque white.
        if (s == null) return 0xFFFFFFFF;
        if (s.startsWith("#")) s = s.substring(1);
        try {
            if (s.length() == 6) return 0xFF000000 | Integer.parseInt(s, 16);
            if (s.length() == 8) {
                long v = Long.parseLong(s, 16); // RRGGBBAA
                return (int) (((v & 0xFF) << 24) | (v >>> 8));
            }
        } catch (NumberFormatException ignored) {
        }
        return 0xFFFFFFFF;
    }
}
