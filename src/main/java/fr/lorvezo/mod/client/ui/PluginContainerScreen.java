/*
 * Shows a plugin-defined screen inside a vanilla 9x6 chest menu, so the plugin's cells behave as
 * real slots. tryOpen intercepts a GENERIC_9x6 open whose title has the janus.screen/ prefix and
 * looks the definition up in ScreenState. It then works out which container cells the player may
 * fill, and which of them are armor or offhand cells, and installs a JanusChestMenu together with
 * this screen. On every frame, the background pass re-places the slots from element positions and
 * from visibility bound to slot contents, moves and resyncs the input fields, and then draws the
 * elements. Clicks on keyed carriers, buttons and groups go to the server through UiPayloads
 * instead of moving items.
 */
package fr.lorvezo.mod.client.ui;

import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.client.hud.HudState;
import fr.lorvezo.mod.client.hud.ScreenState;
import fr.lorvezo.mod.client.network.UiPayloads;
import fr.lorvezo.mod.mixin.SlotAccessor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.Equippable;

/**
 * A {@linkplain ScreenState server-defined plugin screen} rendered through a real vanilla container screen, so its
 * slots get vanilla hover, shift-click, tooltips and pick-up.
 *
 * <p>A plugin opens one as a {@code GENERIC_9x6} menu whose title carries the {@code janus.screen/} prefix; the
 * backing slots are placed where the screen's elements declare them, and everything else is drawn around them.
 * A menu without that prefix keeps its ordinary vanilla screen.
 */
public final class PluginContainerScreen extends AbstractContainerScreen<ChestMenu> {

    /** Where slots are parked when they are not shown, so they cannot be hovered or clicked. */
    private static final int OFFSCREEN = -32000;

    /** The colours of one drawn cell. */
    private static final int COLOR_SLOT_BORDER = 0xff373737;
    /**
     * The fill of a cell's well, also used for the crafting arrow.
     */
    private static final int COLOR_SLOT = 0xff8b8b8b;
    /**
     * drawCell paints this rim first at full 18x18 and covers it with the 17x17 border, so the rim
     * shows only along the right column and the bottom row.
     */
    private static final int COLOR_SLOT_LIGHT = 0xffffffff;

    /** Container slots of a {@code GENERIC_9x6} menu. */
    public static final int SLOTS = 54;
    /** The last container slot: never placed by an element. */
    public static final int MARKER = SLOTS - 1;

    /** The definition being displayed. */
    private final ScreenState.Screen def;
    /** The index (in button order) of the button under the mouse, or {@code -1}. */
    private int hoveredButton = -1;
    /** Element index -> the editor behind an {@code input} element. */
    private final Map<Integer, EditBox> inputs = new HashMap<>();
    /** Element index -> the field's value as last received from the server. */
    private final Map<Integer, String> inputServerValue = new HashMap<>();
    /** Set while values from the server are written into fields, so they are not sent back. */
    private boolean syncingInputs = false;
    /** The carrier slots whose clicks are sent to the server instead of moving items. Computed in {@link #init}. */
    private final Set<Integer> clickableCarriers = new HashSet<>();

    /**
     * A chest menu that restricts shift-click and double-click collection to the container slots the screen
     * actually exposes, and routes armor pieces to their matching armor cells.
     */
    private static final class JanusChestMenu extends ChestMenu {
        /** Bit per container slot that the player may put items into. */
        private final long allowedMask;
        /** Per container slot: -1 generic, 0..3 an armor cell (head to feet), 9 the offhand cell. */
        private final int[] roles;

        /**
         * Builds a six-row chest over a fresh 54-cell SimpleContainer. ChestMenu adds the player's
         * 27 main slots and 9 hotbar slots after the container cells, at menu indices 54 to 89,
         * and placeSlots and quickMoveStack rely on that layout.
         */
        JanusChestMenu(int containerId, Inventory playerInventory, long allowedMask, int[] roles) {
            super(MenuType.GENERIC_9x6, containerId, playerInventory, new SimpleContainer(SLOTS), 6);
            // Bit i stands for container cell i; a long has 64 bits, so all 54 cells fit.
            this.allowedMask = allowedMask;
            this.roles = roles;
        }

        /** The armor role of an item: 0..3 for head, chest, legs and feet, else -1. */
        private static int armorRole(ItemStack stack) {
            // An item without the equippable component is never armor. Equipment slots other than
            // the four armor slots map to -1, so such items are treated as generic.
            Equippable eq = stack.get(DataComponents.EQUIPPABLE);
            if (eq == null) return -1;
            return switch (eq.slot()) {
                case HEAD -> 0;
                case CHEST -> 1;
                case LEGS -> 2;
                case FEET -> 3;
                default -> -1;
            };
        }

        /** Container slots move to the player inventory; inventory items go first to a free matching armor cell,
         * then into the allowed generic cells. */
        @Override
        public ItemStack quickMoveStack(Player player, int slotIndex) {
            // slotIndex is a menu index: below 54 it is a container cell, otherwise a player
            // inventory slot.
            Slot slot = slots.get(slotIndex);
            if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
            ItemStack stack = slot.getItem();
            // The untouched copy is what the caller gets back when something moved;
            // ItemStack.EMPTY signals that nothing did.
            ItemStack clicked = stack.copy();
            if (slotIndex < SLOTS) {
                // Container items go to the player inventory range 54 onward, filled in reverse,
                // so the hotbar at 81..89 is tried first.
                if (!this.moveItemStackTo(stack, SLOTS, this.slots.size(), true)) return ItemStack.EMPTY;
            } else {
                boolean moved = false;
                // want is 0..3 for an armor piece and -1 for anything else, which skips the armor
                // pass below.
                int want = armorRole(stack);
                if (want >= 0) {
                    // Only empty, allowed cells whose role equals the piece's role take it. The
                    // loop stops before MARKER, so cell 53 is never a target, and it also stops as
                    // soon as the stack is used up.
                    for (int i = 0; i < MARKER && !stack.isEmpty(); i++) {
                        if ((allowedMask >> i & 1) == 0) continue;
                        if (roles[i] != want || this.slots.get(i).hasItem()) continue;
                        // The range i..i+1 confines each move to a single cell, so the mask and
                        // role checks above decide every destination.
                        if (this.moveItemStackTo(stack, i, i + 1, false)) moved = true;
                    }
                }
                // Whatever remains goes to allowed generic cells in ascending order. Cells with a
                // role, including offhand cells (role 9), never receive items here. For example, a
                // second helmet arriving when the head cell is already full lands in the first
                // free generic cell.
                for (int i = 0; i < MARKER && !stack.isEmpty(); i++) {
                    if ((allowedMask >> i & 1) == 0) continue;
                    if (roles[i] != -1) continue;
                    if (this.moveItemStackTo(stack, i, i + 1, false)) moved = true;
                }
                // Nothing fit anywhere, so the source slot is left as it was.
                if (!moved) return ItemStack.EMPTY;
            }
            // The stack was shrunk in place by moveItemStackTo. An emptied source is cleared
            // through setByPlayer, while a partly moved stack only needs setChanged.
            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            return clicked;
        }

        /** Double-click collection never takes from container slots that are not allowed. */
        @Override
        public boolean canTakeItemForPickAll(ItemStack carried, Slot target) {
            // Player inventory slots and allowed cells fall through to vanilla's check. A
            // double-click therefore never collects from a cell whose bit is clear, even when that
            // cell holds the same item.
            if (target.index < SLOTS && (allowedMask >> target.index & 1) == 0) return false;
            return super.canTakeItemForPickAll(carried, target);
        }
    }

    /**
     * Opens the screen as a plugin container if it is a 9x6 chest whose title names a defined screen with slots.
     * Returns whether the screen was handled.
     */
    public static boolean tryOpen(MenuType<?> type, Minecraft minecraft, int containerId, Component title) {
        // Returning false leaves every other menu, or an open with no local player, to the
        // ordinary vanilla screen.
        if (type != MenuType.GENERIC_9x6 || minecraft.player == null) return false;
        String text = title.getString();
        // The prefix is required in the raw title text; for example, "janus.screen/shop" continues
        // with the lookup key "shop".
        if (!text.startsWith(JanusProtocol.SCREEN_MARKER)) return false;
        ScreenState.Screen def = ScreenState.get(text.substring(JanusProtocol.SCREEN_MARKER.length()));
        // Unknown definitions, and definitions with no slots, also keep the vanilla screen.
        if (def == null || !def.hasSlots()) return false;

        // allowed cells: declared slots plus the cells mirrored by armor, offhand and crafting elements
        long mask = 0;
        // -1 marks a generic cell; only armor and offhand mirrors overwrite it below.
        int[] roles = new int[SLOTS];
        Arrays.fill(roles, -1);
        for (HudState.Element e : def.elements()) {
            // A slot element with slot 3 sets bit 3, so mask becomes 0b1000.
            if (e.type().equals("slot")) mask |= 1L << e.slot();
            int[] mirror = e.mirror();
            for (int k = 0; k < mirror.length; k++) {
                // The crafting output cell, mirror index 4, stays out of the mask, so shift-click
                // never fills it and double-click never collects from it.
                if (e.type().equals("crafting") && k == 4) continue; // the crafting output cell
                // Out-of-range mirror entries are skipped before shifting, so no bit outside the
                // 54 cells is set.
                if (mirror[k] < 0 || mirror[k] >= SLOTS) continue;
                mask |= 1L << mirror[k];
                // The mirror index k is the armor role, matching armorRole's order. For example,
                // mirror {10, 19, 28, 37} gives cell 10 role 0 (head) through cell 37 role 3
                // (feet); every offhand mirror cell gets role 9.
                if (e.type().equals("armor")) roles[mirror[k]] = k;
                else if (e.type().equals("offhand")) roles[mirror[k]] = 9;
            }
        }

        // The menu carries the mask and roles computed above; the screen draws it with the same
        // container id the server sent.
        JanusChestMenu menu = new JanusChestMenu(containerId, minecraft.player.getInventory(), mask, roles);
        PluginContainerScreen screen = new PluginContainerScreen(menu, minecraft.player.getInventory(), title, def);
        // The menu is installed as the player's open container before the screen is shown, so the
        // client's container updates and clicks for this id act on its slots.
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(screen);
        // True tells the caller the open is handled and no vanilla screen should be created.
        return true;
    }

    /**
     * The title shown is def.name(), not the prefixed menu title, and the screen box is sized by
     * def.w() and def.h().
     */
    private PluginContainerScreen(ChestMenu menu, Inventory inv, Component title, ScreenState.Screen def) {
        super(menu, inv, Component.literal(def.name()), def.w(), def.h());
        this.def = def;
    }

    /** Parks every slot off-screen, places the declared ones and builds the input fields. */
    @Override
    protected void init() {
        // super.init computes leftPos and topPos, which positionInputs and every hit test depend
        // on.
        super.init();
        // Every slot, including the player's inventory, is parked first, so only slots that an
        // element declares become reachable. A screen with no inventory element therefore hides
        // the player's inventory entirely.
        for (Slot slot : menu.slots) {
            ((SlotAccessor) slot).janus$setX(OFFSCREEN);
            ((SlotAccessor) slot).janus$setY(OFFSCREEN);
        }
        // Placement must follow parking, so declared slots end up visible and all others stay
        // away.
        placeSlots();
        // init runs again when the window is resized, so the field map and the carrier set are
        // rebuilt from scratch rather than added to.
        inputs.clear();
        clickableCarriers.clear();
        List<HudState.Element> els = def.elements();
        for (int i = 0; i < els.size(); i++) {
            HudState.Element e = els.get(i);
            // keyed item elements make their carriers clickable
            if ((e.type().equals("item") || e.type().equals("itemgrid")) && !e.key().isEmpty()) {
                if (e.carrier() >= 0) clickableCarriers.add(e.carrier());
                for (int c : e.carriers()) {
                    if (c >= 0) clickableCarriers.add(c);
                }
            }
            // Only input elements with a carrier get a field, since the carrier slot is what the
            // server reads and what edits are sent for.
            if (!e.type().equals("input") || e.carrier() < 0) continue;
            final int index = i;
            final int carrier = e.carrier();
            // Eight pixels narrower than the element, and positionInputs shifts the field right by
            // 4, which leaves 4 px of padding on each side. Both sizes are kept at least 1.
            EditBox box = new EditBox(font, Math.max(1, e.w() - 8), Math.max(1, e.h()), Component.literal(e.placeholder()));
            box.setBordered(false);
            box.setMaxLength(150);
            // The alpha byte is forced to opaque whatever the element's colour holds.
            box.setTextColor(e.textColor() | 0xFF000000);
            if (!e.placeholder().isEmpty()) box.setHint(Component.literal(e.placeholder()).withStyle(ChatFormatting.GRAY));
            // The initial value is recorded as the server value, so the first syncInputs pass does
            // not rewrite the field.
            String value = inputValue(e);
            inputServerValue.put(index, value);
            box.setValue(value);
            // Every edit sends the new text for this field's carrier slot, except while syncInputs
            // is writing values that came from the server.
            box.setResponder(newValue -> {
                if (!syncingInputs) UiPayloads.sendScreenInput(carrier, newValue);
            });
            addRenderableWidget(box);
            inputs.put(index, box);
        }
        positionInputs();
    }

    /** A field's value from its carrier: empty when blank or when the carrier only shows the gray placeholder. */
    private String inputValue(HudState.Element e) {
        String text = carrierText(e);
        // A carrier named with the gray colour code followed by the placeholder counts as an empty
        // field. For example, placeholder "Name" with that prefix and "Name" yields "".
        if (text.startsWith("\u00A77") && text.substring(2).trim().equals(e.placeholder().trim())) return "";
        // Whitespace-only text becomes empty, but non-blank text is returned untrimmed.
        return text.trim().isEmpty() ? "" : text;
    }

    /** Moves each field to its element's current position, vertically centred. */
    private void positionInputs() {
        // Runs every frame, so fields follow elements whose positions are bound to slot contents.
        List<HudState.Element> els = def.elements();
        for (Map.Entry<Integer, EditBox> entry : inputs.entrySet()) {
            HudState.Element e = els.get(entry.getKey());
            int h = Math.max(1, e.h());
            // Vertical centring assumes 8 px of text: with h = 20 the offset is (20 - 8) / 2 = 6,
            // and any h below 8 gives 0.
            entry.getValue().setPosition(leftPos + absX(entry.getKey()) + 4, topPos + absY(entry.getKey()) + Math.max(0, (h - 8) / 2));
        }
    }

    /**
     * Writes values changed by the server into their fields, leaving focused fields untouched, without sending
     * them back.
     */
    private void syncInputs() {
        // Called every frame from extractBackground, after the fields have been positioned.
        List<HudState.Element> els = def.elements();
        for (Map.Entry<Integer, EditBox> entry : inputs.entrySet()) {
            HudState.Element e = els.get(entry.getKey());
            String value = inputValue(e);
            // The comparison is with the last server value, not the field's text, so local edits
            // are never reverted unless the server's value changes.
            if (value.equals(inputServerValue.get(entry.getKey()))) continue;
            inputServerValue.put(entry.getKey(), value);
            // The new value is recorded before this check, so a value skipped while the field is
            // focused is not applied later unless the server changes it again.
            if (entry.getValue().isFocused()) continue; // setValue would disturb the player's typing
            // setValue fires the responder, and the flag keeps that call from sending the server's
            // own value back to it.
            syncingInputs = true;
            entry.getValue().setValue(value);
            syncingInputs = false;
        }
    }

    /** Places the backing slots at their elements' positions, or off-screen when an element is hidden. Runs every
     * frame, since positions and visibility follow slot contents. */
    private void placeSlots() {
        // Element order matters: if two elements place the same slot, the later one's position
        // wins.
        List<HudState.Element> els = def.elements();
        for (int i = 0; i < els.size(); i++) {
            HudState.Element e = els.get(i);
            int ex = absX(i);
            int ey = absY(i);
            // Visibility is checked up the parent chain, and a hidden element moves its slots
            // off-screen, so they can no longer be hovered or clicked.
            if (!visibleTree(i)) { ex = OFFSCREEN; ey = OFFSCREEN; }
            // Slot indices must lie below MARKER, so cell 53 is never positioned by any element.
            // The +1 puts the 16x16 item inside the 18x18 cell drawn at the element's position.
            if (e.type().equals("slot") && e.slot() >= 0 && e.slot() < MARKER) {
                Slot slot = menu.slots.get(e.slot());
                ((SlotAccessor) slot).janus$setX(ex + 1);
                ((SlotAccessor) slot).janus$setY(ey + 1);
            } else if (e.type().equals("item") && e.carrier() >= 0 && e.carrier() < MARKER) {
                // The carrier slot sits under the item element, so the carrier's item is what the
                // player sees and hovers.
                Slot slot = menu.slots.get(e.carrier());
                ((SlotAccessor) slot).janus$setX(ex + 1);
                ((SlotAccessor) slot).janus$setY(ey + 1);
            } else if (e.type().equals("itemgrid")) {
                // Carriers are laid out row by row. With cols = 3, entry c = 4 falls in column 1,
                // row 1, and lands at (ex + 19, ey + 19).
                int cols = Math.max(1, e.cols());
                int[] carriers = e.carriers();
                for (int c = 0; c < carriers.length; c++) {
                    if (carriers[c] < 0 || carriers[c] >= MARKER) continue;
                    Slot slot = menu.slots.get(carriers[c]);
                    ((SlotAccessor) slot).janus$setX(ex + 1 + (c % cols) * 18);
                    ((SlotAccessor) slot).janus$setY(ey + 1 + (c / cols) * 18);
                }
            } else if (e.type().equals("armor") || e.type().equals("offhand") || e.type().equals("crafting")) {
                // Mirror entries out of range, or equal to MARKER, are skipped, as with declared
                // slots.
                int[] mirror = e.mirror();
                for (int k = 0; k < mirror.length; k++) {
                    if (mirror[k] < 0 || mirror[k] >= MARKER) continue;
                    Slot slot = menu.slots.get(mirror[k]);
                    // Offhand keeps dx = dy = 1, a single cell at the element's corner.
                    int dx = 1;
                    int dy = 1;
                    // Armor stacks downward: k = 2 (legs) sits at dy = 37.
                    if (e.type().equals("armor")) dy = 1 + k * 18;
                    else if (e.type().equals("crafting")) {
                        // The crafting grid is 2x2: k = 3 gives dx = 19 and dy = 19, while k = 4
                        // is the output, placed 1 px inside the cell drawn at (56, 8).
                        if (k < 4) { dx = 1 + (k % 2) * 18; dy = 1 + (k / 2) * 18; }
                        else { dx = 57; dy = 9; } // the output cell
                    }
                    ((SlotAccessor) slot).janus$setX(ex + dx);
                    ((SlotAccessor) slot).janus$setY(ey + dy);
                }
            } else if (e.type().equals("inventory")) {
                // player inventory slots follow the 54 container slots: main inventory 54..80, hotbar 81..89
                for (int r = 0; r < 3; r++) {
                    for (int c = 0; c < 9; c++) {
                        // The main inventory rows are 18 px apart.
                        Slot slot = menu.slots.get(SLOTS + r * 9 + c);
                        ((SlotAccessor) slot).janus$setX(ex + 1 + c * 18);
                        ((SlotAccessor) slot).janus$setY(ey + 1 + r * 18);
                    }
                }
                // The hotbar sits 4 px below the third row: y = ey + 1 + 54 + 4 = ey + 59.
                for (int c = 0; c < 9; c++) {
                    Slot slot = menu.slots.get(81 + c);
                    ((SlotAccessor) slot).janus$setX(ex + 1 + c * 18);
                    ((SlotAccessor) slot).janus$setY(ey + 1 + 3 * 18 + 4);
                }
            }
        }
    }

    /** Draws the screen's elements. Items themselves are drawn by the slot machinery over the placed slots. */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int xo = leftPos;
        int yo = topPos;
        // Computed once per frame; the button counter below numbers buttons in the same order as
        // buttonAt, hidden ones included.
        hoveredButton = buttonAt(mouseX, mouseY);
        int button = 0;
        // The screen background is filled only when its alpha byte is non-zero, read with an
        // unsigned shift.
        if ((def.background() >>> 24) != 0) g.fill(xo, yo, xo + def.w(), yo + def.h(), def.background());
        // re-place every frame so hidden slots stop receiving clicks as soon as their trigger flips
        placeSlots();
        positionInputs();
        syncInputs();
        List<HudState.Element> els = def.elements();
        for (int i = 0; i < els.size(); i++) {
            HudState.Element src = els.get(i);
            int x = xo + absX(i);
            int y = yo + absY(i);
            // withSize resolves bound sizes, while src keeps the declared width that blitShape
            // receives.
            HudState.Element e = withSize(src);
            if (!visibleTree(i)) {
                // A hidden button still advances the counter, so later buttons keep the same
                // indices that buttonAt uses.
                if (e.type().equals("button")) button++;
                continue;
            }
            if (e.shaped() || e.type().equals("rect") || e.type().equals("image")) {
                // optional fill factors from slot durability: fillWSlot scales the width, otherwise fillHSlot the height
                float fw = e.bindFillWSlot() >= 0 ? slotRatio(e.bindFillWSlot()) : 1f;
                // When both fills are bound, the width fill wins and the height stays full. For
                // example, a bound slot whose item has 100 max damage and 25 damage gives 0.75, so
                // an 80 px wide element draws 60 px.
                float fh = e.bindFillWSlot() < 0 && e.bindFillHSlot() >= 0 ? slotRatio(e.bindFillHSlot()) : 1f;
                int pw = Math.round(e.w() * fw);
                int ph = Math.round(e.h() * fh);
                // An empty or undamageable bound slot gives a ratio of 0, so the element
                // disappears.
                if (pw <= 0 || ph <= 0) continue;
                // With h = 40 and fh = 0.5, ph = 20 and py = y + 20.
                int py = y + e.h() - ph; // a partial height grows up from the element's bottom
                if (e.shaped() || !e.type().equals("rect")) {
                    HudState.Image image = HudState.image(e.image());
                    if (image == null) continue;
                    // Only an unscaled shaped element goes through blitShape; any partial fill
                    // uses a plain cropped blit.
                    if (e.shaped() && fw >= 1f && fh >= 1f) {
                        HudState.blitShape(g, image, e.slice(), src.w(), x, y, e.w(), e.h(), 0xFFFFFFFF);
                    } else {
                        int u0 = 0; // reveal only the bottom part of the image
                        // For a 32 px tall image and fh = 0.25, v0 = 24, so rows 24..31 are drawn
                        // into the 10 px high area. The source width is also scaled by fw.
                        int v0 = Math.round(image.height() * (1f - fh));
                        g.blit(RenderPipelines.GUI_TEXTURED, image.texture(), x, py, u0, v0, pw, ph,
                            Math.round(image.width() * fw), image.height() - v0, image.width(), image.height(),
                            e.shaped() ? 0xFFFFFFFF : e.color());
                    }
                } else g.fill(x, py, x + pw, py + ph, e.color());
                continue;
            }
            switch (e.type()) {
                // A text element without a width aligns within the space from its own x to the
                // right edge of the screen box.
                case "text" -> drawText(g, carrierText(e), x, y, e.w() > 0 ? e.w() : Math.max(0, def.w() - e.x()),
                    e.align(), e.scale(), e.color(), e.shadow());
                case "progress" -> {
                    // The track is drawn even when the fill turns out empty.
                    if ((e.background() >>> 24) != 0) g.fill(x, y, x + e.w(), y + e.h(), e.background());
                    // fill width follows the carrier's remaining durability
                    int fill = Math.round(e.w() * carrierRatio(e));
                    if (fill <= 0) break;
                    if (e.image().isEmpty()) g.fill(x, y, x + fill, y + e.h(), e.color());
                    else {
                        HudState.Image image = HudState.image(e.image());
                        // The image is cropped in proportion to the fill: a 200 px wide image with
                        // fill 30 of 100 draws its first 60 source pixels.
                        if (image != null) g.blit(RenderPipelines.GUI_TEXTURED, image.texture(), x, y, 0f, 0f, fill, e.h(),
                            Math.round((float) image.width() * fill / e.w()), image.height(), image.width(), image.height(), 0xFFFFFFFF);
                    }
                }
                case "button" -> {
                    int bg = e.color();
                    // The hovered button is lightened by a quarter toward white; see blend.
                    if (button == hoveredButton) bg = blend(bg, 0.25f);
                    if (e.image().isEmpty()) {
                        g.fill(x, y, x + e.w(), y + e.h(), bg);
                    } else {
                        HudState.Image image = HudState.image(e.image());
                        // An image button is drawn at full brightness when hovered and slightly
                        // dimmed otherwise.
                        int tint = button == hoveredButton ? 0xFFFFFFFF : 0xFFDDDDDD;
                        // Sliced or shaped images go through blitShape; anything else stretches
                        // the whole image over the button.
                        if (image != null && (e.slice() > 0 || e.shape() != 0)) {
                            HudState.blitShape(g, image, e.slice(), src.w(), x, y, e.w(), e.h(), tint);
                        } else if (image != null) {
                            g.blit(RenderPipelines.GUI_TEXTURED, image.texture(), x, y, 0f, 0f, e.w(), e.h(),
                                image.width(), image.height(), image.width(), image.height(), tint);
                        }
                    }
                    // The label is centred on an assumed 10 px line height: h = 20 at scale 1
                    // gives ty = y + 5.
                    int ty = y + Math.round((e.h() - 10f * e.scale()) / 2);
                    drawText(g, e.text(), x, ty, e.w(), "center", e.scale(), e.textColor(), e.shadow());
                    // Incremented only after drawing, so the first visible button compares with
                    // index 0.
                    button++;
                }
                case "slot" -> drawCell(g, x, y);
                case "inventory" -> {
                    for (int r = 0; r < 3; r++)
                        for (int c = 0; c < 9; c++)
                            drawCell(g, x + c * 18, y + r * 18);
                    for (int c = 0; c < 9; c++)
                        drawCell(g, x + c * 18, y + 3 * 18 + 4);
                }
                case "player" -> {
                    // A 54x72 frame with a black interior into which the local player's model is
                    // drawn, following the mouse.
                    g.fill(x, y, x + 54, y + 72, COLOR_SLOT_BORDER);
                    g.fill(x + 1, y + 1, x + 53, y + 71, 0xFF000000);
                    if (minecraft.player != null)
                        InventoryScreen.extractEntityInInventoryFollowsMouse(g, x + 1, y + 1, x + 53, y + 71, 30, 0.0625f, mouseX, mouseY, minecraft.player);
                }
                case "armor" -> {
                    for (int k = 0; k < 4; k++) drawCell(g, x, y + k * 18);
                }
                case "offhand" -> drawCell(g, x, y);
                case "crafting" -> {
                    for (int k = 0; k < 4; k++) drawCell(g, x + (k % 2) * 18, y + (k / 2) * 18);
                    // The output cell at (56, 8) matches the output slot that placeSlots puts at
                    // (57, 9).
                    drawCell(g, x + 56, y + 8);
                    // the arrow to the output cell: a shaft and a stepped head
                    g.fill(x + 38, y + 15, x + 49, y + 19, COLOR_SLOT);
                    for (int t = 0; t < 5; t++)
                        g.fill(x + 49 + t, y + 12 + t, x + 50 + t, y + 22 - t, COLOR_SLOT);
                }
                // Only the optional frame is drawn here; the item itself is drawn by the placed
                // carrier slot.
                case "item" -> { if (e.frame()) drawCell(g, x, y); }
                case "itemgrid" -> {
                    // The frame grid follows rows and cols, each at least 1, independently of how
                    // many carriers exist.
                    if (!e.frame()) break;
                    for (int r = 0; r < Math.max(1, e.rows()); r++)
                        for (int c = 0; c < Math.max(1, e.cols()); c++)
                            drawCell(g, x + c * 18, y + r * 18);
                }
                case "input" -> {
                    // The field's text is drawn by its EditBox widget; this draws only the
                    // background, as an image or as a colour fill when the alpha is non-zero.
                    if (!e.image().isEmpty()) {
                        HudState.Image image = HudState.image(e.image());
                        if (image != null) HudState.blitShape(g, image, e.slice(), src.w(), x, y, e.w(), e.h(), 0xFFFFFFFF);
                    } else if ((e.color() >>> 24) != 0) g.fill(x, y, x + e.w(), y + e.h(), e.color());
                }
                default -> { }
            }
        }
    }

    /** A number carried by a slot's item as its remaining durability minus 512, or {@code fallback} when the slot
     * is out of range, empty or not damageable. */
    private int slotNumber(int slot, int fallback) {
        // Maps item durability to a number: max damage 600 with 50 damage gives 600 - 50 - 512 =
        // 38. Remaining durability below 512 yields a negative value.
        if (slot < 0 || slot >= SLOTS) return fallback;
        ItemStack stack = menu.getSlot(slot).getItem();
        if (stack.isEmpty() || stack.getMaxDamage() <= 0) return fallback;
        return stack.getMaxDamage() - stack.getDamageValue() - 512;
    }

    /**
     * Bound positions replace the declared offset, they do not add to it.
     */
    private int elemX(HudState.Element e) { return slotNumber(e.bindXSlot(), e.x()); }

    private int elemY(HudState.Element e) { return slotNumber(e.bindYSlot(), e.y()); }

    /** The element with its width and height resolved from bound slots, if any. */
    private HudState.Element withSize(HudState.Element e) {
        // An unbound element is returned as the same instance, with no copy made.
        if (e.bindWSlot() < 0 && e.bindHSlot() < 0) return e;
        int w = Math.max(1, slotNumber(e.bindWSlot(), e.w()));
        int h = Math.max(1, slotNumber(e.bindHSlot(), e.h()));
        // The copy changes only w and h, each at least 1, and passes every other component through
        // unchanged.
        return new HudState.Element(e.type(), e.x(), e.y(), w, h,
            e.color(), e.text(), e.shadow(), e.align(), e.scale(), e.image(), e.line(), e.key(), e.textColor(),
            e.index(), e.slot(), e.carrier(), e.background(), e.parent(),
            e.radius(), e.border(), e.borderColor(), e.dir(), e.bindVisibleSlot(), e.bindInvert(),
            e.bindFillWSlot(), e.bindFillHSlot(), e.bindXSlot(), e.bindYSlot(), e.bindWSlot(), e.bindHSlot(),
            e.hidden(), e.slice(), e.cols(), e.rows(), e.frame(), e.placeholder(),
            e.carriers(), e.shape(), e.mirror(), e.always(), e.visLine());
    }

    /** Absolute x: the sum of offsets up the parent chain. */
    private int absX(int i) {
        List<HudState.Element> els = def.elements();
        int x = 0;
        // A child at x 10 under a root at x 20 (parent -1) gives 30. The walk stops at a negative
        // or out-of-range parent index.
        for (int k = i; k >= 0 && k < els.size(); k = els.get(k).parent()) x += elemX(els.get(k));
        return x;
    }

    /** Absolute y: the sum of offsets up the parent chain. */
    private int absY(int i) {
        List<HudState.Element> els = def.elements();
        int y = 0;
        for (int k = i; k >= 0 && k < els.size(); k = els.get(k).parent()) y += elemY(els.get(k));
        return y;
    }

    /** Whether the element and all its parents are visible: a visibility-bound element shows only while its slot
     * holds paper (or, when inverted, while it does not). */
    private boolean visibleTree(int index) {
        List<HudState.Element> els = def.elements();
        // Any hidden ancestor hides the element, so a group hides all of its descendants.
        for (int k = index; k >= 0 && k < els.size(); k = els.get(k).parent()) {
            HudState.Element e = els.get(k);
            if (e.bindVisibleSlot() >= 0) {
                ItemStack st = menu.getSlot(e.bindVisibleSlot()).getItem();
                // A non-inverted binding shows the element only while the slot holds paper; an
                // empty slot hides it.
                boolean paper = !st.isEmpty() && st.is(Items.PAPER);
                if (e.bindInvert()) paper = !paper;
                if (!paper) return false;
            }
        }
        return true;
    }

    /** Remaining durability of a slot's item as a 0..1 ratio, 0 when out of range, empty or not damageable. */
    private float slotRatio(int slot) {
        if (slot < 0 || slot >= SLOTS) return 0f;
        ItemStack stack = menu.getSlot(slot).getItem();
        if (stack.isEmpty() || stack.getMaxDamage() <= 0) return 0f;
        // An item with 100 max damage and 40 damage gives 0.6; the clamp keeps the result in 0..1.
        float ratio = (float) (stack.getMaxDamage() - stack.getDamageValue()) / stack.getMaxDamage();
        return Math.max(0f, Math.min(1f, ratio));
    }

    /** The carrier item's hover name, empty for an empty carrier; elements without a carrier use their own text. */
    private String carrierText(HudState.Element e) {
        // Only elements with no carrier, or an out-of-range carrier, use their own text. An empty
        // carrier yields "", which drawText skips.
        if (e.carrier() < 0 || e.carrier() >= SLOTS) return e.text();
        ItemStack stack = menu.getSlot(e.carrier()).getItem();
        return stack.isEmpty() ? "" : stack.getHoverName().getString();
    }

    /** The carrier item's remaining durability as a 0..1 ratio, 0 without a usable carrier. */
    private float carrierRatio(HudState.Element e) {
        if (e.carrier() < 0 || e.carrier() >= SLOTS) return 0f;
        ItemStack stack = menu.getSlot(e.carrier()).getItem();
        if (stack.isEmpty() || stack.getMaxDamage() <= 0) return 0f;
        // Same formula as slotRatio, applied to the element's carrier slot.
        float ratio = (float) (stack.getMaxDamage() - stack.getDamageValue()) / stack.getMaxDamage();
        return Math.max(0f, Math.min(1f, ratio));
    }

    /** The index, in button order, of the visible button under a point, or {@code -1}. */
    private int buttonAt(double mx, double my) {
        // Every button advances the index, hidden or not, to stay in step with the draw loop's
        // numbering.
        int index = 0;
        List<HudState.Element> els = def.elements();
        for (int i = 0; i < els.size(); i++) {
            HudState.Element e = els.get(i);
            if (!e.type().equals("button")) continue;
            int x0 = leftPos + absX(i);
            int y0 = topPos + absY(i);
            HudState.Element s = withSize(e);
            // A hit requires the button and all its ancestors to be visible, and uses its resolved
            // size. The lower edges are inclusive and the upper edges exclusive.
            if (visibleTree(i) && mx >= x0 && mx < x0 + s.w() && my >= y0 && my < y0 + s.h()) return index;
            index++;
        }
        return -1;
    }

    /**
     * A click on any placed slot is never a click outside, even where the slot lies beyond the screen's box.
     */
    @Override
    protected boolean hasClickedOutside(double mx, double my, int xo, int yo) {
        // Slots parked at exactly OFFSCREEN are skipped; any other slot counts over its 16x16 item
        // area.
        for (Slot slot : menu.slots)
            if (slot.x > OFFSCREEN && slot.y > OFFSCREEN && isHovering(slot.x, slot.y, 16, 16, mx, my)) return false;
        return super.hasClickedOutside(mx, my, xo, yo);
    }

    /** Clicks on clickable carriers are sent to the server instead of moving the item. */
    @Override
    protected void slotClicked(Slot slot, int slotId, int buttonNum, ContainerInput input) {
        // Only container cells can be clickable carriers, and returning before super means the
        // item never moves.
        if (slotId >= 0 && slotId < SLOTS && clickableCarriers.contains(slotId)) {
            // The PICKUP_ALL input of a double-click sends nothing; every other input on a carrier
            // sends one click.
            if (input != ContainerInput.PICKUP_ALL) {
                UiPayloads.sendScreenClick(slotId);
            }
            return;
        }
        super.slotClicked(slot, slotId, buttonNum, input);
    }

    /** A focused field receives keys before the container screen; Escape always goes to the screen. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape is handled first, so a focused field cannot keep the screen from closing.
        if (event.isEscape()) return super.keyPressed(event);
        for (EditBox box : inputs.values()) {
            // While a focused box can consume input, even keys it did not handle, such as the
            // inventory key, are kept from the container screen, which would otherwise close.
            if (box.isFocused() && (box.keyPressed(event) || box.canConsumeInput())) return true;
        }
        return super.keyPressed(event);
    }

    /** The last visible keyed group with a carrier under a point, or {@code null}. */
    private HudState.Element groupButtonAt(double mx, double my) {
        List<HudState.Element> els = def.elements();
        HudState.Element found = null;
        // Later elements overwrite found, so the last matching group in element order wins.
        for (int i = 0; i < els.size(); i++) {
            HudState.Element e = els.get(i);
            if (!e.type().equals("group") || e.key().isEmpty() || e.carrier() < 0 || !visibleTree(i)) continue;
            int x0 = leftPos + absX(i);
            int y0 = topPos + absY(i);
            HudState.Element s = withSize(e);
            if (mx >= x0 && mx < x0 + s.w() && my >= y0 && my < y0 + s.h()) found = e;
        }
        return found;
    }

    /** Left clicks on groups and buttons are sent to the server; everything else goes to the container screen. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // a group answers only where no button or slot is under the mouse
        if (event.button() == 0
                && buttonAt(event.x(), event.y()) < 0
                && hoveredSlot == null) {
            // A group click sends its carrier slot index, the same message a clickable carrier
            // sends.
            HudState.Element g = groupButtonAt(event.x(), event.y());
            if (g != null) { UiPayloads.sendScreenClick(g.carrier()); return true; }
        }
        // Only left clicks reach buttons; right and middle clicks fall through to the container
        // screen.
        if (event.button() == 0 && buttonAt(event.x(), event.y()) >= 0) {
            int index = 0;
            for (HudState.Element e : def.elements()) {
                if (!e.type().equals("button")) continue;
                // The loop advances the index in the same order as buttonAt and stops at the
                // button under the mouse, sending its key.
                if (index++ != buttonAt(event.x(), event.y())) continue;
                UiPayloads.sendScreenButton(e.key());
                return true;
            }
        }
        // Slot clicks, drags and everything not consumed above get vanilla handling.
        return super.mouseClicked(event, doubleClick);
    }

    /** Lightens an ARGB colour toward white by {@code f}, keeping its alpha. */
    private static int blend(int argb, float f) {
        // A red channel of 100 with f = 0.25 becomes 100 + 155 * 0.25 = 138 after truncation.
        int a = (argb >>> 24);
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        r = (int) (r + (255 - r) * f);
        g = (int) (g + (255 - g) * f);
        b = (int) (b + (255 - b) * f);
        // The alpha is kept as given; each channel is clamped to 255.
        return (a << 24) | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    /**
     * Draws one 18x18 slot cell: light rim, dark border and the well.
     */
    public static void drawCell(GuiGraphicsExtractor g, int x, int y) {
        // Drawn in three layers; the later, smaller fills cover the earlier ones.
        g.fill(x, y, x + 18, y + 18, COLOR_SLOT_LIGHT);
        g.fill(x, y, x + 17, y + 17, COLOR_SLOT_BORDER);
        g.fill(x + 1, y + 1, x + 17, y + 17, COLOR_SLOT);
    }

    /**
     * Draws one text: {@code zone} is the width it is aligned within, and text wider than the zone is scaled down
     * to fit. A colour without alpha is drawn opaque.
     */
    private void drawText(GuiGraphicsExtractor g, String text, int x, int y, int zone, String align,
                          float fs, int color, boolean shadow) {
        // Empty text draws nothing, which is also how empty carriers disappear.
        if (text.isEmpty()) return;
        Component t = Component.literal(text);
        int natural = font.width(t);
        // Text is only ever scaled down: natural width 120 at scale 1 in an 80 px zone gives fs =
        // 0.667.
        if (zone > 0 && natural * fs > zone) fs = (float) zone / natural;
        int width = Math.round(natural * fs);
        int tx = x;
        // Centring uses the scaled width: a zone of 80 and a width of 60 gives tx = x + 10.
        if (zone > 0 && align.equals("center")) tx = x + (zone - width) / 2;
        else if (zone > 0 && align.equals("right")) tx = x + zone - width;
        // The text is moved down by its scale rounded, 1 px at scale 1.
        int ty = y + Math.round(fs);
        // The mask tests the top six bits, so an alpha below 4 counts as missing and is made
        // opaque. For example, 0x00FF0000 becomes 0xFFFF0000.
        int c = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        // The push and pop keep the translate and scale from affecting anything drawn afterwards.
        g.pose().pushMatrix();
        g.pose().translate(tx, ty);
        g.pose().scale(fs, fs);
        g.text(font, t, 0, 0, c, shadow);
        g.pose().popMatrix();
    }

    /**
     * No title or inventory labels: the screen's elements draw everything.
     */
    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int xm, int ym) {
    }
}
