/*
 * Gives the chat the width that the server's HUD layout sets for it. The hook replaces the value
 * the chat reads as its width whenever HudRenderer.chatWidth() is not -1; -1 keeps the vanilla
 * width. HudRenderer already calls rescaleChat when that width changes, so the messages are laid
 * out again at the new width.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.hud.HudRenderer;

import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Applies the chat width of the HUD layout (its "chat" part). */
@Mixin(ChatComponent.class)
public abstract class ChatWidthMixin {
    @Inject(method = "getWidth()I", at = @At("RETURN"), cancellable = true)
    private void janus$layoutWidth(CallbackInfoReturnable<Integer> cir) {
        int width = HudRenderer.chatWidth();
        if (width >= 0) cir.setReturnValue(width);
    }
}
