/*
 * Shows a full-screen wait while a server restarts, pings it every two seconds, and reconnects on
 * its own once a ping succeeds. The address, name and message are read once from ReconnectState
 * when the screen is built. tick drives everything. It leaves after five minutes or when there is
 * no address, starts the connection once up becomes true, and otherwise schedules the next ping on
 * an I/O pool. The ping callback only sets the volatile up flag, and the next tick acts on it.
 * extractRenderState draws the panorama, a rotating spinner of dots, and text chosen from up, the
 * elapsed time and the attempt count.
 */
package fr.lorvezo.mod.client.menu;

import fr.lorvezo.mod.JanusMod;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.EventLoopGroupHolder;
import net.minecraft.util.Util;

/**
 * Écran affiché pendant le redémarrage d'un serveur : panorama voilé, spinner,
 * et temps d'attente annoncé. Quand le serveur répond à nouveau, la
 * reconnexion est lancée toute seule — le joueur ne clique rien.
 */
public class JanusReconnectScreen extends Screen {

    private static final int BG = 0xFF070A12;
    private static final long PING_EVERY_MS = 2_000;
    /**
     * Measured from openedAt, not from the last ping, so 300000 ms after the screen opens it
     * returns home whatever the pings have shown.
     */
    private static final long GIVE_UP_MS = 300_000; // 5 min

    private final ServerStatusPinger pinger = new ServerStatusPinger();
    private final String address = ReconnectState.address();
    private final String name = ReconnectState.serverName();
    private final String message = ReconnectState.message();
    private final net.minecraft.client.multiplayer.ServerData data;

    private final long openedAt = Util.getMillis();
    private long lastPing;
    /**
     * Set by the pinger's success callback on another thread and read by tick and by rendering,
     * which is why it is volatile.
     */
    private volatile boolean up;
    /**
     * Makes sure startConnecting runs only once, even though up stays true on later ticks.
     */
    private boolean connecting;
    private int attempts;
    /**
     * Keeps the optional screenshot to one capture per screen.
     */
    private boolean shotTaken;

    public JanusReconnectScreen() {
        super(Component.literal("Reconnexion"));
        // Falls back to the platform name from MenuConfig and to an empty address when
        // ReconnectState has none. tick leaves on a null address before any ping is sent.
        this.data = new net.minecraft.client.multiplayer.ServerData(
                name != null ? name : MenuConfig.current().platformName,
                address != null ? address : "",
                net.minecraft.client.multiplayer.ServerData.Type.OTHER);
        // Packs de ressources du serveur acceptés d'office.
        data.setResourcePackStatus(net.minecraft.client.multiplayer.ServerData.ServerPackStatus.ENABLED);
    }

    @Override
    protected void init() {
        // Une porte de sortie, pour ne jamais rester prisonnier d'un serveur
        // qui ne revient pas (ou que l'on veut juste quitter).
        int w = 160;
        // Placed 44 px below the centre, under the hint line drawn at cy + 20. Because
        // shouldCloseOnEsc returns false, this button is the only manual way out.
        addRenderableWidget(new MenuButton(width / 2 - w / 2, height / 2 + 44, w, 20,
                Component.literal("Retour au menu"), MenuButton.Style.GHOST, 0xFF2DD4BF, () -> {
                    // Clears ReconnectState before leaving, the same way the give-up path in tick
                    // does.
                    ReconnectState.clear();
                    minecraft.setScreen(JanusTitleScreen.home());
                }));
    }

    @Override
    public void tick() {
        // Ticked first, before any early return, so pings already in flight keep being serviced.
        pinger.tick();
        long now = Util.getMillis();

        // Capture d'écran demandée par la propriété janus.reconnectShot.
        String shot = System.getProperty("janus.reconnectShot");
        // Waits 1.5 s after opening so the screen has been drawn before the capture. The file name
        // is the property value with .png added.
        if (shot != null && !shotTaken && now - openedAt > 1500) {
            shotTaken = true;
            net.minecraft.client.Screenshot.grab(minecraft.gameDirectory, shot + ".png",
                    minecraft.getMainRenderTarget(), 1,
                    msg -> JanusMod.LOGGER.info("Capture de la reconnexion : {}", msg.getString()));
        }

        // A null address leaves nothing to reconnect to, so the screen exits on its first tick.
        if (address == null || now - openedAt > GIVE_UP_MS) {
            ReconnectState.clear();
            minecraft.setScreen(JanusTitleScreen.home());
            return;
        }

        if (up && !connecting) {
            connecting = true;
            // ReconnectState is marked as attempting before the connection starts, and the home
            // screen, not this one, is passed as ConnectScreen's parent.
            ReconnectState.attempting();
            JanusMod.LOGGER.info("{} est de retour : reconnexion", name);
            net.minecraft.client.gui.screens.ConnectScreen.startConnecting(
                    JanusTitleScreen.home(), minecraft,
                    net.minecraft.client.multiplayer.resolver.ServerAddress.parseString(address),
                    data, false, null);
            return;
        }

        // Premier ping après PING_EVERY_MS, puis un ping à chaque intervalle.
        if (now - openedAt < PING_EVERY_MS || now - lastPing < PING_EVERY_MS) return;
        // lastPing starts at 0, so only the openedAt check delays the first ping. For a screen
        // opened at T, pings go out on the first ticks after T+2000, T+4000 and so on, and
        // attempts counts them for the hint.
        lastPing = now;
        attempts++;

        // The ping runs off the client thread. Any exception is swallowed and the next interval
        // simply tries again; only the success callback sets up.
        Util.nonCriticalIoPool().execute(() -> {
            try {
                pinger.pingServer(data, () -> {}, () -> up = true,
                        EventLoopGroupHolder.remote(minecraft.options.useNativeTransport()));
            } catch (Exception ignored) {}
        });
    }

    @Override
    public void removed() {
        // Drops any pings still open when the screen goes away, including when ConnectScreen
        // replaces it.
        pinger.removeAll();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Le fond est dessiné dans extractRenderState.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Panorama voilé d'un fond sombre.
        extractPanorama(g, partialTick);

        g.fill(0, 0, width, height, Colors.withAlpha(BG, 210));

        int cx = width / 2;
        int cy = height / 2;
        long t = Util.getMillis();

        // Spinner de points.
        for (int i = 0; i < 12; i++) {
            // Twelve dots sit 30 degrees apart (PI/6) on a 12 px radius, centred 34 px above the
            // middle of the screen. The whole ring turns by one radian every 400 ms.
            double ang = (i * Math.PI / 6) + t / 400.0;
            int px = cx + (int) (Math.cos(ang) * 12);
            int py = cy - 34 + (int) (Math.sin(ang) * 12);
            // t / 80 is integer division, so the brightness pattern steps every 80 ms. (i + t/80)
            // % 12 runs from 0 to 11, which maps alpha from 60 to 255. For example, index 11 gives
            // 60 + 195 = 255.
            int alpha = 60 + (int) (195 * ((i + t / 80) % 12) / 11.0);
            g.fill(px - 1, py - 1, px + 2, py + 2, Colors.withAlpha(0xFF2DD4BF, alpha));
        }

        Component title = Component.literal(message != null && !message.isBlank() ? message : "Redémarrage")
                .withStyle(ChatFormatting.BOLD);
        g.centeredText(font, title, cx, cy - 8, 0xFFFFFFFF);

        String sub = up
                ? "C'est reparti, connexion…"
                : "Reconnexion automatique à " + (name != null ? name : "l'expérience") + "…";
        g.centeredText(font, Component.literal(sub), cx, cy + 6, 0xFFCBD5E1);

        long elapsed = (t - openedAt) / 1000;
        // elapsed is in whole seconds since opening. Until it reaches
        // ReconnectState.expectedSeconds the usual duration is shown; after that the elapsed time
        // and the attempt count are shown.
        String hint = elapsed < ReconnectState.expectedSeconds()
                ? "Ça prend en général " + ReconnectState.expectedSeconds() + " s"
                : "Toujours en cours (" + elapsed + " s, essai " + attempts + ")";
        g.centeredText(font, Component.literal(hint), cx, cy + 20, 0xFF64748B);

        // Le bouton « Retour au menu » (ajouté en init) se dessine ici, au-dessus.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Esc does nothing here, so the player leaves through the Retour au menu button or through
        // the automatic paths in tick.
        return false;
    }
}
