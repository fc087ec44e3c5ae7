/* Stand-in for the game's player head icon drawer (written from the mod's calls): the face (8,8) and hat (40,8) squares of a 64x64 skin. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class PlayerFaceRenderer {
    private PlayerFaceRenderer() {}

    public static void draw(GuiGraphicsExtractor graphics, PlayerSkin skin, int x, int y, int size) {
        draw(graphics, skin.body().texturePath(), x, y, size, true, false, -1);
    }

    public static void draw(GuiGraphicsExtractor graphics, Identifier texture, int x, int y, int size, boolean hat, boolean upsideDown, int color) {
        layer(graphics, texture, x, y, size, 8, upsideDown, color);
        if (hat) layer(graphics, texture, x, y, size, 40, upsideDown, color);
    }

    private static void layer(GuiGraphicsExtractor graphics, Identifier texture, int x, int y, int size, int u, boolean upsideDown, int color) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, 8 + (upsideDown ? 8 : 0), size, size, 8, upsideDown ? -8 : 8, 64, 64, color);
    }
}
