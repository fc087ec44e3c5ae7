/*
 * Constants shared by both sides of the network link. They cover channel identifiers in the
 * "janus" namespace, the numeric message codes carried on each channel, pool sizes, and byte
 * ceilings that a reader checks before it allocates a buffer. Each channel numbers its messages
 * from 0, so one code value means different messages on different channels. On the ui channel,
 * server-to-client and client-to-server messages also keep separate numbering.
 */
package fr.lorvezo.mod;

import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;

/**
 * Contrat partage client/serveur : canaux, identifiants de messages et
 * bornes de taille.
 */
public final class JanusProtocol {

    public static final String NAMESPACE = "janus";

    /** Version du protocole. */
    public static final int PROTOCOL_VERSION = 32;

    public static final int BIND_NUM_OFFSET = 512;

    // --- Budget des pools ---
    public static final int ITEM_POOL_SIZE = 1024;
    public static final int ITEM_TEXTURE_SIZE = 16;
    public static final int BLOCK_POOL_SIZE = 2048;
    public static final int BLOCK_TEXTURE_SIZE = 16;

    // --- Handshake (avant toute definition) ---
    public static final Identifier HANDSHAKE_CHANNEL = id("handshake");

    // --- Authentification ---
    public static final Identifier AUTH_CHANNEL = id("auth");
    public static final String AUTH_DOMAIN = "JANUS-AUTH-JAVA-v1";

    // --- Canal formulaire (UI in-game) ---
    public static final Identifier UI_CHANNEL = id("ui");

    // Serveur -> client
    public static final int UI_S2C_OPEN_FORM = 0;
    public static final int UI_S2C_CLOSE_FORM = 1;
    public static final int UI_S2C_HUD_IMAGE = 2;
    public static final int UI_S2C_HUD_LAYOUT = 3;
    public static final int UI_S2C_HUD_LINES = 4;
    public static final int UI_S2C_SCREEN_DEFINE = 5;
    public static final int UI_S2C_SCREEN_DEFINE_Z = 6;
    public static final int UI_S2C_RECONNECT = 7;
    public static final int UI_S2C_WORLD_VIEW_MIRROR = 8;
    public static final int UI_S2C_WORLD_VIEW_NORMAL = 9;

    /** Garde-fou d'allocation pour le JSON des ecrans. */
    public static final int UI_SCREENS_JSON_MAX = 8 * 1024 * 1024;

    /** Prefixe marqueur des ecrans. */
    public static final String SCREEN_MARKER = "janus.screen/";
    /** Motif de marquage d'un bouton d'ecran : deux codes couleur puis §r. */
    public static final Pattern SCREEN_BUTTON_MARK =
            Pattern.compile("^§[0-9a-f]§[0-9a-f]§r");

    // Client -> serveur
    public static final int UI_C2S_FORM_RESPONSE = 0;
    /**
     * Client-to-server codes reuse the values 0 to 4 already taken by server-to-client codes. Only
     * the direction of the message tells them apart.
     */
    public static final int UI_C2S_SCREEN_BUTTON = 1;
    public static final int UI_C2S_SCREEN_CLICK = 2;
    public static final int UI_C2S_SCREEN_INPUT = 3;
    public static final int UI_C2S_OPEN_INVENTORY = 4;

    // Raisons d'annulation des formulaires.
    public static final int FORM_CANCEL_USER_CLOSED = 0;
    /**
     * Cancel reasons form their own numbering, separate from the ui message codes.
     */
    public static final int FORM_CANCEL_USER_BUSY = 1;

    // Garde-fou d'allocation : refus d'un JSON de formulaire au-dela de cette
    // taille plutot que de provoquer un OOM sur une charge utile corrompue.
    public static final int UI_FORM_JSON_MAX = 200 * 1024;

    // --- Canal de definition des items ---
    public static final Identifier ITEMS_CHANNEL = id("items");

    /**
     * Item channel codes. Unlike the block channel, this one also carries category and "known"
     * messages.
     */
    public static final int ITEMS_S2C_RESET = 0;
    public static final int ITEMS_S2C_DEFINE = 1;
    public static final int ITEMS_S2C_DEFINE_CATEGORY = 2;
    public static final int ITEMS_S2C_KNOWN = 3;

    /**
     * 200 * 1024 = 204800 bytes, the same ceiling as UI_FORM_JSON_MAX and BLOCKS_BATCH_MAX.
     */
    public static final int ITEMS_BATCH_MAX = 200 * 1024;

    // --- Canal de definition des blocs ---
    public static final Identifier BLOCKS_CHANNEL = id("blocks");

    /**
     * The block channel has only reset and define messages.
     */
    public static final int BLOCKS_S2C_RESET = 0;
    public static final int BLOCKS_S2C_DEFINE = 1;

    public static final int BLOCKS_BATCH_MAX = 200 * 1024;

    // --- Canal de skin personnalise ---
    public static final Identifier SKIN_CHANNEL = id("skin");

    /**
     * Skin channel codes, numbered from 0 independently of the other channels.
     */
    public static final int SKIN_S2C_DEFINE = 0;
    public static final int SKIN_S2C_REMOVE = 1;
    public static final int SKIN_S2C_EMOTE = 2;

    /** Garde-fou d'allocation cote lecteur pour un skin. */
    public static final int SKIN_MAX = 240 * 1024;

    /**
     * Never instantiated; the class only holds constants and id().
     */
    private JanusProtocol() {}

    /**
     * Every channel and block identifier goes through here, so "handshake" becomes janus:handshake
     * and "block/block_7" becomes janus:block/block_7.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(NAMESPACE, path);
    }
}
