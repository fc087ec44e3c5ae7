/*
 * Checks the client's rules for forms, compressed screen definitions, button icons and plugin
 * chest screens, each through a probe Callable that Harness.probe runs inside the booted game
 * after Harness.boot("client"). AnswerProbe and MaskProbe join a world through join, whose
 * connection records every outgoing janus:ui ClientMessage as a "sent kind formId payload reason"
 * line in the log the probe is also filling. So the expected lists fix the exact order in which
 * sends and observations happen. The probes share the game's static state, such as the Minecraft
 * instance and ScreenState, so each probe sets up the definitions and screens it relies on.
 */
package fr.lorvezo.mod.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import fr.lorvezo.mod.Harness;
import fr.lorvezo.mod.client.hud.ScreenState;
import fr.lorvezo.mod.client.network.UiPayloads;
import io.netty.buffer.Unpooled;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.Deflater;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.Equippable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 6: the rules under the form, definition and plugin container jobs, run inside the launcher's game loader. */
class FormRulesTest {
    @BeforeAll
    static void start() throws Exception {
        // Boots once for the whole class; every probe below assumes a running client.
        Harness.boot("client");
    }

    /** Joins a world whose connection keeps what the client sends on janus:ui. */
    static Minecraft join(List<String> sent) {
        // The listener is built with null arguments and overrides only sendPayload, so nothing
        // reaches a network and each message becomes a log line.
        Minecraft mc = Minecraft.getInstance();
        mc.joinWorld(new ClientPacketListener(null, null) {
            @Override public void sendPayload(CustomPacketPayload payload) {
                // The cast means any payload other than a ClientMessage fails the probe with a
                // ClassCastException.
                UiPayloads.ClientMessage m = (UiPayloads.ClientMessage) payload;
                // The payload column shows the JSON when there is one, else the key, so a cancel
                // such as form 1's logs "sent 0 1 null 1".
                sent.add("sent " + m.kind() + " " + m.formId() + " " + (m.json() != null ? m.json() : m.key()) + " " + m.cancelReason());
            }
        }, null);
        return mc;
    }

    /**
     * Screens are compared by simple class name, with "none" when no screen is open.
     */
    static String screen(Minecraft mc) { return mc.screen == null ? "none" : mc.screen.getClass().getSimpleName(); }

    /**
     * Builds one ordered log whose sent lines come from join's listener and whose other lines are
     * observations, so the test fixes what each step sends and when.
     */
    public static final class AnswerProbe implements Callable<List<String>> {
        @Override public List<String> call() {
            List<String> log = new ArrayList<>();
            Minecraft mc = join(log);
            // A minimal form with one button, reused for forms 1, 2, 5 and 6.
            String form = "{\"type\":\"form\",\"title\":\"T\",\"buttons\":[\"a\"]}";
            // Two forms during a loading screen: the first is dropped (1), the second opens at the first tick after it.
            mc.setScreen(new LevelLoadingScreen());
            // Form 1 logs "sent 0 1 null 1" at once, and form 2 is held until the loading screen
            // goes.
            FormManager.open(mc, 1, form);
            FormManager.open(mc, 2, form);
            // A tick while loading still opens nothing.
            mc.tick();
            log.add("loading " + screen(mc));
            mc.setScreen(null);
            // The first tick with no screen opens the waiting form 2.
            mc.tick();
            log.add("ready " + screen(mc));
            // A form of unknown type is refused (0) and leaves the open form; an unknown plugin screen is a plain form.
            FormManager.open(mc, 3, "{\"type\":\"book\"}");
            // Form 3's refusal comes first ("sent 0 3 null 0"), then form 4 replacing the open
            // form 2 cancels it with reason 1, and form 4 opens as a SimpleFormScreen.
            FormManager.open(mc, 4, "{\"type\":\"form\",\"title\":\"janus.screen/none\"}");
            log.add("plugin " + screen(mc));
            // Over a screen that is no form, a new form is refused (1) and the screen stays.
            mc.setScreen(new InventoryScreen(mc.player));
            // The expected log shows that putting the inventory over form 4 cancels it with reason
            // 0, and form 5 is then refused with reason 1.
            FormManager.open(mc, 5, form);
            log.add("over " + screen(mc));
            // Kind 1 forgets a form still waiting: nothing opens, nothing is sent.
            mc.setScreen(new LevelLoadingScreen());
            FormManager.open(mc, 6, form);
            // Closing from the server before the tick drops form 6, so "closed none" follows with
            // no sent line.
            FormManager.closeFromServer(mc);
            mc.setScreen(null);
            mc.tick();
            log.add("closed " + screen(mc));
            // On the wire: an answer carries its JSON and no reason; a cancel carries its reason only.
            for (UiPayloads.ClientMessage m : List.of(new UiPayloads.ClientMessage(0, 7, "1", -1, null),
                    new UiPayloads.ClientMessage(0, 7, null, 1, null))) {
                // Each message is encoded into a fresh buffer, and its hex form is checked byte
                // for byte against the expected layout.
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
                UiPayloads.ClientMessage.CODEC.encode(buf, m);
                log.add("wire " + HexFormat.of().formatHex(buf.toByteArray()));
            }
            // Field text is cut to 150 characters.
            UiPayloads.sendScreenInput(4, "x".repeat(200));
            // The 150-character run becomes "x*150", so a length other than 150 leaves a run that
            // fails the comparison.
            log.set(log.size() - 1, log.get(log.size() - 1).replace("x".repeat(150), "x*150"));
            return log;
        }
    }

    @Test
    void answersAndCancelReasons() throws Exception {
        // Each string must match in order, so an extra or missing send also fails.
        assertEquals(List.of("sent 0 1 null 1", "loading LevelLoadingScreen", "ready SimpleFormScreen",
                "sent 0 3 null 0", "sent 0 2 null 1", "plugin SimpleFormScreen", "sent 0 4 null 0", "sent 0 5 null 1",
                "over InventoryScreen", "closed none", "wire 0007010131" + "00", "wire 0007000101", "sent 3 4 x*150 -1"),
                Harness.probe(AnswerProbe.class));
    }

    /** A button icon whose path names its namespace: that resource, with its .png; a url icon that is no http address: none. */
    public static final class IconProbe implements Callable<List<String>> {
        /**
         * The icon draws go into a recording graphics object, and drawn() lists every call.
         */
        @Override public List<String> call() {
            // The icon size is 16.
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
            FormIcons.of(JsonParser.parseString("{\"image\":{\"type\":\"path\",\"data\":\"janus:textures/item/item_9.png\"}}")
                    .getAsJsonObject()).draw(g, 0, 0, 16);
            // This icon's data is not an http address, so it must add no draw. That is why the
            // expected list holds only the first blit.
            FormIcons.of(JsonParser.parseString("{\"image\":{\"type\":\"url\",\"data\":\"icons/lave.png\"}}")
                    .getAsJsonObject()).draw(g, 0, 20, 16);
            return g.drawn();
        }
    }

    @Test
    void aPathIconWithItsNamespaceAndAUrlIconThatIsNoHttpAddress() throws Exception {
        assertEquals(List.of("blit janus:textures/item/item_9.png 0 0 16 16 uv 0 0 16x16 of 16x16"), Harness.probe(IconProbe.class));
    }

    public static final class DeflateProbe implements Callable<List<String>> {
        /**
         * Builds a raw server frame: kind byte 6, then the uncompressed and compressed lengths as
         * var-ints, then the bytes. Returns "kind json", or the message of the
         * IllegalArgumentException the codec throws.
         */
        private static String decode(int rawLen, int zLen, byte[] z) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            buf.writeByte(6);
            buf.writeVarInt(rawLen).writeVarInt(zLen).writeBytes(z);
            try {
                UiPayloads.ServerMessage m = UiPayloads.ServerMessage.CODEC.decode(buf);
                return m.kind() + " " + m.json();
            } catch (IllegalArgumentException e) {
                return e.getMessage();
            }
        }

        @Override public List<String> call() {
            byte[] raw = "{\"screens\":[{\"id\":\"a\",\"live\":true}]}".getBytes(StandardCharsets.UTF_8);
            // Deflates the sample definitions with default settings, so the bytes form a real zlib
            // stream that the decoder must inflate back to raw.length bytes.
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[256];
            while (!deflater.finished()) out.write(chunk, 0, deflater.deflate(chunk));
            byte[] z = out.toByteArray();
            List<String> log = new ArrayList<>();
            // The honest case; the expected line shows the message read back with kind 5 and the
            // original JSON.
            log.add(decode(raw.length, z.length, z));
            // Declaring one more raw byte than the stream inflates to gives the truncated-content
            // error.
            log.add(decode(raw.length + 1, z.length, z));
            // Four bytes that are no zlib stream give the invalid-data error.
            log.add(decode(4, 4, new byte[] {1, 2, 3, 4}));
            // These two oversized lengths are each refused as invalid sizes; the compressed one is
            // refused before any body bytes are read, since none are given.
            log.add(decode(raw.length, 204801, new byte[0]));
            log.add(decode(8388609, z.length, z));
            // Definitions that do not read leave the last good ones.
            ScreenState.setScreens(log.get(0).substring(2));
            // A screens array holding a number does not read, and "kept true" shows "a" survived
            // it.
            ScreenState.setScreens("{\"screens\":[1]}");
            log.add("kept " + (ScreenState.get("a") != null));
            return log;
        }
    }

    @Test
    void compressedDefinitions() throws Exception {
        assertEquals(List.of("5 {\"screens\":[{\"id\":\"a\",\"live\":true}]}", "écrans compressés : contenu tronqué",
                "écrans compressés : données invalides", "écrans compressés : tailles invalides",
                "écrans compressés : tailles invalides", "kept true"), Harness.probe(DeflateProbe.class));
    }

    public static final class MaskProbe implements Callable<List<String>> {
        /**
         * An equippable nether star for the given slot, limited to a stack of 1 so that each piece
         * fills one cell.
         */
        private static ItemStack armour(EquipmentSlot slot) {
            ItemStack stack = new ItemStack(Items.NETHER_STAR);
            stack.set(DataComponents.EQUIPPABLE, new Equippable(slot));
            stack.set(DataComponents.MAX_STACK_SIZE, 1);
            return stack;
        }

        /**
         * Lists the occupied cells among the 54 chest slots by name key; player inventory slots
         * are left out.
         */
        private static String cells(AbstractContainerMenu menu) {
            StringBuilder sb = new StringBuilder("cells");
            for (int i = 0; i < 54; i++) if (menu.getSlot(i).hasItem()) sb.append(' ').append(i).append('=').append(menu.getSlot(i).getItem().getHoverName().getString());
            return sb.toString();
        }

        @Override public List<String> call() {
            List<String> log = new ArrayList<>();
            Minecraft mc = join(new ArrayList<>());
            // Defines "kit" with generic cell 3, armour roles on cells 10, 19, 28 and 37, offhand
            // cell 45 and crafting cells 20–24, and "deco" with no slot at all.
            ScreenState.setScreens("{\"screens\":[{\"id\":\"kit\",\"elements\":[{\"type\":\"slot\",\"slot\":3},"
                    + "{\"type\":\"armor\",\"mirror\":[10,19,28,37]},{\"type\":\"offhand\",\"mirror\":[45]},"
                    + "{\"type\":\"crafting\",\"mirror\":[20,21,22,23,24]},{\"type\":\"inventory\",\"y\":100}]},"
                    + "{\"id\":\"deco\",\"elements\":[{\"type\":\"text\",\"text\":\"x\"}]}]}");
            // Only a 9x6 chest titled janus.screen/<a definition with slots> is taken.
            log.add("" + PluginContainerScreen.tryOpen(MenuType.GENERIC_9x3, mc, 9, Component.literal("janus.screen/kit"))
                    + PluginContainerScreen.tryOpen(MenuType.GENERIC_9x6, mc, 9, Component.literal("Coffre"))
                    + PluginContainerScreen.tryOpen(MenuType.GENERIC_9x6, mc, 9, Component.literal("janus.screen/none"))
                    + PluginContainerScreen.tryOpen(MenuType.GENERIC_9x6, mc, 9, Component.literal("janus.screen/deco"))
                    + PluginContainerScreen.tryOpen(MenuType.GENERIC_9x6, mc, 9, Component.literal("janus.screen/kit")));
            // Only the fifth call, a 9x6 chest titled with the slotted "kit", returned true. Its
            // menu has 90 slots: the 54 chest cells plus the player's 36 from slot 54 on.
            Player player = mc.player;
            AbstractContainerMenu menu = player.containerMenu;
            log.add(screen(mc) + " #" + menu.containerId + " " + menu.slots.size());
            // Shift-clicks from the inventory: armour to its role's cell, then allowed generic cells in order;
            // the offhand cell and the crafting output never take a shift-clicked item.
            ItemStack[] moved = {armour(EquipmentSlot.HEAD), armour(EquipmentSlot.HEAD), armour(EquipmentSlot.FEET),
                    new ItemStack(Items.PAPER, 64), new ItemStack(Items.PAPER, 64), new ItemStack(Items.PAPER, 64),
                    new ItemStack(Items.PAPER, 64), new ItemStack(Items.PAPER, 64)};
            // Each stack is put into inventory slot 54 and shift-clicked. The first head goes to
            // 10, the second to generic cell 3, and the feet to 37. Four papers fill 20–23, while
            // 24 and the offhand cell 45 take none, so the fifth paper stays ("left 64").
            for (ItemStack stack : moved) {
                Slot from = menu.getSlot(54);
                from.container.setItem(from.getContainerSlot(), stack);
                menu.quickMoveStack(player, 54);
            }
            log.add(cells(menu) + " left " + menu.getSlot(54).getItem().getCount());
            // Shift-clicking the head out of cell 10 empties it, and the other cells are
            // unchanged.
            menu.quickMoveStack(player, 10);
            log.add(cells(menu));
            ItemStack paper = new ItemStack(Items.PAPER);
            // The expected "truefalsefalsetrue" shows that crafting cell 20 and inventory slot 60
            // accept a pick-all, while cell 24 and cell 5, which is not in the definition, refuse
            // it.
            log.add("pickAll " + menu.canTakeItemForPickAll(paper, menu.getSlot(20)) + menu.canTakeItemForPickAll(paper, menu.getSlot(24))
                    + menu.canTakeItemForPickAll(paper, menu.getSlot(5)) + menu.canTakeItemForPickAll(paper, menu.getSlot(60)));
            return log;
        }
    }

    @Test
    void pluginContainerMaskAndRoles() throws Exception {
        assertEquals(List.of("falsefalsefalsefalsetrue", "PluginContainerScreen #9 90",
                "cells 3=item.minecraft.nether_star 10=item.minecraft.nether_star 20=item.minecraft.paper 21=item.minecraft.paper 22=item.minecraft.paper"
                        + " 23=item.minecraft.paper 37=item.minecraft.nether_star left 64",
                "cells 3=item.minecraft.nether_star 20=item.minecraft.paper 21=item.minecraft.paper 22=item.minecraft.paper 23=item.minecraft.paper"
                        + " 37=item.minecraft.nether_star",
                "pickAll truefalsefalsetrue"), Harness.probe(MaskProbe.class));
    }
}
