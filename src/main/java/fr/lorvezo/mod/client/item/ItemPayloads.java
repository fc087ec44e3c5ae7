/*
 * Declares the client-bound payload on the items channel and sends each message, by kind, into the
 * ItemDefinitions, JanusCategories and KnownItems stores. ServerMessage carries all three
 * collections, but only the one that matches kind is written or read. read and write must mirror
 * each other field for field, or every field after the first mismatch is misread. After every
 * message, unknown kinds included, the creative tabs are rebuilt from the current stores. register
 * is meant to run once at client start, with the payload type registered first.
 */
package fr.lorvezo.mod.client.item;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.item.CategoryDefinition;
import fr.lorvezo.mod.item.ItemDefinition;
import fr.lorvezo.mod.item.ItemDefinitions;
import fr.lorvezo.mod.item.JanusCategories;
import fr.lorvezo.mod.item.KnownItems;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.CreativeModeTab;

/**
 * Réception des définitions d'items custom sur le canal des items.
 *
 * <p>Messages : réinitialisation (0), définitions (1), catégories (2), items vanilla connus (3).
 */
public final class ItemPayloads {

    private ItemPayloads() {}

    public static void register() {
        // The payload type is registered before the receiver below is bound to it.
        PayloadTypeRegistry.clientboundPlay().register(ServerMessage.TYPE, ServerMessage.CODEC);

        ClientPlayNetworking.registerGlobalReceiver(ServerMessage.TYPE, (message, context) -> {
            switch (message.kind()) {
                // Kind 0 empties all three stores; ItemDefinitions.reset also fires its reset
                // listeners, such as ArmorTextures.release.
                case JanusProtocol.ITEMS_S2C_RESET -> {
                    ItemDefinitions.reset();
                    JanusCategories.reset();
                    KnownItems.reset();
                }
                // Each define fires the define listeners (ArmorTextures.upload,
                // ItemTextures.upload), so textures are loaded as definitions arrive; the log then
                // reports this batch and the running total.
                case JanusProtocol.ITEMS_S2C_DEFINE -> {
                    for (ItemDefinition definition : message.definitions()) {
                        ItemDefinitions.define(definition);
                    }
                    JanusMod.LOGGER.info("{} definition(s) d'items custom recue(s) ({} au total)",
                            message.definitions().size(), ItemDefinitions.count());
                }
                case JanusProtocol.ITEMS_S2C_DEFINE_CATEGORY -> {
                    for (CategoryDefinition category : message.categories()) {
                        JanusCategories.define(category);
                    }
                    JanusMod.LOGGER.info("{} categorie(s) creative(s) recue(s)", message.categories().size());
                }
                case JanusProtocol.ITEMS_S2C_KNOWN -> {
                    KnownItems.define(message.knownItemIds());
                    JanusMod.LOGGER.info("{} item(s) vanilla connus du serveur : le menu creatif masque les autres",
                            message.knownItemIds().length);
                }
                // Unknown kinds change nothing, but they still lead to the tab rebuild below.
                default -> {}
            }
            // Les onglets créatifs sont reconstruits après chaque message.
            rebuildCreativeTabs(context.client());
        });
    }

    private static void rebuildCreativeTabs(Minecraft client) {
        // Before the player and connection exist there is nothing to build from, so the rebuild is
        // skipped.
        if (client.player == null || client.getConnection() == null) return;
        // Display parameters come from the connection's enabled features, the player's permission
        // for operator-only blocks, and the level's registry access.
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(
                client.getConnection().enabledFeatures(),
                client.player.canUseGameMasterBlocks(),
                client.player.level().registryAccess());
        for (CreativeModeTab tab : JanusCategories.tabs()) {
            // Null entries in the tab list are skipped.
            if (tab != null) tab.buildContents(parameters);
        }
    }

    /** Une annonce du serveur : définitions, catégories, connus — kind dit quoi. */
    public record ServerMessage(int kind, List<ItemDefinition> definitions,
            List<CategoryDefinition> categories, int[] knownItemIds)
            implements CustomPacketPayload {

        public static final Type<ServerMessage> TYPE = new Type<>(JanusProtocol.ITEMS_CHANNEL);

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerMessage> CODEC = CustomPacketPayload.codec(
                (message, buf) -> message.write(buf),
                buf -> read(buf));

        private static ServerMessage read(FriendlyByteBuf buf) {
            // kind is read as an unsigned byte, 0 to 255; write stores only its low 8 bits.
            int kind = buf.readUnsignedByte();
            List<ItemDefinition> definitions = new ArrayList<>();
            List<CategoryDefinition> categories = new ArrayList<>();
            // Unused fields default to empty collections, so a message never carries null lists or
            // arrays.
            int[] knownItemIds = new int[0];
            if (kind == JanusProtocol.ITEMS_S2C_KNOWN) {
                // Example: kind 3 with ids 5 and 300 is encoded as byte 3, VarInt 2, VarInt 5 (1
                // byte), VarInt 300 (2 bytes).
                int count = buf.readVarInt();
                knownItemIds = new int[count];
                for (int i = 0; i < count; i++) knownItemIds[i] = buf.readVarInt();
            } else if (kind == JanusProtocol.ITEMS_S2C_DEFINE) {
                // The definition fields are read in exactly the order write emits them, from index
                // through armPose.
                int count = buf.readVarInt();
                for (int i = 0; i < count; i++) {
                    int index = buf.readVarInt();
                    String id = buf.readUtf();
                    String name = buf.readUtf();
                    int maxStack = buf.readVarInt();
                    boolean glint = buf.readBoolean();
                    int loreCount = buf.readVarInt();
                    List<String> lore = new ArrayList<>(loreCount);
                    for (int k = 0; k < loreCount; k++) lore.add(buf.readUtf());
                    String categoryKey = buf.readUtf();
                    // Both PNGs are length-prefixed byte arrays; readBytes throws if the buffer
                    // holds fewer bytes than the prefix says.
                    int pngLen = buf.readVarInt();
                    byte[] png = new byte[pngLen];
                    buf.readBytes(png);
                    // armorSlot is one unsigned byte; ArmorTextures treats 0 as no armor and 3 as
                    // leggings.
                    int armorSlot = buf.readUnsignedByte();
                    int armorPngLen = buf.readVarInt();
                    byte[] armorPng = new byte[armorPngLen];
                    buf.readBytes(armorPng);
                    // Only a byte equal to 1 means handheld; any other value reads as false.
                    boolean handheld = buf.readUnsignedByte() == 1;
                    String display = buf.readUtf();
                    String armPose = buf.readUtf();
                    definitions.add(new ItemDefinition(index, id, name, maxStack, glint, lore, categoryKey,
                            png, armorSlot, armorPng, handheld, display, armPose));
                }
            } else if (kind == JanusProtocol.ITEMS_S2C_DEFINE_CATEGORY) {
                // Each category is three strings in order: key, name, icon item id.
                int count = buf.readVarInt();
                for (int i = 0; i < count; i++) {
                    String key = buf.readUtf();
                    String name = buf.readUtf();
                    String iconItemId = buf.readUtf();
                    categories.add(new CategoryDefinition(key, name, iconItemId));
                }
            }
            // Kinds other than 1, 2 and 3 produce a message with only kind set.
            return new ServerMessage(kind, definitions, categories, knownItemIds);
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeByte(kind);
            if (kind == JanusProtocol.ITEMS_S2C_KNOWN) {
                buf.writeVarInt(knownItemIds.length);
                for (int id : knownItemIds) buf.writeVarInt(id);
            } else if (kind == JanusProtocol.ITEMS_S2C_DEFINE) {
                buf.writeVarInt(definitions.size());
                for (ItemDefinition d : definitions) {
                    buf.writeVarInt(d.index());
                    buf.writeUtf(d.id());
                    buf.writeUtf(d.displayName());
                    buf.writeVarInt(d.maxStackSize());
                    buf.writeBoolean(d.glint());
                    buf.writeVarInt(d.lore().size());
                    for (String l : d.lore()) buf.writeUtf(l);
                    buf.writeUtf(d.categoryKey());
                    buf.writeVarInt(d.png().length);
                    buf.writeBytes(d.png());
                    // armorSlot is written as one byte to match the readUnsignedByte in read;
                    // values above 255 keep only their low 8 bits.
                    buf.writeByte(d.armorSlot());
                    buf.writeVarInt(d.armorPng().length);
                    buf.writeBytes(d.armorPng());
                    // The boolean is written as byte 1 or 0, which read compares with 1.
                    buf.writeByte(d.handheld() ? 1 : 0);
                    buf.writeUtf(d.display());
                    buf.writeUtf(d.armPose());
                }
            } else if (kind == JanusProtocol.ITEMS_S2C_DEFINE_CATEGORY) {
                buf.writeVarInt(categories.size());
                for (CategoryDefinition c : categories) {
                    buf.writeUtf(c.key());
                    buf.writeUtf(c.name());
                    buf.writeUtf(c.iconItemId());
                }
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
