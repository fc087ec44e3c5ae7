/* Host headless client: creates the stand-in game, opens the title screen like the game, then runs console commands from stdin. */
package host.game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public final class Console {
    private static final String EOF = "\u0000eof";
    /** GLFW key codes of the named keys; letters and digits are their ASCII codes. */
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("SPACE", 32), Map.entry("ESCAPE", 256), Map.entry("ENTER", 257), Map.entry("TAB", 258),
            Map.entry("BACKSPACE", 259), Map.entry("INSERT", 260), Map.entry("DELETE", 261), Map.entry("RIGHT", 262),
            Map.entry("LEFT", 263), Map.entry("DOWN", 264), Map.entry("UP", 265), Map.entry("PAGE_UP", 266),
            Map.entry("PAGE_DOWN", 267), Map.entry("HOME", 268), Map.entry("END", 269));

    private final Minecraft mc;

    private Console(Minecraft mc) { this.mc = mc; }

    /** Called by the launcher after the entrypoints, through the game's class loader. */
    public static void run(String[] args) throws Exception {
        Minecraft mc = Minecraft.getInstance();
        // The game opens the title screen once it has started; the mod's mixin on setScreen decides.
        mc.setScreen(new TitleScreen());
        mc.renderFrame();
        System.out.println("[game] ready, screen " + name(mc.screen));
        new Console(mc).loop();
    }

    private void loop() throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        while (mc.isRunning()) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                // Idle: the game thread still runs what the network and other threads queued.
                mc.runAllTasks();
                continue;
            }
            if (line.equals(EOF)) line = "quit";
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                command(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
                e.printStackTrace(System.out);
            }
            System.out.flush();
        }
        Net net = Net.current();
        if (net != null) net.close(null);
    }

    private void command(String line) throws InterruptedException {
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        Screen s = mc.screen;
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "screen" -> printFrame();
            case "click" -> {
                double x = Double.parseDouble(a[0]), y = Double.parseDouble(a[1]);
                moveMouse(x, y);
                if (s == null) { System.out.println("no screen"); break; }
                boolean down = s.mouseClicked(new MouseButtonEvent(x, y, 0, 0), false);
                boolean up = mc.screen == s && s.mouseReleased(new MouseButtonEvent(x, y, 0, 0));
                System.out.println("click " + (down || up ? "handled" : "ignored") + " -> " + name(mc.screen));
                mc.renderFrame();
            }
            case "scroll" -> {
                double x = Double.parseDouble(a[0]), y = Double.parseDouble(a[1]);
                moveMouse(x, y);
                if (s == null) { System.out.println("no screen"); break; }
                boolean done = s.mouseScrolled(x, y, 0, Double.parseDouble(a[2]));
                System.out.println("scroll " + (done ? "handled" : "ignored"));
                mc.renderFrame();
            }
            case "key" -> key(rest.toUpperCase(Locale.ROOT));
            case "type" -> {
                if (s == null) { System.out.println("no screen"); break; }
                rest.codePoints().forEach(cp -> s.charTyped(new CharacterEvent(cp, 0)));
                System.out.println("typed " + rest.codePointCount(0, rest.length()) + " char(s)");
                mc.renderFrame();
            }
            case "tick" -> {
                int n = a.length > 0 ? Integer.parseInt(a[0]) : 1;
                long next = System.nanoTime();
                for (int i = 0; i < n && mc.isRunning(); i++) {
                    mc.tick();
                    mc.renderFrame();
                    next += 50_000_000L;
                    long wait = next - System.nanoTime();
                    if (wait > 0) {
                        Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                        mc.runAllTasks();
                    }
                }
                System.out.println("ticked " + n + " -> " + name(mc.screen));
            }
            case "connect" -> {
                ServerAddress address = ServerAddress.parseString(rest);
                ConnectScreen.startConnecting(mc.screen, mc, address, new ServerData(rest, rest, ServerData.Type.OTHER), false, null);
            }
            case "disconnect" -> {
                Net net = Net.current();
                if (net == null) System.out.println("not connected");
                else net.close(new TitleScreen());
            }
            case "textures" -> mc.getTextureManager().describe().forEach(System.out::println);
            case "creative" -> creative();
            case "quit" -> mc.stop();
            default -> System.out.println("unknown command: " + w[0]
                    + " (screen, click X Y, scroll X Y AMOUNT, key NAME, type TEXT, tick N, connect HOST:PORT, disconnect, textures, creative, quit)");
        }
    }

    private void key(String name) {
        Integer code = KEYS.get(name);
        if (code == null && name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) code = (int) name.charAt(0);
        if (code == null && name.matches("F([1-9]|1[0-2])")) code = 289 + Integer.parseInt(name.substring(1));
        if (code == null) { System.out.println("unknown key " + name); return; }
        Screen s = mc.screen;
        if (s != null) {
            boolean done = s.keyPressed(new KeyEvent(code, 0, 0));
            System.out.println("key " + name + " " + (done ? "handled" : "ignored") + " -> " + name(mc.screen));
        } else if (code == 258 && mc.player != null) {
            // The player-list key stays held until pressed again (the console has no key release).
            mc.options.keyPlayerList.setDown(!mc.options.keyPlayerList.isDown());
            System.out.println("key TAB -> player list " + (mc.options.keyPlayerList.isDown() ? "held" : "released"));
        } else if (code == 'E' && mc.player != null) {
            // In the world, the inventory key opens the player's inventory the way the game does.
            mc.setScreen(new InventoryScreen(mc.player));
            System.out.println("key E -> " + name(mc.screen));
        } else {
            System.out.println("key " + name + " ignored");
        }
        mc.renderFrame();
    }

    /** What the creative menu offers: the tabs' contents rebuilt as the creative screen does when it opens, then every tab that holds items. */
    private void creative() {
        if (mc.player == null || mc.getConnection() == null) { System.out.println("not in a world"); return; }
        boolean built = CreativeModeTabs.tryRebuildTabContents(mc.getConnection().enabledFeatures(),
                mc.player.canUseGameMasterBlocks(), mc.player.level().registryAccess());
        System.out.println("creative tabs " + (built ? "rebuilt" : "unchanged"));
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            if (tab.getDisplayItems().isEmpty()) continue;
            System.out.println("  tab \"" + tab.getDisplayName().getString() + "\" " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab)
                    + " icon " + describe(tab.getIconItem()));
            for (ItemStack stack : tab.getDisplayItems()) System.out.println("    " + describe(stack));
        }
    }

    private static String describe(ItemStack stack) {
        StringBuilder sb = new StringBuilder(BuiltInRegistries.ITEM.getKey(stack.getItem()) + " \"" + stack.getHoverName().getString()
                + "\" stack " + stack.getMaxStackSize());
        if (stack.hasFoil()) sb.append(" glint");
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) sb.append(" lore ").append(lore.lines().stream().map(l -> "\"" + l.getString() + "\"").toList());
        return sb.toString();
    }

    private void moveMouse(double x, double y) {
        mc.mouseX = (int) x;
        mc.mouseY = (int) y;
    }

    private void printFrame() {
        GuiGraphicsExtractor g = mc.renderFrame();
        System.out.println("screen " + name(mc.screen) + (mc.player != null ? " (in game)" : ""));
        List<String> world = mc.level != null ? mc.gameRenderer.lastFrame() : List.of();
        for (String l : world) System.out.println("  world " + l);
        for (String l : g.drawn()) System.out.println("  " + l);
    }

    private static String name(Screen s) { return s == null ? "none" : s.getClass().getName(); }
}
