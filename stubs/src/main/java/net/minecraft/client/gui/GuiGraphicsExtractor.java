/* Stand-in for the game's GUI drawing class (written from the mod's calls): a recorder. Each draw
   call appends one readable line (see drawn()), positions passed through the pose; nothing is
   rasterised. */
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> drawn = new ArrayList<>();
    /** Screen rectangle of the draw being recorded (min x, min y, max x, max y). */
    private float[] bounds;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() { return guiWidth; }

    public int guiHeight() { return guiHeight; }

    public Matrix3x2fStack pose() { return pose; }

    /** What was drawn so far, one line per draw call, in order. */
    public List<String> drawn() { return drawn; }

    public void clear() { drawn.clear(); }

    // --- rectangles ---

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill " + rect(x1, y1, x2, y2) + " " + hex(color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        record("gradient " + rect(x1, y1, x2, y2) + " " + hex(top) + " " + hex(bottom));
    }

    public void horizontalLine(int x1, int x2, int y, int color) {
        fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    public void verticalLine(int x, int y1, int y2, int color) {
        fill(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color);
    }

    /** A one-pixel frame inside the rectangle (x, y, width, height). */
    public void outline(int x, int y, int width, int height, int color) {
        record("outline " + rect(x, y, x + width, y + height) + " " + hex(color));
    }

    // --- scissor ---

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        // The rectangle is pushed as given after the pose, without intersecting it with the
        // scissor already on the stack as the game does, and it only labels later draws in record;
        // nothing outside it is cut.
        scissors.push(new int[]{Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y)});
    }

    public void disableScissor() {
        // Popping an empty stack is ignored here, where the game throws an IllegalStateException.
        if (!scissors.isEmpty()) scissors.pop();
    }

    // --- text ---

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) drawText(text, x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text != null) drawText(text.getString(), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if (text != null) drawText(text.text(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void centeredText(Font font, String text, int cx, int y, int color) {
        text(font, text, cx - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int cx, int y, int color) {
        text(font, text, cx - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, FormattedCharSequence text, int cx, int y, int color) {
        text(font, text, cx - font.width(text) / 2, y, color, true);
    }

    private void drawText(String raw, int x, int y, int color, boolean shadow) {
        String text = Font.strip(raw);
        // Fully transparent or empty text draws nothing.
        if ((color >>> 24) == 0 || text.isEmpty()) return;
        float s = scale();
        // Called only to set bounds for the off-screen check in record; each code point counts as
        // CHAR_WIDTH wide, unlike the game's font, whose glyphs differ in width.
        rect(x, y, x + Font.CHAR_WIDTH * text.codePointCount(0, text.length()), y + 9);
        record("text " + point(x, y) + " " + hex(color) + " \"" + text.replace("\n", "\\n") + "\""
                + (shadow ? " shadow" : "") + (Math.abs(s - 1f) > 1e-3 ? " scale " + num(s) : ""));
    }

    // --- textures and sprites ---

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        record("blit " + texture + " " + rect(x, y, x + width, y + height) + " uv " + num(u) + " " + num(v)
                + " " + uWidth + "x" + vHeight + " of " + textureWidth + "x" + textureHeight
                + (color == -1 ? "" : " " + hex(color)));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, uWidth, vHeight, textureWidth, textureHeight, -1);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, -1);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        record("sprite " + sprite + " " + rect(x, y, x + width, y + height));
    }

    /** Part (u, v, width, height) of a sprite of size spriteWidth x spriteHeight, drawn at (x, y). */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int spriteWidth, int spriteHeight, int u, int v,
                           int x, int y, int width, int height) {
        record("sprite " + sprite + " " + rect(x, y, x + width, y + height) + " part " + u + " " + v
                + " of " + spriteWidth + "x" + spriteHeight);
    }

    // --- items and entities ---

    public void item(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        record("item " + stack.getHoverName().getString() + " x" + stack.getCount() + " " + rect(x, y, x + 16, y + 16));
    }

    /** An entity drawn inside a box (the inventory's player doll). */
    public void entity(String what, int x1, int y1, int x2, int y2, int size) {
        record("entity " + what + " " + rect(x1, y1, x2, y2) + " size " + size);
    }

    // --- helpers ---

    /** Records a draw, unless it lies wholly outside the GUI area (then nothing of it shows). */
    private void record(String line) {
        float[] b = bounds;
        bounds = null;
        if (b != null && (b[2] <= 0 || b[3] <= 0 || b[0] >= guiWidth || b[1] >= guiHeight)) return;
        int[] clip = scissors.peek();
        drawn.add(clip == null ? line : line + " clip[" + clip[0] + " " + clip[1] + " " + clip[2] + " " + clip[3] + "]");
    }

    private float scale() {
        return (float) Math.sqrt(Math.abs(pose.m00() * pose.m11() - pose.m01() * pose.m10()));
    }

    private String point(float x, float y) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        return Math.round(p.x) + " " + Math.round(p.y);
    }

    private String rect(float x1, float y1, float x2, float y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f c = pose.transformPosition(x2, y2, new Vector2f());
        bounds = new float[]{Math.min(a.x, c.x), Math.min(a.y, c.y), Math.max(a.x, c.x), Math.max(a.y, c.y)};
        return point(x1, y1) + " " + point(x2, y2);
    }

    private static String hex(int color) {
        return String.format(Locale.ROOT, "#%08X", color);
    }

    private static String num(float f) {
        return f == Math.rint(f) ? Integer.toString((int) f) : String.format(Locale.ROOT, "%.2f", f);
    }
}
