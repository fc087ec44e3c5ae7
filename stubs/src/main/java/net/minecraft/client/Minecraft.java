/* Stand-in for the game's client (written from the mod's calls): screen, world, tasks, ticks and frames of a headless game. */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.ClientPackSource;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static Minecraft instance;

    public Screen screen;
    public final Font font;
    public final Options options = new Options();
    public LocalPlayer player;
    public ClientLevel level;
    public final Gui gui;
    public final LevelRenderer levelRenderer;
    public final GameRenderer gameRenderer;
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public final File gameDirectory;
    /** True while the client world is being torn down (leaving a server). */
    private boolean clientLevelTeardownInProgress;

    private final Window window = new Window(854, 480);
    private final RenderTarget mainRenderTarget;
    private final TextureManager textureManager;
    private final ResourceManager resourceManager;
    private final AtlasManager atlasManager;
    private final LanguageManager languageManager = new LanguageManager("fr_fr");
    private final User user = new User(System.getProperty("host.user", "Joueur"));
    private final DeltaTracker deltaTracker = DeltaTracker.ONE;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private ClientPacketListener connection;
    private ServerData currentServer;
    public int mouseX, mouseY;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.font = new Font();
        this.mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());
        this.textureManager = new TextureManager();
        this.resourceManager = new ResourceManager(new PackRepository(new ClientPackSource()));
        this.atlasManager = new AtlasManager(textureManager);
        resourceManager.registerReloadListener(atlasManager);
        this.levelRenderer = new LevelRenderer(this);
        this.gameRenderer = new GameRenderer(this);
        this.gui = new Gui(this);
        // The game loads its resources once when it starts.
        resourceManager.reload();
    }

    /** The game; created on first use with the game directory of host.gameDir (default "run"). */
    public static synchronized Minecraft getInstance() {
        if (instance == null) new Minecraft(new File(System.getProperty("host.gameDir", "run")));
        return instance;
    }

    /** Opens a screen (null closes it; with no world the title screen opens instead). */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        if (screen == null && this.level == null) screen = new TitleScreen();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks (the game thread does this every frame and tick). */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public void stop() {
        if (running) System.out.println("[game] Stopping!");
        running = false;
    }

    public boolean isRunning() { return running; }

    /** One client tick: tasks, START event, screen tick, the world's entities, END event. */
    public void tick() {
        runAllTasks();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (screen != null) screen.tick();
        if (level != null) {
            if (player != null) player.tick();
            gameRenderer.players().forEach(Entity::tick);
            gameRenderer.mobs().forEach(Entity::tick);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: the world (when joined), the HUD, then the open screen, into the recorder. */
    public GuiGraphicsExtractor renderFrame() {
        runAllTasks();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (level != null) {
            gameRenderer.render(deltaTracker);
            gui.extractRenderState(g, deltaTracker);
        }
        if (screen != null) screen.extractFrame(g, mouseX, mouseY, deltaTracker.getGameTimeDeltaPartialTick(false));
        return g;
    }

    /** Joins the world of a server (the play listener is ready). */
    public void joinWorld(ClientPacketListener connection, ServerData server) {
        this.connection = connection;
        this.currentServer = server;
        this.level = new ClientLevel(connection);
        this.player = new LocalPlayer(level, user.getName());
        this.player.setUUID(user.getProfileId());
    }

    /** Leaves the world and the server, then opens the given screen (null keeps the open one). */
    public void disconnect(Screen next) {
        clientLevelTeardownInProgress = true;
        try {
            this.level = null;
            this.player = null;
            gameRenderer.players().clear();
            gameRenderer.mobs().clear();
            this.connection = null;
            this.currentServer = null;
        } finally {
            clientLevelTeardownInProgress = false;
        }
        if (next != null) setScreen(next);
    }

    public Window getWindow() { return window; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public TextureManager getTextureManager() { return textureManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public AtlasManager getAtlasManager() { return atlasManager; }
    public LanguageManager getLanguageManager() { return languageManager; }
    public User getUser() { return user; }
    public ClientPacketListener getConnection() { return connection; }
    public ServerData getCurrentServer() { return currentServer; }

    /** Reloads resources from the pack repository (C's resource manager) on the game thread. */
    public CompletableFuture<Void> reloadResourcePacks() {
        CompletableFuture<Void> done = new CompletableFuture<>();
        execute(() -> {
            try {
                resourceManager.reload();
                done.complete(null);
            } catch (RuntimeException e) {
                done.completeExceptionally(e);
            }
        });
        return done;
    }
}
