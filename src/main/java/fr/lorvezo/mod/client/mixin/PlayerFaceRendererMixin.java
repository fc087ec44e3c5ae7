/*
 * Draws a player's head icon from the face the mod drew out of its Bedrock geometry; other skins
 * keep their own texture.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.skin.BedrockSkins;

import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(PlayerFaceRenderer.class)
public abstract class PlayerFaceRendererMixin {
    @ModifyVariable(method = "draw(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/resources/Identifier;IIIZZI)V",
            at = @At("HEAD"), argsOnly = true)
    private static Identifier janus$face(Identifier texture) {
        return BedrockSkins.faceTexture(texture);
    }
}
