/*
 * Draws a menu button in one of two styles, a filled gradient pill or a translucent outlined
 * ghost, and runs the supplied action on press. Each draw advances a smoothed hover value from the
 * time since the previous draw, and that value drives the halo, tints, text alpha and a small
 * upward lift. The label is centred and shrunk to fit the width; an optional sub line is stacked
 * below it at three-quarter scale.
 */
package fr.lorvezo.mod.client.menu;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * Bouton du menu : pilule pleine à la couleur d'accent ou bouton fantôme
 * translucide. Au survol, halo et teinte d'accent apparaissent en fondu et
 * le texte remonte d'un pixel.
 */
public class MenuButton extends AbstractButton {

    public enum Style {
        /** Pilule pleine, couleur d'accent. */
        PRIMARY,
        /** Bouton fantôme : fond translucide, contour clair. */
        GHOST
    }

    /**
     * A null style falls through to the GHOST drawing branch, since only PRIMARY is tested.
     */
    private final Style style;
    private final Runnable action;

    private int accent;
    private float textScale = 1.0F;
    private Component sub;
    /**
     * Read only by the GHOST branch, where it switches the fill to the accent and holds the border
     * tint fully on.
     */
    private boolean selected;

    /** Survol lissé 0→1 — pilote halo + teinte d'accent. */
    private float hover;
    /**
     * Time of the previous draw in milliseconds; zero means never drawn, so the first frame uses a
     * zero delta and hover stays put.
     */
    private long lastFrame;

    public MenuButton(
            int x,
            int y,
            int width,
            int height,
            Component message,
            Style style,
            int accent,
            Runnable action
    ) {
        super(x, y, width, height, message);
        this.style = style;
        this.accent = accent;
        this.action = action;
    }

    public MenuButton textScale(float scale) {
        this.textScale = scale;

        return this;
    }

    public void setSub(Component sub) {
        this.sub = sub;
    }

    /** Ligne actuellement sélectionnée. */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAccent(int accent) {
        this.accent = accent;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        this.action.run();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        long now = Util.getMillis();
        // Seconds since the last draw, capped at 0.1; from 1/12 s upward the easing factor below
        // reaches 1 and hover snaps straight to its target.
        float delta = this.lastFrame == 0L ? 0.0F : Math.min(0.1F, (now - this.lastFrame) / 1000.0F);
        this.lastFrame = now;

        float target = this.active && this.isHoveredOrFocused() ? 1.0F : 0.0F;
        // Exponential easing over the remaining gap: at 60 frames per second delta is about
        // 0.0167, giving a factor of 0.2, so hover rises 0.2, 0.36, 0.49 on successive frames.
        this.hover += (target - this.hover) * Math.min(1.0F, delta * 12.0F);

        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        float alpha = this.alpha;

        if (this.style == Style.PRIMARY) {
            // Inactive buttons use a fixed base in place of the accent for both halo and fill.
            int base = this.active ? this.accent : 0xFF4B5563;

            // Halo d'accent, visible au survol.
            if (this.hover > 0.01F) {
                // Halo alpha reaches 60 times widget alpha at full hover; it is drawn first and 2
                // px larger on every side, so the fill covers all but a ring.
                int glow = Colors.withAlpha(base, (int) (60.0F * this.hover * alpha));
                Colors.roundRect(graphics, x - 2, y - 2, w + 4, h + 4, glow);
            }

            // The fraction mixed with white rises from 0.18 to 0.30 as hover goes from 0 to 1,
            // while the fraction mixed with black falls from 0.12 to 0.04.
            int top = Colors.withAlpha(
                    Colors.mix(base, 0xFFFFFFFF, 0.18F + 0.12F * this.hover), (int) (255.0F * alpha)
            );
            int bottom = Colors.withAlpha(
                    Colors.mix(base, 0xFF000000, 0.12F - 0.08F * this.hover), (int) (255.0F * alpha)
            );
            Colors.roundGradient(graphics, x, y, w, h, top, bottom);
            graphics.fill(x + 2, y + 1, x + w - 2, y + 2, Colors.withAlpha(0xFFFFFFFF, (int) (70.0F * alpha)));
        } else {
            float on = this.selected ? 1.0F : this.hover;

            // Fill alpha runs 60 to 90 on the accent when selected, 22 to 52 on white otherwise,
            // as hover goes from 0 to 1.
            int bg = this.selected
                    ? Colors.withAlpha(this.accent, (int) ((60.0F + 30.0F * this.hover) * alpha))
                    : Colors.withAlpha(0xFFFFFFFF, (int) ((22.0F + 30.0F * this.hover) * alpha));
            Colors.roundRect(graphics, x, y, w, h, bg);

            // Below 0.01 the mix is skipped and the border stays plain white; its alpha climbs
            // from 45 to 125 as on rises.
            int border = Colors.withAlpha(
                    on > 0.01F ? Colors.mix(0xFFFFFFFF, this.accent, on) : 0xFFFFFFFF,
                    (int) ((45.0F + 80.0F * on) * alpha)
            );
            Colors.roundOutline(graphics, x, y, w, h, border);
        }

        Font font = Minecraft.getInstance().font;
        // PRIMARY text takes onColor of the accent even when inactive; GHOST text is white with
        // alpha 200 to 255 following hover.
        int textColor = this.style == Style.PRIMARY
                ? Colors.withAlpha(Colors.onColor(this.accent), (int) (255.0F * alpha))
                : Colors.withAlpha(0xFFFFFFFF, (int) ((200.0F + 55.0F * this.hover) * alpha));
        // Léger décalage vers le haut au survol.
        int lift = Math.round(this.hover * 1.0F);

        if (this.sub == null) {
            float scale = fit(font, getMessage(), this.textScale, w - 8);
            drawCentered(graphics, font, getMessage(), x + w / 2.0F, y + h / 2.0F - font.lineHeight * scale / 2.0F + 1.0F - lift, scale, textColor);
        } else {
            float mainScale = this.textScale;
            float subScale = 0.75F;
            // Stack height is main line, 2 px gap, sub line: with lineHeight 9, mainScale 1 and h
            // 40 that is 17.75, so topY is y + 11.125 + 1 − lift.
            float totalHeight = font.lineHeight * mainScale + 2.0F + font.lineHeight * subScale;
            float topY = y + (h - totalHeight) / 2.0F + 1.0F - lift;
            drawCentered(graphics, font, getMessage(), x + w / 2.0F, topY,
                    fit(font, getMessage(), mainScale, w - 8), textColor);
            drawCentered(graphics, font, this.sub, x + w / 2.0F, topY + font.lineHeight * mainScale + 2.0F,
                    fit(font, this.sub, subScale, w - 8),
                    Colors.withAlpha(textColor, (int) (190.0F * alpha)));
        }
    }

    /**
     * Échelle effective = {@code scale} réduite si le texte dépasserait
     * {@code maxWidth}.
     */
    static float fit(Font font, Component text, float scale, int maxWidth) {
        // Math.max keeps an empty label from dividing by zero. Example: width 120, maxWidth 92,
        // scale 1 gives min(1, 0.767) = 0.767.
        return Math.min(scale, (float) maxWidth / Math.max(1, font.width(text)));
    }

    /** Dessin du texte centré horizontalement en {@code (cx, y)}, mis à l'échelle. */
    static void drawCentered(GuiGraphicsExtractor graphics, Font font, Component text, float cx, float y, float scale, int color) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(cx, y);
        graphics.pose().scale(scale, scale);
        // Drawn at minus half the width in scaled space, so after scaling the text's centre lands
        // on cx; the push and pop keep the transform out of later draws.
        graphics.text(font, text, -font.width(text) / 2, 0, color, false);
        graphics.pose().popMatrix();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
