/*
 * Draws the HUD layout the server sends and moves vanilla HUD pieces to the places that layout
 * gives them. register attaches one custom element before the chat and wraps chosen vanilla
 * elements, so each wrapper asks partDelta for a translation every frame. A layout group whose
 * first element is a "part" with a matching key sets that translation. All placement uses a
 * 480×270 design space, scaled by the smaller screen ratio, and groups are pinned to the screen by
 * anchor fractions. Static state shared across frames is the last chat width, which triggers a
 * chat rescale, and the paper doll's armour fingerprint and visibility deadline.
 */
package fr.lorvezo.mod.client.hud;

import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.client.JanusServerSession;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * One instance is registered; every piece of state it uses is static, so all wrappers and the
 * custom element see the same values.
 */
public final class HudRenderer implements HudElement {

    private HudRenderer() {
    }

    /** Épaisseur d'une ligne de texte, en pixels de la résolution de conception. */
    private static final int LINE_HEIGHT = 10;

    /** Résolution de conception (GUI 16/9) dans laquelle le constructeur dessine ses coordonnées. */
    public static final int DESIGN_WIDTH = 480;
    /**
     * vanillaPart and extractRenderState both derive the same unit from this pair, so the two stay
     * consistent only if both constants change together.
     */
    public static final int DESIGN_HEIGHT = 270;

    public static void register() {
        // Attached before CHAT, so the chat draws over this layout.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                JanusProtocol.id("hud"), new HudRenderer());
        // Les éléments de base, dessinés à leur place vanilla, sont déplaçables individuellement.
        movable("hotbar", VanillaHudElements.HOTBAR, VanillaHudElements.ARMOR_BAR,
                VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR, VanillaHudElements.AIR_BAR,
                VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.INFO_BAR, VanillaHudElements.EXPERIENCE_LEVEL);
        // Each key here must match a case in defaultRect, or partDelta returns null and the
        // element never moves.
        movable("bossbar", VanillaHudElements.BOSS_BAR);
        movable("scoreboard", VanillaHudElements.SCOREBOARD);
        movable("actionbar", VanillaHudElements.OVERLAY_MESSAGE);
        movable("title", VanillaHudElements.TITLE_AND_SUBTITLE);
    }

    /**
     * Rend déplaçable un élément vanilla : son rendu est décalé de la différence entre sa boîte
     * par défaut et celle que le constructeur lui a donnée. Un élément non posé reste à sa place.
     */
    private static void movable(String key, Identifier... ids) {
        // Every id under one key gets the same delta, so the hotbar, bars and experience level
        // move together as one block.
        for (Identifier id : ids) {
            HudElementRegistry.replaceElement(id, vanilla -> (graphics, delta) -> {
                float[] d = partDelta(key, graphics.guiWidth(), graphics.guiHeight());
                // A null delta means there is no layout, no server session, no matching part or an
                // unknown key; the vanilla drawing then runs untouched.
                if (d == null) {
                    vanilla.extractRenderState(graphics, delta);
                    return;
                }
                // Push and pop keep the translation from leaking into elements drawn later.
                graphics.pose().pushMatrix();
                graphics.pose().translate(d[0], d[1]);
                vanilla.extractRenderState(graphics, delta);
                graphics.pose().popMatrix();
            });
        }
    }

    /** Boîte par défaut (x, y, w, h) d'un élément vanilla, en pixels GUI. */
    private static int[] defaultRect(String key, int gw, int gh) {
        return switch (key) {
            case "hotbar" -> new int[]{gw / 2 - 91, gh - 50, 182, 50};
            case "bossbar" -> new int[]{gw / 2 - 91, 0, 182, 60};
            case "scoreboard" -> new int[]{gw - 100, gh / 2 - 55, 100, 110};
            case "actionbar" -> new int[]{gw / 2 - 100, gh - 74, 200, 12};
            case "title" -> new int[]{gw / 2 - 120, gh / 2 - 41, 240, 70};
            default -> null;
        };
    }

    /** Décalage (dx, dy) à appliquer pour ramener la boîte par défaut sur le composant posé. */
    public static float[] partDelta(String key, int gw, int gh) {
        float[] p = vanillaPart(key);            // {cornerX, cornerY, w, h, fx, fy} posé
        int[] d = defaultRect(key, gw, gh);      // {x, y, w, h} par défaut
        if (p == null || d == null) return null;
        // Point d'ancrage : avec la boîte posée, avec la boîte par défaut.
        float fx = p[4], fy = p[5];
        return new float[]{(p[0] + fx * p[2]) - (d[0] + fx * d[2]), (p[1] + fy * p[3]) - (d[1] + fy * d[3])};
    }

    /** Dernière largeur de chat appliquée, pour ne rescaler le chat que lorsqu'elle bouge. */
    private static int lastChatWidth = -1;

    /** Boîte d'un composant : {corner x, corner y, width, height}, en pixels GUI (vanilla). */
    public static int[] vanillaPartRect(String key) {
        float[] p = vanillaPart(key);
        // Each field is rounded on its own, so width and height can differ by one pixel from the
        // float box.
        return p == null ? null : new int[]{Math.round(p[0]), Math.round(p[1]), Math.round(p[2]), Math.round(p[3])};
    }

    /** Boîte d'un composant {x, y, w, h, fx, fy} dans l'échelle GUI rendue, ou null. */
    private static float[] vanillaPart(String key) {
        HudState.Layout layout = HudState.layout();
        if (layout == null || !JanusServerSession.isOnJanusServer()) return null;
        var mc = Minecraft.getInstance();
        int gw = mc.getWindow().getGuiScaledWidth(), gh = mc.getWindow().getGuiScaledHeight();
        // Même échelle que le rendu : la résolution de conception 480×270 ajustée à l'écran.
        float unit = Math.min(gh / (float) DESIGN_HEIGHT, gw / (float) DESIGN_WIDTH);
        int RW = Math.round(gw / unit), RH = Math.round(gh / unit);
        for (HudState.Group g : layout.groups()) {
            // Widgets never describe vanilla parts.
            if (g.widget() || g.elements().isEmpty()) continue;
            HudState.Element e = g.elements().get(0);
            if (!e.type().equals("part") || !e.key().equals(key)) continue;
            float fx = anchorX(g.anchor()), fy = anchorY(g.anchor());
            // Coin haut-gauche du groupe, dans l'échelle de conception.
            float gx = fx * RW + g.x() - fx * g.w(), gy = fy * RH + g.y() - fy * g.h();
            // fx and fy are returned so partDelta measures the default box at the same anchor
            // point.
            return new float[]{gx * unit, gy * unit, g.w() * unit, g.h() * unit, fx, fy};
        }
        return null;
    }

    /** Largeur configurée pour le chat (via son composant), en pixels mis à l'échelle, ou -1 si libre. */
    public static int chatWidth() {
        int[] r = vanillaPartRect("chat");
        // A 200-wide part gives 188; a 30-wide part is floored to 20.
        return r == null ? -1 : Math.max(20, r[2] - 12); // − marge
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        // Largeur de chat configurable : le chat est remis à l'échelle quand elle change.
        int cw = chatWidth();
        if (cw != lastChatWidth) {
            lastChatWidth = cw;
            Minecraft.getInstance().gui.getChat().rescaleChat();
        }
        HudState.Layout layout = HudState.layout();
        if (layout == null || !JanusServerSession.isOnJanusServer()) return;
        Minecraft mc = Minecraft.getInstance();
        // With the GUI hidden or no player, nothing is drawn, but the chat rescale above has
        // already run.
        if (mc.options.hideGui || mc.player == null) return;
        // Échelle commune : la résolution de conception 480×270 ajustée à l'écran.
        float unit = Math.min(graphics.guiHeight() / (float) DESIGN_HEIGHT, graphics.guiWidth() / (float) DESIGN_WIDTH);
        int RW = Math.round(graphics.guiWidth() / unit);
        int RH = Math.round(graphics.guiHeight() / unit);
        List<String> lines = HudState.lines();
        Font font = mc.font;
        var pose = graphics.pose();
        pose.pushMatrix();
        // From here on, coordinates are design pixels; drawPaperDoll gets unit to convert its box
        // back.
        pose.scale(unit, unit);
        for (HudState.Group g : layout.groups()) {
            // Seuls les widgets portent une échelle.
            float s = g.widget() ? g.scale() : 1.0f;
            // Un groupe texte se mesure sur son premier élément : sa largeur (600 par défaut)
            // et la hauteur d'une ligne.
            int gw, gh;
            if (!g.widget() && !g.elements().isEmpty()
                    && g.elements().get(0).type().equals("text")) {
                HudState.Element te0 = g.elements().get(0);
                // A first text element with width 0 makes the group 600 design pixels wide for
                // anchoring.
                gw = te0.w() > 0 ? te0.w() : 600;
                // À la hauteur d'une ligne de texte réelle (round(10 × échelle)) : l'ancre ne
                // bouge pas quand on agrandit/rétrécit le texte.
                gh = Math.round(LINE_HEIGHT * te0.scale());
            } else {
                gw = Math.round(g.w() * s);
                gh = Math.round(g.h() * s);
            }
            float fx = anchorX(g.anchor()), fy = anchorY(g.anchor());
            int gx = Math.round(fx * RW + g.x() - fx * gw);
            int gy = Math.round(fy * RH + g.y() - fy * gh);

            // A player group draws only the doll; its other elements are skipped.
            if (!g.widget() && !g.elements().isEmpty()
                    && g.elements().get(0).type().equals("player")) {
                drawPaperDoll(graphics, mc.player, g.elements().get(0), gx, gy, gw, gh, unit);
                continue;
            }
            for (int i = 0; i < g.elements().size(); i++) {
                // shown also checks the element's ancestors, so hiding a parent hides its whole
                // subtree.
                if (!HudState.shown(g.elements(), lines, i)) continue;
                // groupW is passed only for widgets, so text in a plain group with width 0 gets no
                // zone and is neither aligned nor shrunk.
                drawElement(graphics, font, lines, g.elements(), i, gx, gy, s, g.widget() ? g.w() : 0);
            }
        }
        pose.popMatrix();
    }

    public static void drawElement(GuiGraphicsExtractor graphics, Font font, List<String> lines,
                                    List<HudState.Element> els, int index, int gx, int gy, float s, int groupW) {
        var e = els.get(index);
        // The offset is the sum over the parent chain, scaled by the widget scale afterwards.
        int x = gx + Math.round(HudState.absX(els, index) * s);
        int y = gy + Math.round(HudState.absY(els, index) * s);
        int w = Math.round(e.w() * s), h = Math.round(e.h() * s);
        // Forme texturée : dessinée depuis l'image, en 9 tranches.
        if (e.shaped()) {
            HudState.Image im = HudState.image(e.image());
            if (im != null) HudState.blitShape(graphics, im, e.slice(), e.w(), x, y, w, h, -1);
            return;
        }
        // Only rect, image and text draw here; any other type without an image draws nothing.
        switch (e.type()) {
            case "rect" -> graphics.fill(x, y, x + w, y + h, e.color());
            case "image" -> {
                HudState.Image im = HudState.image(e.image());
                if (im == null) return;
                // The whole texture is stretched to w×h and tinted by the element colour.
                graphics.blit(RenderPipelines.GUI_TEXTURED, im.texture(), x, y, 0, 0,
                        w, h, im.width(), im.height(), im.width(), im.height(), e.color());
            }
            case "text" -> {
                // A line index of 0 or more takes the server line; an index past the end yields
                // "", which is then skipped.
                String text = e.line() >= 0 ? (e.line() < lines.size() ? lines.get(e.line()) : "") : e.text();
                // La visibilité (visLine) est gérée à l'arbre : on dessine ce nœud dès ici.
                if (text.isEmpty()) return;
                // Zone de texte = la largeur de l'élément, sinon la largeur restante du widget :
                // on mesure et on aligne en conséquence.
                float fs = e.scale() * s;
                int zone = e.w() > 0 ? Math.round(e.w() * s)
                        : (groupW > 0 ? Math.round((groupW - e.x()) * s) : 0);
                Component c = Component.literal(text);
                int natural = font.width(c);
                // Un texte trop large est réduit pour tenir dans la zone.
                if (zone > 0 && natural * fs > zone) fs = zone / (float) natural;
                int width = Math.round(natural * fs);
                int tx = x;
                // Integer division, so an odd leftover space puts the extra pixel on the right.
                if (zone > 0 && e.align().equals("center")) tx = x + (zone - width) / 2;
                else if (zone > 0 && e.align().equals("right")) tx = x + zone - width;
                int ty = y + Math.round(fs);
                // Colours whose alpha is below 4 are drawn opaque: "#ff000000" parses to
                // 0x00FF0000 and is drawn as 0xFFFF0000.
                int argb = (e.color() & 0xFC000000) == 0 ? (e.color() | 0xFF000000) : e.color();
                // At exactly 1.0 the text is drawn without touching the pose.
                if (fs == 1.0f) {
                    graphics.text(font, c, tx, ty, argb, e.shadow());
                } else {
                    // Mise à l'échelle visuelle autour du point (tx, ty) — l'ancre reste au bord gauche.
                    var pose = graphics.pose();
                    pose.pushMatrix();
                    pose.translate(tx, ty);
                    pose.scale(fs, fs);
                    graphics.text(font, c, 0, 0, argb, e.shadow());
                    pose.popMatrix();
                }
            }
        }
    }

    /** Paper Doll : personnage du joueur dans sa boîte (gx, gy, gw, gh), à l'échelle `unit`.
     *  Apparaît à l'activité ou au changement d'armure, s'efface après un délai si inactif. */
    private static void drawPaperDoll(GuiGraphicsExtractor graphics, LocalPlayer player, HudState.Element e,
                                       int gx, int gy, int gw, int gh, float unit) {
        long now = System.currentTimeMillis();
        // Empreinte de l'armure portée : un changement fait réapparaître le personnage.
        int armor = 1;
        for (var slot : EquipmentSlot.values()) {
            // The fingerprint chains hashes with 31 over the armour slots in enum order, so any
            // change in an armour item or its components alters it.
            if (slot.isArmor()) armor = armor * 31 + ItemStack.hashItemAndComponents(player.getItemBySlot(slot));
        }
        boolean active = player.isSprinting() || player.isCrouching() || player.isSwimming()
                || player.isFallFlying() || player.getAbilities().flying
                || player.isPassenger() || player.isAutoSpinAttack();
        // While the field is still 0, the first fingerprint is only recorded, so the doll does not
        // show up on its own when play starts.
        if (armor != paperDollArmor) { if (paperDollArmor != 0) active = true; paperDollArmor = armor; }
        // Each active frame pushes the deadline 2000 ms ahead; the doll hides 2 s after the last
        // active frame.
        if (active) paperDollUntil = now + PAPER_DOLL_LINGER_MS;
        // `always` : visible en permanence ; sinon, masqué après le délai d'inactivité.
        if (!e.always() && now > paperDollUntil) return;
        // Pixels de conception → pixels GUI.
        int x0 = Math.round(gx * unit), y0 = Math.round(gy * unit);
        int x1 = Math.round((gx + gw) * unit), y1 = Math.round((gy + gh) * unit);
        // A box 105 GUI pixels tall gives a model size of 50.
        int size = Math.max(1, Math.round((y1 - y0) / 2.1f));
        float cx = (x0 + x1) / 2.0f, cy = (y0 + y1) / 2.0f;
        // `always` : le personnage regarde droit devant ; sinon il regarde de côté.
        InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, x0, y0, x1, y1, size, 0.0625f,
                e.always() ? cx : cx + 120, cy, player);
    }

    /**
     * Position (0..1) de l'ancre : le point de calage d'un composant, d'un panneau, et
     * le pivot de la boîte qui se mesure dessus.
     */
    private static float anchorX(String a) {
        // Names outside these cases, including the top row and left column, map to 0.
        return switch (a) {
            case "top_middle", "center", "bottom_middle" -> 0.5f;
            case "top_right", "right_middle", "bottom_right" -> 1f;
            default -> 0f;
        };
    }

    /**
     * Same rule vertically: unknown names map to the top edge.
     */
    private static float anchorY(String a) {
        return switch (a) {
            case "left_middle", "center", "right_middle" -> 0.5f;
            case "bottom_left", "bottom_middle", "bottom_right" -> 1f;
            default -> 0f;
        };
    }

    /**
     * Holds 0 until the first doll frame; see the check in drawPaperDoll.
     */
    private static int paperDollArmor;
    /** Durée d'affichage du personnage après la dernière activité (ms). */
    private static final long PAPER_DOLL_LINGER_MS = 2000;
    /**
     * Starts at 0, so the doll stays hidden until the first activity unless the element sets
     * always.
     */
    private static long paperDollUntil;
}
