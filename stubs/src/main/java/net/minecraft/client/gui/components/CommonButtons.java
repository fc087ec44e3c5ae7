/* Stand-in for the game's shared buttons (written from the mod's calls). */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class CommonButtons {
    private CommonButtons() {}

    /** The language button: square icon of the given width. */
    public static SpriteIconButton language(int width, Button.OnPress onPress, boolean iconOnly) {
        return new SpriteIconButton(width, width, Component.translatable("options.language"),
                Identifier.fromNamespaceAndPath("minecraft", "icon/language"), onPress);
    }
}
