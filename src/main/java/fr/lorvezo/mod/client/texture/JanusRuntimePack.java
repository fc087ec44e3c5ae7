/*
 * Serves server-sent textures, item models, block models and blockstates from memory as a client
 * resource pack, and starts a resource reload when that content changes. Definition callbacks feed
 * put, which writes PNG bytes and generated JSON into the mutable resources map and calls touch to
 * hash the content and arm a countdown. tick reloads once changes have been quiet for 20 ticks and
 * differ from what was served. loadPacks freezes resources into the immutable served snapshot that
 * getResource and listResources read. Extra block states are grouped 64 per state_k blockstates
 * file through stateBlockOwners.
 */
package fr.lorvezo.mod.client.texture;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.block.BlockDefinition;
import fr.lorvezo.mod.block.BlockDefinitions;
import fr.lorvezo.mod.block.JanusBlocks;
import fr.lorvezo.mod.item.ItemDefinition;
import fr.lorvezo.mod.item.ItemDefinitions;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.zip.CRC32;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackCompatibility;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.world.flag.FeatureFlagSet;

/**
 * Pack de ressources virtuel (en memoire) servant les textures ET les modeles envoyes par le
 * serveur, pour les items et les blocs. On le place en tete ({@code TOP}). Les donnees sont
 * alimentees par les definitions d'items et de blocs ; un rechargement est relance quand le
 * contenu change.
 */
public final class JanusRuntimePack implements PackResources, RepositorySource {
    public static final String ID = "janus_runtime";
    /**
     * Single shared instance: the definition callbacks, the tick handler and both Pack suppliers
     * use it, so the repository source and the resources it opens are one object.
     */
    private static final JanusRuntimePack INSTANCE = new JanusRuntimePack();
    private static final PackLocationInfo LOCATION =
            new PackLocationInfo(ID, Component.literal("Janus (serveur)"), PackSource.SERVER, Optional.empty());

    /**
     * Mutable working set, written under this object's lock by put and the model builders it
     * calls, and by clear; lookups never read it, only the served copy.
     */
    private final Map<Identifier, byte[]> resources = new HashMap<>();
    /** Instantane SERVI, fige au rechargement : les acces lisent une map immuable. */
    private Map<Identifier, byte[]> served = Map.of();

    /** Empreinte du contenu demande par le serveur, et empreinte effectivement appliquee. Le pack
     *  reste toujours present ; quand le contenu change, on relance le rechargement. */
    private int contentHash = hashOf(Map.of());
    /**
     * Both hashes start at the empty-map value, so an untouched pack needs no reload.
     */
    private int appliedHash = hashOf(Map.of());
    /**
     * -1 means idle; otherwise it counts ticks since the last change or the last reload request.
     */
    private int dirtyTicks = -1;
    /**
     * Reload requests since the last change; reset by touch and capped at MAX_ATTEMPTS.
     */
    private int attempts;
    private static final int MAX_ATTEMPTS = 5;

    private JanusRuntimePack() {
    }

    public static JanusRuntimePack instance() {
        return INSTANCE;
    }

    /** A appeler une fois au chargement : reagit aux definitions d'items ET de blocs. */
    public static void register() {
        // Items and blocks share this pack, and only the item reset hook clears it, which also
        // drops block entries and state ownership.
        ItemDefinitions.onDefine(d -> INSTANCE.put(d));
        BlockDefinitions.onDefine(d -> INSTANCE.put(d));
        ItemDefinitions.onReset(INSTANCE::clear);

        // A chaque tick : applique, apres un delai, si le contenu a change depuis la derniere application.
        ClientTickEvents.END_CLIENT_TICK
                .register(client -> INSTANCE.tick(client));
    }

    private synchronized void put(ItemDefinition def) {
        // Entries are keyed by definition index, so redefining an index overwrites its model, and
        // its texture when bytes are present; an empty png leaves any earlier texture entry in
        // place.
        String base = "item_" + def.index();
        if (def.png().length > 0) {
            resources.put(JanusProtocol.id("textures/item/" + base + ".png"), def.png());
        }
        // Le modele reference la texture Janus et reprend la transformation d'affichage du
        // serveur. On herite du modele de main si l'objet le tient.
        String parent = def.handheld() ? "minecraft:item/handheld" : "minecraft:item/generated";
        // The server's display value is spliced in raw as a JSON object; null or empty omits the
        // key and the parent's transforms apply.
        String display = def.display() != null && !def.display().isEmpty()
                ? ",\"display\":" + def.display() : "";
        resources.put(JanusProtocol.id("models/item/" + base + ".json"),
                ("{\"parent\":\"" + parent + "\",\"textures\":{\"layer0\":\"janus:item/" + base + "\"}" + display + "}")
                .getBytes(StandardCharsets.UTF_8));
        touch();
    }

    private synchronized void put(BlockDefinition def) {
        // Texture
        if (def.png().length > 0) {
            resources.put(JanusProtocol.id("textures/block/block_" + def.index() + ".png"), def.png());
        }
        // Modele : geometrie riche si fournie, sinon modele derive des boites de la brique,
        // sinon (textures FACE seules) modele bloc standard multi-textures.
        Identifier model = JanusProtocol.id("models/block/block_" + def.index() + ".json");
        // Model choice: server elements give richModel, the model flag without elements gives the
        // box model, face textures alone give faceModel, a main texture alone a plain cube_all;
        // otherwise the base model is removed.
        if (def.hasModel() && def.elements() != null && !def.elements().isEmpty()) {
            resources.put(model, richModel(def, 0).getBytes(StandardCharsets.UTF_8));
        } else if (def.hasModel()) {
            resources.put(model, blockModel(def, 0).getBytes(StandardCharsets.UTF_8));
        } else if (def.hasFaceTextures()) {
            resources.put(model, faceModel(def).getBytes(StandardCharsets.UTF_8));
        } else if (def.png().length > 0) {
            // Texture principale seule : cube simple a texture unique.
            resources.put(model, cubeAllModel(def).getBytes(StandardCharsets.UTF_8));
        } else {
            // Ni texture ni modele : on ne sert rien et on purge tout modele d'un ancien rendu.
            resources.remove(model);
        }
        // Modeles supplementaires : chaque cle m>0 recoit son propre JSON.
        int extra = def.extraBoxes() == null ? 0 : def.extraBoxes().length;
        // Keys 1..extra each get a block_N_mK model chosen the same way, except that a key with
        // fewer than six box values, not even one box, becomes a plain cube_all with the main
        // texture.
        for (int k = 1; k <= extra; k++) {
            Identifier mk = JanusProtocol.id("models/block/block_" + def.index() + "_m" + k + ".json");
            if (def.boxesOf(k).length < 6) {
                // Aucune boite complete : cube simple a texture unique.
                resources.put(mk, cubeAllModel(def).getBytes(StandardCharsets.UTF_8));
            } else if (!def.elementsOf(k).isEmpty()) {
                // Geometrie libre fournie par le serveur.
                resources.put(mk, richModel(def, k).getBytes(StandardCharsets.UTF_8));
            } else {
                // Les autres formes gardent les boites de la brique.
                resources.put(mk, blockModel(def, k).getBytes(StandardCharsets.UTF_8));
            }
        }
        // Les etats Janus 1..stateCount-1 vivent dans une region de l'id a etat, a partir de regionBase.
        resources.put(JanusProtocol.id("blockstates/block_" + def.index() + ".json"),
                ("{\"variants\":{\"\":" + variantOf(def, 0) + "}}").getBytes(StandardCharsets.UTF_8));
        // On ne reecrit que les fichiers state_N.json qui couvrent une region affectee par ce bloc
        // (anciens ou nouveaux etats).
        Set<Integer> touched = new TreeSet<>();
        // State st uses slot regionBase+st-1: regionBase 130 with stateCount 4 uses slots 130, 131
        // and 132, all in state file 130/64 = 2. Slots outside 0..32767 are ignored.
        for (int st = 1; st < def.stateCount(); st++) {
            int r = def.regionBase() + st - 1;
            if (r >= 0 && r < stateBlockOwners.length) {
                touched.add(r / STATES_PER_FILE);
            }
        }
        // Files holding slots this block owned before are rewritten too, so a moved or shrunk
        // region leaves no stale variant; writeStateBlock sends slots outside the current region
        // to state_empty.
        for (int r = 0; r < stateBlockOwners.length; r++) {
            if (stateBlockOwners[r] == def.index() + 1) {
                touched.add(r / STATES_PER_FILE); // ancienne region
            }
        }
        // (Re)possede la region demandee.
        for (int st = 1; st < def.stateCount(); st++) {
            int r = def.regionBase() + st - 1;
            if (r >= 0 && r < stateBlockOwners.length) {
                stateBlockOwners[r] = def.index() + 1;
            }
        }
        // The TreeSet writes each affected file once, in ascending order.
        for (int k : touched) {
            writeStateBlock(k);
        }
        touch();
    }

    /**
     * One owner per state slot, 512 files of 64 slots, holding block index + 1 or 0.
     */
    private final int[] stateBlockOwners = new int[JanusBlocks.STATE_BLOCKS * JanusBlocks.STATES_PER_BLOCK];

    /** Variante d'un etat : axes + modele (base ou cle generee {@code _mK}). */
    private static String variantOf(BlockDefinition def, int state) {
        // modelOf picks the model key for the state: 0 is the base model, K>0 the block_N_mK file
        // written by put. Zero rotations are left out.
        int m = def.modelOf(state);
        String model = "janus:block/block_" + def.index() + (m > 0 ? "_m" + m : "");
        StringBuilder v = new StringBuilder("{\"model\":\"" + model + "\"");
        if (def.rotX(state) != 0) {
            v.append(",\"x\":").append(def.rotX(state));
        }
        if (def.rotY(state) != 0) {
            v.append(",\"y\":").append(def.rotY(state));
        }
        return v.append('}').toString();
    }

    // Un fichier de blockstates porte 64 etats ; on n'ecrit que ceux possedes par un bloc et on
    // retombe sur un modele vide pour tous les autres.
    private static final int STATES_PER_FILE = JanusBlocks.STATES_PER_BLOCK;

    /**
     * (Re)ecrit blockstates/state_k a partir de la possession enregistree pour chaque etat de la
     * tranche k.
     */
    private void writeStateBlock(int k) {
        StringBuilder json = new StringBuilder("{\"variants\":{");
        // Every file lists all 64 keys s=0..63 for slots k*64+s, so each variant exists even when
        // unowned. Slot r maps to state r - regionBase + 1: slot 131 of a block at regionBase 130
        // is state 2.
        for (int s = 0; s < STATES_PER_FILE; s++) {
            int r = k * STATES_PER_FILE + s;
            // The stored owner minus one is the definition index.
            BlockDefinition def = stateBlockOwners[r] > 0 ? BlockDefinitions.get(stateBlockOwners[r] - 1) : null;
            if (s > 0) {
                json.append(',');
            }
            json.append("\"s=").append(s).append("\":");
            // The slot counts only if it lies inside the definition's current region; the same
            // test rejects slots left from an older region.
            if (def != null && def.regionBase() <= r && (r - def.regionBase() + 1) < def.stateCount()) {
                json.append(variantOf(def, r - def.regionBase() + 1));
            } else {
                json.append("{\"model\":\"janus:block/state_empty\"}");
            }
        }
        json.append("}}");
        resources.put(JanusProtocol.id("blockstates/state_" + k + ".json"),
                json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Modele "minecraft:block/cube_all" sur la texture principale seule. */
    private static String cubeAllModel(BlockDefinition def) {
        return "{\"parent\":\"minecraft:block/cube_all\",\"textures\":{\"all\":\"janus:block/block_" + def.index() + "\"}}";
    }

    /**
     * Modele standard "minecraft:block/cube" plaque sur les textures FACE. Les noms de variables
     * sont les cles reconnues par le modele vanilla.
     */
    private String faceModel(BlockDefinition def) {
        String base = "janus:block/block_" + def.index();
        // particle = la texture principale + la cle NOMMEE de chaque face.
        StringBuilder tex = new StringBuilder("\"particle\":\"" + base + "\"");
        // Faces without their own PNG fall back to the main texture; FACES gives the cube texture
        // key for each index of facePngs.
        for (int f = 0; f < 6; f++) {
            String name = base; // secours : la texture d'origine
            byte[] png = def.facePngs()[f];
            if (png != null) {
                // Une cle NOMMEE par contenu : un meme PNG reutilise la meme cle.
                String file = contentName(png);
                name = "janus:block/" + file;
                // Each face PNG is stored under its content name, so identical faces, even across
                // blocks, share one texture file.
                resources.put(JanusProtocol.id("textures/block/" + file + ".png"), png);
            }
            tex.append(",\"").append(BlockDefinition.FACES[f]).append("\":\"").append(name).append('"');
        }
        return "{\"parent\":\"minecraft:block/cube\",\"textures\":{" + tex + "}}";
    }

    /** Cle de texture STABLE derivee du contenu (meme PNG => meme nom, quel qu'en soit l'emplacement). */
    private static String contentName(byte[] png) {
        // The name joins CRC32, the Java array hash and the byte length; equal bytes always give
        // the same name, and different PNGs collide only if all three match.
        CRC32 crc = new CRC32();
        crc.update(png);
        return "jx_" + Long.toHexString(crc.getValue()) + "_" + Integer.toHexString(Arrays.hashCode(png)) + "_" + png.length;
    }

    /**
     * Modele DETAILLE : la geometrie envoyee par le serveur. Les textures Janus sont resolues via
     * les cles declarees : "#all" la principale, "#tN" la N-ieme texture de modele.
     */
    private String richModel(BlockDefinition def, int model) {
        String base = "janus:block/block_" + def.index();
        // Textures : "all" = texture principale ; les textures de modele sont des cles NOMMEES
        // par contenu.
        StringBuilder tex = new StringBuilder("\"particle\":\"" + base + "\",\"all\":\"" + base + "\"");
        // A null modelPngs gives only particle and all; entry k becomes key t(k+1), falling back
        // to the main texture when empty.
        byte[][] mp = def.modelPngs() == null ? new byte[0][] : def.modelPngs();
        for (int k = 0; k < mp.length; k++) {
            String name = base;
            if (mp[k] != null && mp[k].length > 0) {
                String file = contentName(mp[k]); // partage les identiques
                name = "janus:block/" + file;
                resources.put(JanusProtocol.id("textures/block/" + file + ".png"), mp[k]);
            }
            tex.append(",\"t").append(k + 1).append("\":\"").append(name).append('"');
        }
        // Les elements du serveur sont repris tels quels.
        return "{\"parent\":\"minecraft:block/block\",\"textures\":{" + tex + "},"
                + guiDisplay(def, model) + ",\"elements\":" + def.elementsOf(model) + "}";
    }

    /**
     * Transformation d'affichage de l'ICONE GUI, calculee sur l'encombrement des boites si le
     * serveur n'a pas fourni d'echelle (iconScale <= 0) ; sinon l'echelle du serveur prime.
     * Rotation (30, 225), centrage vertical sur la geometrie.
     */
    private static String guiDisplay(BlockDefinition def, int model) {
        // Boxes are read six floats at a time (minX, minY, minZ, maxX, maxY, maxZ), ignoring a
        // trailing partial group; lo and hi start inverted so the first box sets them.
        float[] b = def.boxesOf(model);
        float[] lo = { 16, 16, 16 };
        float[] hi = { 0, 0, 0 };
        for (int i = 0; i + 5 < b.length; i += 6) {
            for (int a = 0; a < 3; a++) {
                lo[a] = Math.min(lo[a], b[i + a]);
                hi[a] = Math.max(hi[a], b[i + 3 + a]);
            }
        }
        // Without a server scale the icon is 0.625 times 12/size clamped to 1..2: a full cube (16)
        // stays 0.625, an 8-wide box gets 0.9375, anything 6 or smaller 1.25. With no boxes size
        // is negative, and the Math.max with 1 also gives 1.25.
        float size = Math.max(hi[0] - lo[0], Math.max(hi[1] - lo[1], hi[2] - lo[2]));
        float scale = def.iconScale() > 0 ? 0.625f * def.iconScale()
                : 0.625f * Math.min(2.0f, Math.max(1.0f, 12.0f / Math.max(size, 1.0f)));
        // lift moves the geometry's vertical centre to the block centre 8, scaled: a slab from y 0
        // to 8 gives (8-4)*0.625 = 2.5; with no boxes (lo 16, hi 0) it is 0.
        float lift = (8.0f - (lo[1] + hi[1]) / 2.0f) * scale;
        return "\"display\":{\"gui\":{\"rotation\":[30,225,0],\"translation\":[0," + lift
                + ",0],\"scale\":[" + scale + "," + scale + "," + scale + "]}}";
    }

    /**
     * Genere un modele Minecraft a partir des boites de la brique pour le RENDU. Texture unique
     * (#all), icone GUI calculee comme pour les modeles detailles. Les boites sont en 0..16.
     */
    private static String blockModel(BlockDefinition def, int model) {
        // Computes the same scale and lift as guiDisplay in the same pass that emits one element
        // per box, every face textured with #all.
        String tex = "janus:block/block_" + def.index();
        float[] b = def.boxesOf(model);
        float[] lo = { 16, 16, 16 };
        float[] hi = { 0, 0, 0 };
        StringBuilder elements = new StringBuilder();
        String[] faces = { "down", "up", "north", "south", "west", "east" };
        for (int i = 0; i + 5 < b.length; i += 6) {
            for (int a = 0; a < 3; a++) {
                lo[a] = Math.min(lo[a], b[i + a]);
                hi[a] = Math.max(hi[a], b[i + 3 + a]);
            }
            // Une face qui touche un bord externe du bloc est cullable.
            boolean[] edge = { b[i + 1] <= 0, b[i + 4] >= 16, b[i + 2] <= 0,
                    b[i + 5] >= 16, b[i] <= 0, b[i + 3] >= 16 };
            if (elements.length() > 0) {
                elements.append(',');
            }
            elements.append("{\"from\":[").append(b[i]).append(',').append(b[i + 1]).append(',').append(b[i + 2])
                    .append("],\"to\":[").append(b[i + 3]).append(',').append(b[i + 4]).append(',').append(b[i + 5])
                    .append("],\"faces\":{");
            for (int f = 0; f < 6; f++) {
                if (f > 0) {
                    elements.append(',');
                }
                elements.append('"').append(faces[f]).append("\":{\"texture\":\"#all\"");
                if (edge[f]) {
                    elements.append(",\"cullface\":\"").append(faces[f]).append('"');
                }
                elements.append('}');
            }
            elements.append("}}");
        }
        float size = Math.max(hi[0] - lo[0], Math.max(hi[1] - lo[1], hi[2] - lo[2]));
        float scale = def.iconScale() > 0 ? 0.625f * def.iconScale()
                : 0.625f * Math.min(2.0f, Math.max(1.0f, 12.0f / Math.max(size, 1.0f)));
        float lift = (8.0f - (lo[1] + hi[1]) / 2.0f) * scale;
        return "{\"parent\":\"minecraft:block/block\",\"textures\":{\"particle\":\"" + tex + "\",\"all\":\"" + tex + "\"},"
                + "\"display\":{\"gui\":{\"rotation\":[30,225,0],\"translation\":[0," + lift
                + ",0],\"scale\":[" + scale + "," + scale + "," + scale + "]}},"
                + "\"elements\":[" + elements + "]}";
    }

    private synchronized void clear() {
        // Content and ownership go and the requested hash returns to the empty value, while
        // served, appliedHash and attempts stay; the countdown is disarmed.
        resources.clear();
        Arrays.fill(stateBlockOwners, 0);
        contentHash = hashOf(Map.of());
        dirtyTicks = -1;
    }

    /** Vrai si le contenu demande est bien celui de l'instantane servi (pas de rechargement en attente). */
    public synchronized boolean isApplied() {
        // An empty pack never counts as applied, even when both hashes match.
        return !resources.isEmpty() && contentHash == appliedHash;
    }

    private static int hashOf(Map<Identifier, byte[]> map) {
        // Entries are summed, so the result ignores iteration order and compares the mutable map
        // with its copied snapshot by content; an empty map gives 1. Key and content are mixed
        // with XOR inside each entry, so contents exchanged between two keys change the sum.
        int h = 1;
        for (Map.Entry<Identifier, byte[]> e : map.entrySet()) {
            h += e.getKey().hashCode() * 17 ^ Arrays.hashCode(e.getValue());
        }
        return h;
    }

    /** Marque le contenu modifie et (re)arme le temporisateur. DOIT etre appele sous lock. */
    private void touch() {
        // Every change restarts the 20-tick wait and grants a fresh set of attempts.
        contentHash = hashOf(resources);
        dirtyTicks = 0;
        attempts = 0;
    }

    /** Declenche le rechargement quand le contenu change, avec au plus MAX_ATTEMPTS tentatives. */
    private void tick(Minecraft client) {
        if (dirtyTicks < 0) {
            return;
        }
        // touch resets the count, so a burst of definitions yields one reload 20 ticks after the
        // last one.
        if (++dirtyTicks < 20) {
            return; // attend un quasi-silence de reception (rechargements groupes en un seul)
        }
        // Nothing to do once the snapshot matches, or when there is nothing to serve.
        if (contentHash == appliedHash || resources.isEmpty()) {
            dirtyTicks = -1;
            return;
        }
        if (attempts >= MAX_ATTEMPTS) {
            // Garde-fou : abandonne pour ne jamais boucler.
            dirtyTicks = -1;
            return;
        }
        dirtyTicks = 0;
        attempts++;
        JanusMod.LOGGER.info("Rechargement des ressources : {} fichier(s) du serveur (modeles d'items cuits sur les vraies textures){}",
                resources.size(), attempts > 1 ? ", tentative " + attempts : "");
        client.reloadResourcePacks();
    }

    @Override
    public void loadPacks(Consumer<Pack> result) {
        // Fige l'instantane servi AVANT d'exposer le pack : les acces utilisent alors une map
        // immuable, sans collision possible avec une mise a jour en cours.
        synchronized (this) {
            // appliedHash is taken from the snapshot itself, so it reflects exactly what this
            // reload will serve.
            served = Map.copyOf(resources);
            appliedHash = hashOf(served);
        }
        Pack.Metadata meta = new Pack.Metadata(Component.literal("Textures et modèles envoyés par le serveur"),
                PackCompatibility.COMPATIBLE, FeatureFlagSet.of(), List.of());
        // Both suppliers return the singleton, so the reload opens this object with the map just
        // frozen.
        Pack.ResourcesSupplier supplier = new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo location) {
                return INSTANCE;
            }

            @Override
            public PackResources openFull(PackLocationInfo location, Pack.Metadata metadata) {
                return INSTANCE;
            }
        };
        // The pack is required and pinned at the top, so its entries take precedence over lower
        // packs for the same path.
        result.accept(new Pack(LOCATION, supplier, meta,
                new PackSelectionConfig(true, Pack.Position.TOP, true)));
    }

    // --- PackResources ---

    @Override
    public IoSupplier<InputStream> getRootResource(String... elements) {
        // No root-level files are provided.
        return null;
    }

    @Override
    public synchronized IoSupplier<InputStream> getResource(PackType type, Identifier location) {
        // Lookups read the frozen snapshot, so content added after the last reload stays invisible
        // until the next one.
        if (type != PackType.CLIENT_RESOURCES) {
            return null;
        }
        byte[] data = served.get(location);
        return data == null ? null : () -> new ByteArrayInputStream(data);
    }

    @Override
    public synchronized void listResources(PackType type, String namespace, String directory,
            PackResources.ResourceOutput output) {
        if (type != PackType.CLIENT_RESOURCES || !"janus".equals(namespace)) {
            return;
        }
        // The trailing slash keeps models/item from also matching models/items paths.
        String prefix = directory.endsWith("/") ? directory : directory + "/";
        for (Map.Entry<Identifier, byte[]> e : served.entrySet()) {
            if (e.getKey().getPath().startsWith(prefix)) {
                byte[] data = e.getValue();
                output.accept(e.getKey(), () -> new ByteArrayInputStream(data));
            }
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        return type == PackType.CLIENT_RESOURCES ? Set.of("janus") : Set.of();
    }

    @Override
    public <T> T getMetadataSection(MetadataSectionType<T> metadataSerializer) {
        // No metadata sections; the description comes from the Pack.Metadata built in loadPacks.
        return null;
    }

    @Override
    public PackLocationInfo location() {
        return LOCATION;
    }

    @Override
    public void close() {
    }
}
