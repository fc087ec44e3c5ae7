/*
 * Runs inside the booted game and drives it with direct client ticks. It opens a title screen,
 * starts a connection to the test.server address, and ticks until a level exists and at least one
 * item definition has arrived. It then records the join state, the session and the item count,
 * closes the connection, runs one more tick and records the same state again. The values go into
 * an insertion-ordered map under the keys SessionEndTest asserts on.
 */
package fr.lorvezo.mod.client.net;

import fr.lorvezo.mod.client.JanusServerSession;
import fr.lorvezo.mod.item.ItemDefinitions;
import host.game.Net;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

/** Runs in the game loader: joins the server of test.server, then leaves it, reporting the session and caches. */
public final class SessionProbe implements Callable<Map<String, Object>> {
    /**
     * Checks done before each tick, at most 400 times, 25 ms apart (about 10 s of sleeping). On
     * timeout it returns without failing, so the asserts that follow report what was missing.
     */
    private static void tickUntil(Minecraft mc, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            mc.tick();
            Thread.sleep(25);
        }
    }

    @Override
    public Map<String, Object> call() throws Exception {
        Map<String, Object> r = new LinkedHashMap<>();
        Minecraft mc = Minecraft.getInstance();
        // startConnecting receives mc.screen as its parent screen, so a screen is set first.
        mc.setScreen(new TitleScreen());
        String address = System.getProperty("test.server");
        ConnectScreen.startConnecting(mc.screen, mc, ServerAddress.parseString(address),
                new ServerData("test", address, ServerData.Type.OTHER), false, null);
        // Waiting on the item count as well as the level matters because the item definition comes
        // in the play phase, after the level can already exist.
        tickUntil(mc, () -> mc.level != null && ItemDefinitions.count() > 0);
        r.put("joined", mc.level != null && mc.player != null);
        // "none" is recorded when no session is current, so the assert shows a missing session
        // instead of throwing.
        r.put("session", JanusServerSession.current().map(s -> s.serverVersion() + "/" + s.protocolVersion()).orElse("none"));
        r.put("items", ItemDefinitions.count());
        Net.current().close(new TitleScreen());
        // One tick runs between closing and reading the after-values; the test expects the
        // session, caches and level to be gone by then.
        mc.tick();
        r.put("sessionAfter", JanusServerSession.isOnJanusServer());
        r.put("itemsAfter", ItemDefinitions.count());
        r.put("levelAfter", mc.level != null);
        r.put("screenAfter", mc.screen == null ? "none" : mc.screen.getClass().getSimpleName());
        return r;
    }
}
