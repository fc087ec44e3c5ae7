/*
 * Colour helpers of the menu: ARGB arithmetic (alpha replaced, per-channel blend, a readable text
 * colour over a background) and the rounded shapes the menu draws (filled, vertical gradient,
 * outline). A "rounded" shape is a rectangle whose four corner pixels are left out, which reads as
 * a soft corner at GUI scale.
 */
package fr.lorvezo.mod.client.menu;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Couleurs et formes arrondies du menu Janus (MenuButton, JanusTitleScreen,
 * JanusReconnectScreen, LeaderboardScreen).
 */
public final class Colors {
    private Colors() {}

    /** Même couleur, octet alpha remplacé (borné à 0..255), RVB conservé. */
    public static int withAlpha(int argb, int alpha) {
        int a = Math.max(0, Math.min(255, alpha));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Mélange canal par canal (alpha compris) : t = 0 donne {@code from}, t = 1 donne {@code to} ;
     * mix(c, blanc, 0.12) éclaircit c de 12 %. t est borné à 0..1.
     */
    public static int mix(int from, int to, float t) {
        float k = Math.max(0.0F, Math.min(1.0F, t));
        int out = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = from >>> shift & 0xFF;
            int b = to >>> shift & 0xFF;
            out |= Math.round(a + (b - a) * k) << shift;
        }
        return out;
    }

    /** Couleur de texte lisible sur ce fond : sombre sur un fond clair, blanc sinon. */
    public static int onColor(int argb) {
        int r = argb >> 16 & 0xFF, g = argb >> 8 & 0xFF, b = argb & 0xFF;
        // Luminance perçue (pondérations usuelles) : au-delà de la moitié, le blanc se lit mal.
        float luma = 0.299F * r + 0.587F * g + 0.114F * b;
        return luma > 150.0F ? 0xFF111827 : 0xFFFFFFFF;
    }

    /** Rectangle plein aux coins arrondis d'un pixel. */
    public static void roundRect(GuiGraphicsExtractor g, int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) return;
        if (width < 3 || height < 3) {
            g.fill(x, y, x + width, y + height, color);
            return;
        }
        // Rangées haute et basse raccourcies d'un pixel de chaque côté, corps plein entre les deux.
        g.fill(x + 1, y, x + width - 1, y + 1, color);
        g.fill(x, y + 1, x + width, y + height - 1, color);
        g.fill(x + 1, y + height - 1, x + width - 1, y + height, color);
    }

    /** Rectangle arrondi en dégradé vertical, {@code top} en haut vers {@code bottom} en bas. */
    public static void roundGradient(GuiGraphicsExtractor g, int x, int y, int width, int height, int top, int bottom) {
        if (width <= 0 || height <= 0) return;
        if (width < 3 || height < 3) {
            g.fillGradient(x, y, x + width, y + height, top, bottom);
            return;
        }
        // Les rangées extrêmes prennent la couleur de leur bord ; le corps porte le dégradé.
        g.fill(x + 1, y, x + width - 1, y + 1, top);
        g.fillGradient(x, y + 1, x + width, y + height - 1, top, bottom);
        g.fill(x + 1, y + height - 1, x + width - 1, y + height, bottom);
    }

    /** Contour d'un pixel d'épaisseur, coins arrondis (les quatre pixels d'angle restent vides). */
    public static void roundOutline(GuiGraphicsExtractor g, int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) return;
        if (width < 3 || height < 3) {
            g.fill(x, y, x + width, y + height, color);
            return;
        }
        g.fill(x + 1, y, x + width - 1, y + 1, color);                      // haut
        g.fill(x + 1, y + height - 1, x + width - 1, y + height, color);    // bas
        g.fill(x, y + 1, x + 1, y + height - 1, color);                     // gauche
        g.fill(x + width - 1, y + 1, x + width, y + height - 1, color);     // droite
    }
}
