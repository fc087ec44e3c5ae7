/*
 * Decodes the server-to-client block channel and applies it on the client. `read` turns each
 * packet into a kind plus a list of block definitions, parsing fields in a fixed order. Texture
 * lookups go through the static IMAGES list, which is kept across packets. The receiver then
 * either resets or fills BlockDefinitions, and after any kind it rebuilds the creative tabs.
 * `write` must emit exactly the field order `read` expects, so a change to one needs the same
 * change in the other.
 */
package fr.lorvezo.mod.client.block;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.block.BlockDefinition;
import fr.lorvezo.mod.block.BlockDefinitions;
import fr.lorvezo.mod.item.JanusCategories;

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

/** Canal client des blocs custom. Opcodes, dans le sens serveur→client :
 *  0 reset  1 ajout(s).
 *  Chaque reception reconstruit les onglets createatifs : le catalogue des blocs custom y prend place. */
public final class BlockPayloads {

    private BlockPayloads() { }

    public static void register() {
        // Registers the codec on the clientbound play channel, so packets of this type can be
        // decoded when the receiver below gets them.
        PayloadTypeRegistry.clientboundPlay().register(ServerMessage.TYPE, ServerMessage.CODEC);

        ClientPlayNetworking.registerGlobalReceiver(ServerMessage.TYPE, (message, context) -> {
            switch (message.kind()) {
                case JanusProtocol.BLOCKS_S2C_RESET -> BlockDefinitions.reset();
                case JanusProtocol.BLOCKS_S2C_DEFINE -> {
                    for (BlockDefinition def : message.definitions()) {
                        BlockDefinitions.define(def);
                    }
                    JanusMod.LOGGER.info("{} definition(s) de blocs custom recue(s) ({} au total)",
                            message.definitions().size(), BlockDefinitions.count());
                }
                // Unknown kinds change no definitions, yet they still fall through to the tab
                // rebuild below.
                default -> { }
            }
            // Runs after reset as well as define, so removed blocks also leave the tabs.
            rebuildCreativeTabs(context.client());
        });
    }

    /** Oublie les textures recues : apres une deconnexion, les renvois ne visent que celles du serveur suivant. */
    public static void resetImages() {
        // Clears the back-reference table, so a negative length from the next server cannot
        // resolve to an image kept from this one.
        ServerMessage.IMAGES.clear();
    }

    /** Recollecte le contenu de nos onglets createatifs : tout item cree apres le chargement du
     *  client y apparait aussitot. No-op hors jeu. */
    private static void rebuildCreativeTabs(Minecraft client) {
        // Without a player or connection there are no feature flags, permission or registry access
        // to build the display parameters from, so nothing is rebuilt.
        if (client.player == null || client.getConnection() == null) {
            return;
        }
        CreativeModeTab.ItemDisplayParameters params = new CreativeModeTab.ItemDisplayParameters(
                client.getConnection().enabledFeatures(), client.player.canUseGameMasterBlocks(),
                client.player.level().registryAccess());
        for (CreativeModeTab tab : JanusCategories.tabs()) {
            // Null entries in the tab list are skipped rather than rebuilt.
            if (tab != null) {
                tab.buildContents(params);
            }
        }
    }

    public record ServerMessage(int kind, List<BlockDefinition> definitions) implements CustomPacketPayload {
        public static final Type<ServerMessage> TYPE = new Type<>(JanusProtocol.BLOCKS_CHANNEL);

        /**
         * Pairs `write` and `read` into one codec; both sides of the wire depend on their matching
         * field order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerMessage> CODEC =
                CustomPacketPayload.codec(ServerMessage::write, buf -> read(buf));

        /** Textures deduplicees du flux entrant : une longueur negative renvoie a une texture deja recue. */
        private static final List<byte[]> IMAGES = new ArrayList<>();

        /**
         * Length prefix n works as follows: 0 yields a fresh empty array that is not stored. A
         * negative n is a back-reference to slot -n-1 (n=-1 gives slot 0, n=-3 gives slot 2), and
         * an out-of-range slot yields an empty array. A positive n reads n bytes and appends them,
         * so slots count non-empty images in arrival order since the last clear.
         */
        private static byte[] readImage(FriendlyByteBuf buf) {
            int n = buf.readVarInt();
            if (n == 0) {
                return new byte[0];
            }
            if (n < 0) {
                int ref = -n - 1;
                return ref < IMAGES.size() ? IMAGES.get(ref) : new byte[0];
            }
            byte[] png = new byte[n];
            buf.readBytes(png);
            IMAGES.add(png);
            return png;
        }

        private static ServerMessage read(FriendlyByteBuf buf) {
            int kind = buf.readUnsignedByte();
            List<BlockDefinition> defs = new ArrayList<>();
            // The clear happens during decoding, before the receiver runs, so later packets number
            // their images from slot 0 again.
            if (kind == JanusProtocol.BLOCKS_S2C_RESET) {
                IMAGES.clear();
            }
            if (kind == JanusProtocol.BLOCKS_S2C_DEFINE) {
                int count = buf.readVarInt();
                for (int i = 0; i < count; i++) {
                    int index = buf.readVarInt();
                    String id = buf.readUtf();
                    String name = buf.readUtf();
                    boolean glint = buf.readBoolean();
                    int light = buf.readUnsignedByte();
                    int tool = buf.readUnsignedByte();
                    int tier = buf.readUnsignedByte();
                    float hardness = buf.readFloat();
                    String categoryKey = buf.readUtf();
                    byte[] png = readImage(buf);
                    // Bit 0 is noCollision and bits 1–4 hold iconScale times 4. For example, flags
                    // 9 gives noCollision true and (9>>1)&15 = 4, so a scale of 1.0; scales
                    // therefore span 0 to 3.75 in steps of 0.25.
                    int flags = buf.readUnsignedByte();
                    int boxCount = buf.readVarInt();
                    // Each box is six floats, so boxCount 2 reads 12 floats.
                    float[] boxes = new float[boxCount * 6];
                    for (int b = 0; b < boxes.length; b++) {
                        boxes[b] = buf.readFloat();
                    }
                    // Textures par face : bitmask + une texture par face presente.
                    int faceMask = buf.readUnsignedByte();
                    // Faces whose mask bit is clear stay null in this six-slot array.
                    byte[][] faces = new byte[6][];
                    for (int f = 0; f < 6; f++) {
                        if ((faceMask & (1 << f)) != 0) {
                            faces[f] = readImage(buf);
                        }
                    }
                    // Textures du modele.
                    int modelTexCount = buf.readVarInt();
                    byte[][] modelPngs = new byte[modelTexCount][];
                    for (int k = 0; k < modelTexCount; k++) {
                        modelPngs[k] = readImage(buf);
                    }
                    // The 1<<20 length cap must match the one `write` uses for the same field.
                    String elements = buf.readUtf(1 << 20);
                    int extra = buf.readVarInt();
                    float[][] extraBoxes = new float[extra][];
                    String[] extraElements = new String[extra];
                    for (int k = 0; k < extra; k++) {
                        int nb = buf.readVarInt();
                        extraBoxes[k] = new float[nb * 6];
                        for (int b = 0; b < extraBoxes[k].length; b++) {
                            extraBoxes[k][b] = buf.readFloat();
                        }
                        extraElements[k] = buf.readUtf(1 << 20);
                    }
                    // Etats multiples : 0 = bloc classique ; sinon regionBase + une entree par etat.
                    int stateCount = buf.readVarInt();
                    // A stateCount of 0 keeps these defaults: regionBase 0 and empty state arrays.
                    int regionBase = 0;
                    int[] stateModel = new int[0];
                    int[] stateRot = new int[0];
                    if (stateCount > 0) {
                        regionBase = buf.readVarInt();
                        stateModel = new int[stateCount];
                        stateRot = new int[stateCount];
                        for (int s = 0; s < stateCount; s++) {
                            stateModel[s] = buf.readVarInt();
                            stateRot[s] = buf.readUnsignedByte();
                        }
                    }
                    defs.add(new BlockDefinition(index, id, name, glint, light, tool, tier, hardness,
                            categoryKey, png, (flags & 1) != 0, boxes, ((flags >> 1) & 15) / 4.0f,
                            faces, modelPngs, elements, extraBoxes, extraElements,
                            regionBase, stateModel, stateRot));
                }
            }
            // For any kind other than define, the list is empty.
            return new ServerMessage(kind, defs);
        }

        private void write(FriendlyByteBuf buf) {
            // writeByte keeps only the low 8 bits, which `read` takes back as an unsigned byte.
            buf.writeByte(kind);
            if (kind == JanusProtocol.BLOCKS_S2C_DEFINE) {
                buf.writeVarInt(definitions.size());
                for (BlockDefinition d : definitions) {
                    buf.writeVarInt(d.index());
                    buf.writeUtf(d.id());
                    buf.writeUtf(d.displayName());
                    buf.writeBoolean(d.glint());
                    buf.writeByte(d.light());
                    buf.writeByte(d.tool());
                    buf.writeByte(d.tier());
                    buf.writeFloat(d.hardness());
                    buf.writeUtf(d.categoryKey());
                    // The writer always sends the full length and bytes and never a negative
                    // back-reference; an empty png is sent as length 0.
                    buf.writeVarInt(d.png().length);
                    buf.writeBytes(d.png());
                    // Encodes the flags byte that `read` decodes. For example, iconScale 1.5
                    // rounds to 6, which shifts to 12; read back, that gives 6/4 = 1.5. A product
                    // above 15 is masked and wraps.
                    buf.writeByte((d.noCollision() ? 1 : 0) | ((Math.round(d.iconScale() * 4) & 15) << 1));
                    buf.writeVarInt(d.boxes().length / 6);
                    for (float f : d.boxes()) {
                        buf.writeFloat(f);
                    }
                    // A null facePngs array, or a null slot, leaves the matching bit clear, so the
                    // face is not sent.
                    int faceMask = 0;
                    for (int f = 0; f < 6; f++) {
                        if (d.facePngs() != null && d.facePngs()[f] != null) {
                            faceMask |= 1 << f;
                        }
                    }
                    buf.writeByte(faceMask);
                    for (int f = 0; f < 6; f++) {
                        if ((faceMask & (1 << f)) != 0) {
                            buf.writeVarInt(d.facePngs()[f].length);
                            buf.writeBytes(d.facePngs()[f]);
                        }
                    }
                    // Null model textures are sent as a count of 0.
                    byte[][] mp = d.modelPngs() == null ? new byte[0][] : d.modelPngs();
                    buf.writeVarInt(mp.length);
                    for (byte[] png : mp) {
                        buf.writeVarInt(png.length);
                        buf.writeBytes(png);
                    }
                    // A null elements string is sent as empty, so the reader always gets a
                    // non-null string.
                    buf.writeUtf(d.elements() == null ? "" : d.elements(), 1 << 20);
                    // Null extraBoxes counts as zero extras; when there are extras, extraElements
                    // must hold at least as many entries.
                    int extra = d.extraBoxes() == null ? 0 : d.extraBoxes().length;
                    buf.writeVarInt(extra);
                    for (int k = 0; k < extra; k++) {
                        buf.writeVarInt(d.extraBoxes()[k].length / 6);
                        for (float f : d.extraBoxes()[k]) {
                            buf.writeFloat(f);
                        }
                        buf.writeUtf(d.extraElements()[k], 1 << 20);
                    }
                    // The state count comes from stateModel alone, so stateRot must be at least as
                    // long as stateModel.
                    int sc = d.stateModel() == null ? 0 : d.stateModel().length;
                    buf.writeVarInt(sc);
                    if (sc > 0) {
                        buf.writeVarInt(d.regionBase());
                        for (int s = 0; s < sc; s++) {
                            buf.writeVarInt(d.stateModel()[s]);
                            buf.writeByte(d.stateRot()[s]);
                        }
                    }
                }
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            // Returns the channel's shared type, which ties this payload to the codec registered
            // above.
            return TYPE;
        }
    }
}
