/*
 * Lets PluginContainerScreen take the server's open-screen for a 9x6 chest titled
 * janus.screen/<id> before the game's menu-screen factory builds a plain chest screen.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.ui.PluginContainerScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MenuScreens.class)
public abstract class MenuScreensMixin {
    @Inject(method = "create", at = @At("HEAD"), cancellable = true)
    private static void janus$pluginContainer(MenuType<?> type, Minecraft minecraft, int containerId, Component title, CallbackInfo ci) {
        if (PluginContainerScreen.tryOpen(type, minecraft, containerId, title)) ci.cancel();
    }
}
