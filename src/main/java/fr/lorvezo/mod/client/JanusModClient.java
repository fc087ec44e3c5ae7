/*
 * Sets up the client side of the mod. It registers every payload, texture, HUD, form, skin and
 * camera handler once at startup. It then hooks connection events: the server session is dropped
 * on disconnect, and per-world state is cleared on join and on connection init. On a play
 * disconnect the session ends at once, while the other caches are reset on the client thread. An
 * optional system property turns the client into an automatic screenshot tool that aims the
 * player, waits a set time after joining, saves one image and stops the game.
 */
package fr.lorvezo.mod.client;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.block.BlockDefinitions;
import fr.lorvezo.mod.client.auth.AuthHandler;
import fr.lorvezo.mod.client.block.BlockPayloads;
import fr.lorvezo.mod.client.block.BlockTextures;
import fr.lorvezo.mod.client.camera.CameraFx;
import fr.lorvezo.mod.client.hud.HudRenderer;
import fr.lorvezo.mod.client.hud.HudState;
import fr.lorvezo.mod.client.hud.ScreenState;
import fr.lorvezo.mod.client.item.ArmorTextures;
import fr.lorvezo.mod.client.item.ItemPayloads;
import fr.lorvezo.mod.client.item.ItemTextures;
import fr.lorvezo.mod.client.menu.ReconnectState;
import fr.lorvezo.mod.client.menu.SoloRequest;
import fr.lorvezo.mod.client.network.HandshakeHandler;
import fr.lorvezo.mod.client.network.UiPayloads;
import fr.lorvezo.mod.client.skin.BedrockSkins;
import fr.lorvezo.mod.client.skin.EmoteAnimator;
import fr.lorvezo.mod.client.skin.SkinPayloads;
import fr.lorvezo.mod.client.texture.JanusRuntimePack;
import fr.lorvezo.mod.client.ui.FormIcons;
import fr.lorvezo.mod.client.ui.FormManager;
import fr.lorvezo.mod.client.world.WorldView;
import fr.lorvezo.mod.item.ItemDefinitions;
import fr.lorvezo.mod.item.JanusCategories;
import fr.lorvezo.mod.item.KnownItems;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Screenshot;
import net.minecraft.util.Util;

public final class JanusModClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        HandshakeHandler.register();
        AuthHandler.register();
        UiPayloads.register();
        ItemPayloads.register();
        ItemTextures.register();
        ArmorTextures.register();
        JanusRuntimePack.register();
        BlockPayloads.register();
        BlockTextures.register();
        HudRenderer.register();
        FormManager.register();
        SkinPayloads.register();
        CameraFx.register();

        // A login that is refused or fails before play begins also ends the Janus session, so no
        // session outlives an aborted handshake.
        ClientLoginConnectionEvents.DISCONNECT.register(
                (handler, client) -> JanusServerSession.end());

        ClientPlayConnectionEvents.JOIN.register(
                (handler, sender, client) -> ReconnectState.clear());

        ClientPlayConnectionEvents.INIT.register((handler, client) -> WorldView.reset());

        SoloRequest.register();

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            JanusServerSession.end();
            BlockPayloads.resetImages();
            // The cache resets are queued with client.execute so they run on the client thread.
            // The session and the table of block images received are ended at once, on whatever
            // thread delivers the event, before the next connection decodes anything.
            client.execute(() -> {
                FormIcons.clear();
                FormManager.reset();
                HudState.reset();
                ScreenState.reset();
                BedrockSkins.reset();
                EmoteAnimator.reset();
                ItemDefinitions.reset();
                JanusCategories.reset();
                BlockDefinitions.reset();
                KnownItems.reset();
            });
        });

        // Capture en jeu automatique. Syntaxe : janus.gameShot=nom:secondes
        String gameShot = System.getProperty("janus.gameShot");
        // Only runs when the property contains a colon. For janus.gameShot=spawn:5 the name is
        // spawn and delayMs is 5000. A non-numeric seconds part makes Long.parseLong throw during
        // initialization.
        if (gameShot != null && gameShot.contains(":")) {
            String name = gameShot.substring(0, gameShot.indexOf(':'));
            long delayMs = Long.parseLong(gameShot.substring(gameShot.indexOf(':') + 1)) * 1000L;
            // A one-slot array gives the lambdas a shared, mutable timestamp. A value of 0 means
            // not joined yet, or already captured.
            long[] joinedAt = {0L};
            ClientPlayConnectionEvents.JOIN.register((h, s, c) -> joinedAt[0] = Util.getMillis());
            ClientTickEvents.END_CLIENT_TICK.register(c -> {
                // Vise avant capture, à chaque tick jusqu'à la capture.
                if (joinedAt[0] != 0 && c.player != null) {
                    String pitch = System.getProperty("janus.gameShotPitch");
                    String yaw = System.getProperty("janus.gameShotYaw");
                    // Either property may be absent, and a missing one leaves that axis as the
                    // player has it.
                    if (pitch != null) c.player.setXRot(Float.parseFloat(pitch));
                    if (yaw != null) c.player.setYRot(Float.parseFloat(yaw));
                }
                if (joinedAt[0] != 0 && Util.getMillis() - joinedAt[0] >= delayMs) {
                    // The timestamp is zeroed before grabbing so the capture fires once. A later
                    // join sets it again and arms another capture.
                    joinedAt[0] = 0;
                    Screenshot.grab(c.gameDirectory, name + ".png", c.getMainRenderTarget(), 1,
                            msg -> {
                                JanusMod.LOGGER.info("Capture en jeu : {}", msg.getString());
                                // The game is stopped only from the screenshot callback, after its
                                // result message has been logged.
                                c.execute(c::stop);
                            });
                }
            });
        }

        JanusMod.LOGGER.info("Mod Janus pret (client)");
    }
}
