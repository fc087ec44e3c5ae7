/*
 * Lays out and paints vanilla container screens (player inventory, crafting table, single and
 * large chest, furnace) from a Screen layout whose "part" elements override the default part spots
 * in PARTS. partPos turns a part key into {x, y, visible}, and both halves of the class read it.
 * placeSlots writes slot coordinates through SlotAccessor, and the draw methods paint cells,
 * arrows, labels and sprites at the same offsets from the menu's top-left corner. Every draw
 * method first calls drawBase, which paints the background, the non-part elements and the shared
 * inventory and hotbar grids. Slots and art stay aligned only when placeSlots and the draw method
 * receive the same Screen.
 */
package fr.lorvezo.mod.client.ui;

import fr.lorvezo.mod.client.hud.HudRenderer;
import fr.lorvezo.mod.client.hud.HudState;
import fr.lorvezo.mod.client.hud.ScreenState;
import fr.lorvezo.mod.client.hud.ScreenState.Screen;
import fr.lorvezo.mod.mixin.SlotAccessor;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/** Renders a vanilla container screen from its layout, drawing the vanilla art
 * (cells, arrows, flame, label colour) with fills and sprites. */
@SuppressWarnings("java:S3776")
public final class VanillaSkin {
    private VanillaSkin() {}

    /**
     * Used for both axes to push hidden slots and the recipe-book button far outside the visible
     * area.
     */
    private static final int OFFSCREEN = -32000;
    /**
     * Every label in this class uses this colour and is drawn without a shadow.
     */
    private static final int LABEL = 0xFF404040;

    /** A movable part of a vanilla interface and its default spot. */
    public record Part(String key, int x, int y, int w, int h) {}

    /**
     * Keyed by Screen.vanilla(). Each Part's x and y are the default offset from the menu's
     * top-left corner, used when the layout has no matching part element.
     */
    public static final Map<String, Part[]> PARTS = Map.of(
            "inventory", new Part[] {
                new Part("player", 7, 7, 90, 72),
                new Part("crafting", 96, 18, 74, 36),
                new Part("inventory", 7, 86, 162, 54),
                new Part("hotbar", 7, 143, 162, 18)},
            "crafting_table", new Part[] {
                new Part("crafting", 29, 16, 120, 54),
                new Part("inventory", 7, 86, 162, 54),
                new Part("hotbar", 7, 143, 162, 18)},
            "chest", new Part[] {
                new Part("container", 7, 21, 162, 54),
                new Part("inventory", 7, 86, 162, 54),
                new Part("hotbar", 7, 143, 162, 18)},
            "chest_large", new Part[] {
                new Part("container", 7, 21, 162, 108),
                new Part("inventory", 7, 140, 162, 54),
                new Part("hotbar", 7, 197, 162, 18)},
            "furnace", new Part[] {
                new Part("input", 50, 15, 18, 18),
                new Part("fuel", 50, 53, 18, 18),
                new Part("output", 108, 30, 26, 26),
                new Part("flame", 53, 36, 13, 13),
                new Part("arrow", 77, 35, 22, 15),
                new Part("inventory", 7, 86, 162, 54),
                new Part("hotbar", 7, 143, 162, 18)});

    /** A position that moves the recipe-book button off screen. */
    public static ScreenPosition recipeButtonOffscreen() {
        return new ScreenPosition(OFFSCREEN, OFFSCREEN);
    }

    /** The active vanilla skin for the given screen, as reported by {@link ScreenState}. */
    public static Screen active(String screen) {
        return ScreenState.activeVanilla(screen);
    }

    /**
     * The default lookup keeps the last matching Part, while the layout lookup returns the first
     * matching element. A layout part is only consulted when PARTS defines that key for the skin.
     * An unknown skin or key yields {0, 0, 0}, which every caller treats as hidden. For example,
     * an unedited chest gives partPos(s, "container") = {7, 21, 1}.
     */
    public static int[] partPos(Screen s, String key) {
        Part def = null;
        for (Part p : PARTS.getOrDefault(s.vanilla(), new Part[0])) {
            if (p.key().equals(key)) def = p;
        }
        if (def == null) return new int[] {0, 0, 0};
        for (HudState.Element e : s.elements()) {
            if (e.type().equals("part") && e.key().equals(key)) {
                return new int[] {e.x(), e.y(), e.hidden() ? 0 : 1}; // {x, y, visible 1/0}
            }
        }
        return new int[] {def.x(), def.y(), 1};
    }

    /**
     * A hidden part sends the slot to OFFSCREEN instead of skipping it, so the slot leaves the
     * visible area rather than keeping its old coordinates.
     */
    private static void place(Slot slot, int[] part, int dx, int dy) {
        ((SlotAccessor) slot).janus$setX(part[2] != 0 ? part[0] + dx : OFFSCREEN);
        ((SlotAccessor) slot).janus$setY(part[2] != 0 ? part[1] + dy : OFFSCREEN);
    }

    /**
     * Places 27 main-inventory slots starting at index first, then 9 hotbar slots. The size checks
     * stop early on shorter menus. Cells sit 18 px apart and items 1 px inside each cell, so i =
     * 10 gives column 1, row 1, at (19, 19) from the part.
     */
    private static void placePlayerSlots(Screen s, AbstractContainerMenu menu, int first) {
        int[] main = partPos(s, "inventory");
        int[] hot = partPos(s, "hotbar");
        for (int i = 0; i < 27 && first + i < menu.slots.size(); i++) {
            place(menu.slots.get(first + i), main, 1 + 18 * (i % 9), 1 + 18 * (i / 9));
        }
        for (int i = 0; i < 9 && first + 27 + i < menu.slots.size(); i++) {
            place(menu.slots.get(first + 27 + i), hot, 1 + 18 * i, 1);
        }
    }

    /** Reposition a vanilla menu's slots from {@code s}'s layout. Indices follow each menu's
     * construction order; unknown vanilla keys leave the slots untouched. */
    public static void placeSlots(Screen s, AbstractContainerMenu menu) {
        // Each case reads fixed slot indices with List.get, so the menu must have at least the
        // slots that case names. Only slot 45 and the player block are size-checked.
        switch (s.vanilla()) {
            case "inventory" -> {
                int[] p = partPos(s, "player");
                int[] cr = partPos(s, "crafting");
                // The result item sits at the crafting part plus (57, 9): 1 px inside the cell
                // that drawInventory paints at (56, 8).
                place(menu.slots.get(0), cr, 57, 9);
                for (int i = 1; i <= 4; i++) place(menu.slots.get(i), cr, 1 + 18 * ((i - 1) % 2), 1 + 18 * ((i - 1) / 2));
                // Slots 5 to 8 form a single column at the player part's left edge, over the 1x4
                // cell column drawn there.
                for (int i = 5; i <= 8; i++) place(menu.slots.get(i), p, 1, 1 + 18 * (i - 5));
                placePlayerSlots(s, menu, 9);
                // Slot 45, when present, lands 1 px inside the extra cell drawn at the player part
                // plus (72, 54).
                if (menu.slots.size() > 45) place(menu.slots.get(45), p, 73, 55);
            }
            case "crafting_table" -> {
                int[] cr = partPos(s, "crafting");
                // The 26x26 result cell is drawn at (94, 14); a 16 px item centred in it has a 5
                // px margin, giving (99, 19).
                place(menu.slots.get(0), cr, 99, 19);
                for (int i = 1; i <= 9; i++) place(menu.slots.get(i), cr, 1 + 18 * ((i - 1) % 3), 1 + 18 * ((i - 1) / 3));
                placePlayerSlots(s, menu, 10);
            }
            case "chest", "chest_large" -> {
                int[] ct = partPos(s, "container");
                // The last 36 slots belong to the player. A 63-slot single chest gives n = 27 (3
                // rows), and a 90-slot large chest gives n = 54 (6 rows).
                int n = menu.slots.size() - 36;
                for (int i = 0; i < n; i++) place(menu.slots.get(i), ct, 1 + 18 * (i % 9), 1 + 18 * (i / 9));
                placePlayerSlots(s, menu, n);
            }
            case "furnace" -> {
                place(menu.slots.get(0), partPos(s, "input"), 1, 1);
                place(menu.slots.get(1), partPos(s, "fuel"), 1, 1);
                // The offset of 5 centres the item in the 26x26 big cell, the same as the
                // crafting-table result.
                place(menu.slots.get(2), partPos(s, "output"), 5, 5);
                placePlayerSlots(s, menu, 3);
            }
            default -> {}
        }
    }

    // ── Art ───────────────────────────────────────────────────────────────────

    private static void cells(GuiGraphicsExtractor g, int x, int y, int cols, int rows) {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) PluginContainerScreen.drawCell(g, x + 18 * c, y + 18 * r);
        }
    }

    /**
     * The fills overlap. White covers 26x26, dark covers 25x25 and leaves a 1 px white strip on
     * the right and bottom, and the face inset by 1 leaves the dark edge on the top and left.
     */
    private static void bigCell(GuiGraphicsExtractor g, int x, int y) {
        // The 26x26 output cell: dark top/left, light bottom/right.
        g.fill(x, y, x + 26, y + 26, 0xFFFFFFFF);
        g.fill(x, y, x + 25, y + 25, 0xFF373737);
        g.fill(x + 1, y + 1, x + 25, y + 25, 0xFF8B8B8B);
    }

    /** A processing arrow: a strip of {@code len - 5} pixels followed by a 5-pixel head. */
    private static void arrow(GuiGraphicsExtractor g, int ax, int ay, int len, int color) {
        // With len 22, the 4 px shaft runs from ax to ax + 17. The head columns at ax + 17 to ax +
        // 21 are 10, 8, 6, 4 and 2 px tall, narrowing to the tip.
        g.fill(ax, ay + 3, ax + len - 5, ay + 7, color);
        for (int i = 0; i < 5; i++) g.fill(ax + len - 5 + i, ay + i, ax + len - 4 + i, ay + 10 - i, color);
    }

    private static void dialog(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // The dialog pane: black rounded border, white top-left, dark bottom-right.
        int bk = 0xFF000000, lt = 0xFFFFFFFF, dk = 0xFF555555, face = 0xFFC6C6C6;
        // These two fills form a cross that cuts 3 px off each corner. The next four 1 px lines
        // step the cut corners back in to round them.
        g.fill(x + 3, y, x + w - 3, y + h, bk);
        g.fill(x, y + 3, x + w, y + h - 3, bk);
        g.fill(x + 1, y + 2, x + 2, y + h - 2, bk);
        g.fill(x + 2, y + 1, x + w - 2, y + 2, bk);
        g.fill(x + w - 2, y + 2, x + w - 1, y + h - 2, bk);
        g.fill(x + 2, y + h - 2, x + w - 2, y + h - 1, bk);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, face);
        // The light bands stop 4 px short of the far edges, and the dark bands start 4 px in. They
        // never overlap, so the top-right and bottom-left 2x2 corners keep the face colour.
        g.fill(x + 2, y + 2, x + w - 4, y + 4, lt);
        g.fill(x + 2, y + 2, x + 4, y + h - 4, lt);
        g.fill(x + 4, y + h - 4, x + w - 2, y + h - 2, dk);
        g.fill(x + w - 4, y + 4, x + w - 2, y + h - 2, dk);
    }

    private static void label(
            GuiGraphicsExtractor g, net.minecraft.client.gui.Font font, net.minecraft.network.chat.Component text, int x, int y) {
        g.text(font, text, x, y, LABEL, false);
    }

    private static void labelCentered(
            GuiGraphicsExtractor g, net.minecraft.client.gui.Font font, net.minecraft.network.chat.Component text, int cx, int y) {
        // Integer halving of the width. A 40 px text centred at cx = 100 starts at 80.
        g.text(font, text, cx - font.width(text) / 2, y, LABEL, false);
    }

    private static net.minecraft.network.chat.Component inventoryLabel() {
        return net.minecraft.network.chat.Component.translatable("container.inventory");
    }

    private static net.minecraft.network.chat.Component craftingLabel() {
        return net.minecraft.network.chat.Component.translatable("container.crafting");
    }

    /**
     * invLabelDx and invLabelDy offset the "Inventory" label from the inventory part. A dy of 0
     * suppresses the label, as drawInventory does.
     */
    private static void drawBase(Screen s, GuiGraphicsExtractor g, int xo, int yo, int invLabelDx, int invLabelDy) {
        Minecraft mc = Minecraft.getInstance();
        // Unless 'noBackground' is set, a background with zero alpha draws the vanilla dialog pane;
        // any other background colour is filled instead.
        if (!s.noBackground()) {
            // The unsigned shift isolates the alpha byte without sign extension, so an alpha of
            // 0x80 reads as 128 rather than a negative value.
            if ((s.background() >>> 24) == 0) dialog(g, xo, yo, s.w(), s.h());
            else g.fill(xo, yo, xo + s.w(), yo + s.h(), s.background());
        }
        // Non-part skin elements are drawn first, beneath the vanilla parts.
        List<HudState.Element> els = s.elements();
        List<String> lines = HudState.lines();
        for (int i = 0; i < els.size(); i++) {
            // Part elements only reposition art. The specific draw method paints them after this
            // loop, so they appear above these elements.
            if (els.get(i).type().equals("part")) continue;
            // The whole list and the index are passed, so drawElement can resolve the element
            // within its list.
            HudRenderer.drawElement(g, mc.font, lines, els, i, xo, yo, 1.0f, s.w());
        }
        int[] inv = partPos(s, "inventory");
        if (inv[2] != 0) {
            cells(g, xo + inv[0], yo + inv[1], 9, 3);
            if (invLabelDy != 0) label(g, mc.font, inventoryLabel(), xo + inv[0] + invLabelDx, yo + inv[1] + invLabelDy);
        }
        int[] hot = partPos(s, "hotbar");
        if (hot[2] != 0) cells(g, xo + hot[0], yo + hot[1], 9, 1);
    }

    /** The vanilla inventory screen art. {@code xo}/{@code yo} is the menu's top-left corner. */
    @SuppressWarnings("java:S107")
    public static void drawInventory(Screen s, GuiGraphicsExtractor g, int xo, int yo, float mx, float my, LivingEntity player) {
        // Both label offsets are 0, so the inventory screen shows no "Inventory" label.
        drawBase(s, g, xo, yo, 0, 0);
        net.minecraft.client.gui.Font font = Minecraft.getInstance().font;
        int[] pl = partPos(s, "player");
        if (pl[2] != 0) {
            cells(g, xo + pl[0], yo + pl[1], 1, 4);
            PluginContainerScreen.drawCell(g, xo + pl[0] + 72, yo + pl[1] + 54);
            // Frame and black backdrop behind the mouse-following player model.
            g.fill(xo + pl[0] + 18, yo + pl[1], xo + pl[0] + 72, yo + pl[1] + 72, 0xFF373737);
            g.fill(xo + pl[0] + 19, yo + pl[1] + 1, xo + pl[0] + 71, yo + pl[1] + 71, 0xFF000000);
            // The model box matches the black inset. The mouse position lets the model turn toward
            // the cursor.
            net.minecraft.client.gui.screens.inventory.InventoryScreen.extractEntityInInventoryFollowsMouse(
                    g, xo + pl[0] + 19, yo + pl[1] + 1, xo + pl[0] + 71, yo + pl[1] + 71, 30, 0.0625f, mx, my, player);
        }
        int[] cr = partPos(s, "crafting");
        if (cr[2] != 0) {
            cells(g, xo + cr[0], yo + cr[1], 2, 2);
            PluginContainerScreen.drawCell(g, xo + cr[0] + 56, yo + cr[1] + 8);
            arrow(g, xo + cr[0] + 38, yo + cr[1] + 12, 16, 0xFF8B8B8B);
            // +18 is half of the 36 px 2x2 grid, so the label is centred over the grid, 11 px
            // above it.
            labelCentered(g, font, craftingLabel(), xo + cr[0] + 18, yo + cr[1] - 11);
        }
    }

    /** The vanilla crafting-table art; {@code xo}/{@code yo} is the menu's top-left corner. */
    public static void drawCraftingTable(Screen s, GuiGraphicsExtractor g, int xo, int yo) {
        drawBase(s, g, xo, yo, 1, -14);
        int[] cr = partPos(s, "crafting");
        if (cr[2] != 0) {
            cells(g, xo + cr[0], yo + cr[1], 3, 3);
            bigCell(g, xo + cr[0] + 94, yo + cr[1] + 14);
            arrow(g, xo + cr[0] + 61, yo + cr[1] + 22, 22, 0xFF8B8B8B);
            // +27 is half of the 54 px 3x3 grid, centring the label over it.
            labelCentered(g, Minecraft.getInstance().font, craftingLabel(), xo + cr[0] + 27, yo + cr[1] - 11);
        }
    }

    /** The vanilla chest art. {@code rows} is the container's row count. */
    @SuppressWarnings("java:S107")
    public static void drawChest(Screen s, GuiGraphicsExtractor g, int xo, int yo, int rows, net.minecraft.network.chat.Component title) {
        drawBase(s, g, xo, yo, 0, -10);
        int[] ct = partPos(s, "container");
        if (ct[2] != 0) {
            cells(g, xo + ct[0], yo + ct[1], 9, rows);
            // Chests with more than 3 rows put the title 11 px above the grid instead of 10.
            label(g, Minecraft.getInstance().font, title, xo + ct[0], yo + ct[1] - (rows > 3 ? 11 : 10));
        }
    }

    /** The vanilla furnace art, blitting the given flame and progress sprites. */
    @SuppressWarnings("java:S107")
    public static void drawFurnace(Screen s, GuiGraphicsExtractor g, int xo, int yo, boolean lit, float litProgress,
                                   float burnProgress, net.minecraft.resources.Identifier fire,
                                   net.minecraft.resources.Identifier burn, net.minecraft.network.chat.Component title) {
        drawBase(s, g, xo, yo, 0, -10);
        // The title is centred across the whole screen width at a fixed height, independent of any
        // part position.
        labelCentered(g, Minecraft.getInstance().font, title, xo + s.w() / 2, yo + 4);
        int[] in = partPos(s, "input");
        if (in[2] != 0) PluginContainerScreen.drawCell(g, xo + in[0], yo + in[1]);
        int[] fuel = partPos(s, "fuel");
        if (fuel[2] != 0) PluginContainerScreen.drawCell(g, xo + fuel[0], yo + fuel[1]);
        int[] out = partPos(s, "output");
        if (out[2] != 0) bigCell(g, xo + out[0], yo + out[1]);
        int[] fl = partPos(s, "flame");
        if (fl[2] != 0 && lit) {
            // h ranges from 1 to 14 as litProgress goes from 0 to 1. The source offset 14 - h
            // draws the sprite's bottom h rows. The destination y of 13 - h keeps the flame's
            // bottom fixed, so it shrinks downward. For example, 0.5 gives ceil(6.5) + 1 = 8 rows
            // drawn from fl.y + 5.
            int h = net.minecraft.util.Mth.ceil(litProgress * 13.0f) + 1;
            g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, fire, 14, 14, 0, 14 - h, xo + fl[0], yo + fl[1] + 13 - h, 14, h);
        }
        int[] ar = partPos(s, "arrow");
        if (ar[2] != 0) {
            // The grey arrow is the empty track, offset 2 px down. The progress sprite is blitted
            // over it from 1 px left of the part.
            arrow(g, xo + ar[0], yo + ar[1] + 2, 22, 0xFF8B8B8B);
            // Mth.ceil makes any nonzero progress show at least one column. For example, 0.25
            // gives ceil(5.5) = 6, so the sprite is 7 px wide. Zero progress skips the blit.
            int w = net.minecraft.util.Mth.ceil(burnProgress * 22.0f);
            if (w > 0) g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, burn, 24, 16, 0, 0, xo + ar[0] - 1, yo + ar[1], w + 1, 16);
        }
    }

}
