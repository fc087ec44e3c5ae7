/* Stand-in for the game's screen base class (written from the mod's calls): size, widgets,
   focus, input dispatch and the frame (background then render state). */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class Screen implements GuiEventListener {
    private static final Font SHARED_FONT = new Font();

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean screenFocused;
    private boolean added;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    /** Opens the screen at the given GUI size: clears its widgets and runs init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        // This stub calls added() from the first init; in the game Minecraft.setScreen calls
        // added() before init.
        this.minecraft = minecraft;
        this.font = minecraft != null && minecraft.font != null ? minecraft.font : SHARED_FONT;
        this.width = width;
        this.height = height;
        if (!added) {
            added = true;
            added();
        }
        rebuildWidgets();
    }

    protected void init() {}

    /** Runs init() again from scratch, keeping the size. */
    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    public void added() {}

    public void removed() {}

    public void tick() {}

    public boolean isPauseScreen() { return true; }

    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() {
        minecraft.setScreen(null);
    }

    // --- widgets ---

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        focused = null;
    }

    public List<? extends GuiEventListener> children() { return children; }

    public List<Renderable> renderables() { return renderables; }

    public Optional<GuiEventListener> getChildAt(double x, double y) {
        for (GuiEventListener child : children()) {
            if (child.isMouseOver(x, y)) return Optional.of(child);
        }
        return Optional.empty();
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    @Override
    public void setFocused(boolean focused) { this.screenFocused = focused; }

    @Override
    public boolean isFocused() { return screenFocused; }

    // --- frame ---

    /** One frame as the game draws it: the background, then the render state. */
    public void extractFrame(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** The screen's widgets and other renderables, in the order they were added. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(renderables)) r.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** Outside a world the menu panorama, in a world a dimmed view of it. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft != null && minecraft.level != null) {
            graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
        } else {
            // Outside a world this stub stretches one flat texture over the screen, where the game
            // draws its rotating cube panorama with blur.
            extractPanorama(graphics, partialTick);
        }
    }

    protected void extractPanorama(GuiGraphicsExtractor graphics, float partialTick) {
        graphics.blit(null, Identifier.fromNamespaceAndPath("minecraft", "textures/gui/title/background/panorama.png"),
                0, 0, 0, 0, width, height, width, height);
    }

    // --- input ---

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        Optional<GuiEventListener> child = getChildAt(event.x(), event.y());
        if (child.isPresent() && child.get().mouseClicked(event, doubleClick)) {
            setFocused(child.get());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return focused != null && focused.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        Optional<GuiEventListener> child = getChildAt(x, y);
        return child.isPresent() && child.get().mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Besides Esc, the game's screen moves focus between widgets with Tab and the arrow keys;
        // this stub passes every other key only to the focused child.
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }
}
