/*
 * Hides the air bubble row when it would only show a full supply to a player who has water
 * breathing.
 */
package fr.lorvezo.mod.client.mixin;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class GuiAirBubblesMixin {

    /**
     * Suppress the oxygen bubble row when the player has no deficit and
     * is water-breathing. Once airSupply drops below max, the call
     * proceeds normally.
     */
    @Inject(method = "extractAirBubbles", at = @At("HEAD"), cancellable = true)
    private void janus$hideFullAir(GuiGraphicsExtractor guiGraphics,
                                   Player player,
                                   int vehicleHearts,
                                   int yLineAir,
                                   int xRight,
                                   CallbackInfo ci) {
        // Both conditions must hold. A full supply without water breathing, or any drop below the
        // maximum, still shows the row. With a maximum of 300 and water breathing, 300 hides the
        // row and 299 shows it.
        if (player.getAirSupply() >= player.getMaxAirSupply()
                && MobEffectUtil.hasWaterBreathing(player)) {
            ci.cancel();
        }
    }
}
