/*
 * Reads Bedrock geometry JSON into plain Bone, Cube and PolyMesh holders, then turns them into a
 * Minecraft ModelPart tree, and can also copy a head's front faces from a skin into a 2D face
 * image. parse picks one geometry (modern list entry or legacy key, legacy ancestors merged first)
 * and hands its "bones" array to parseBones, which calls parseCube and parsePolyMesh. build then
 * runs buildTree: buildCubes, makeCube and buildMesh make each bone's geometry, and
 * effectiveParent decides where each part hangs. The texture size and the byName index are shared
 * by building and by drawFace. Each build call makes a fresh tree, so it may be called repeatedly.
 */
package fr.lorvezo.mod.client.skin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.core.Direction;
import net.minecraft.util.ARGB;

import org.joml.Vector3f;

/**
 * Loads a Bedrock geometry file (modern {@code minecraft:geometry} or old-style
 * keyed geometries) and builds a {@link ModelPart} tree from it. Supports
 * {@code poly_mesh} meshes and {@code cubes} with {@code rotation},
 * {@code mirror}, {@code inflate}, {@code neverRender} and per-face UVs.
 *
 * <ul>
 *   <li><b>Bone tree</b> — each {@link PartPose} is relative to the parent's
 *       pivot: {@code Δx, parent_y − y, Δz}.</li>
 *   <li><b>Mesh</b> — each {@code poly_mesh} polygon becomes a cube polygon,
 *       {@code tri_list} / {@code quad_list} layouts included; Y is flipped and
 *       vertices are pivot-relative.</li>
 *   <li><b>Rotated cubes</b> ({@code pivot} + {@code rotation}) become child
 *       {@link ModelPart}s; {@code neverRender} bones are hidden.</li>
 *   <li><b>Per-face UVs</b> — a cube with a {@code uv} object is built as a box
 *       whose faces are then re-projected.</li>
 * </ul>
 *
 * <p>Bones listed in {@link #ANIMATED} are attached directly at the root and
 * their declared parent is ignored.</p>
 */
public final class BedrockGeometry {

    /**
     * One parsed bone. parseBones never keeps a bone with an empty name, and parent names are
     * resolved through byName by canonical form, so "Left_Arm" and "leftarm" point at the same
     * bone.
     */
    private static final class Bone {
        String name;
        String parent;                                   // null: doesn't follow another bone
        /**
         * Bedrock coordinates with Y up; it sets the part's offset and is the origin that cube and
         * mesh vertices are made relative to.
         */
        float[] pivot = {0, 0, 0};
        /**
         * Degrees, turned into radians by rad when the pose is built.
         */
        float[] rotation = {0, 0, 0};
        boolean mirror;
        /**
         * Default inflate for cubes that declare none (see parseCube).
         */
        float inflate;
        boolean neverRender;
        final List<Cube> cubes = new ArrayList<>();
        PolyMesh mesh;                                   // null if the bone carries no mesh
    }

    /** One standard cube, either box or per-face. */
    private static final class Cube {
        /**
         * Minimum corner of the cube in Bedrock coordinates; makeCube subtracts the pivot and
         * flips Y.
         */
        float[] origin = {0, 0, 0};
        float[] size = {0, 0, 0};
        float inflate;
        /**
         * Boxed so that an absent value can defer to Bone.mirror in buildCubes.
         */
        Boolean mirror;                                  // null: the bone's
        float[] boxUv;                                   // box, if no faces
        Map<String, FaceUv> faces;                       // null: box UV
        float[] pivot;                                   // own pivot, when a rotation is declared
        /**
         * parseCube sets this to null when all three angles are zero, so such a cube stays inline
         * in the bone's own part.
         */
        float[] rotation;                                // non-null: built as a rotated sub-part
    }

    /** Per-face UV: origin {@code (u,v)}, size {@code (w,h)} in pixels, rotation in degrees. */
    private record FaceUv(float u, float v, float w, float h, int rotation) {}

    /**
     * Raw poly_mesh data; indices in polys are not checked at parse time, buildMesh and
     * meshFrontRect skip those out of range.
     */
    private static final class PolyMesh {
        /**
         * When false, uvs are in texture pixels and buildMesh divides them by texW/texH; when true
         * they are already in 0..1.
         */
        boolean normalizedUvs;
        float[][] positions = new float[0][];            // x y z
        float[][] normals = new float[0][];              // nx ny nz
        float[][] uvs = new float[0][];                  // u v
        /** Per polygon, per vertex: [positionIndex, normalIndex, uvIndex]. */
        int[][][] polys = new int[0][][];
    }

    /** Every cube face; {@code CUBE_FACE_ORDER} is the order in which polygons fill a cube. */
    private static final Set<Direction> ALL_FACES = EnumSet.allOf(Direction.class);
    /**
     * makeCube fills polygon slots in this order, and buildMesh uses it to pick which faces each
     * container cube declares, so both depend on it.
     */
    private static final Direction[] CUBE_FACE_ORDER = {
            Direction.DOWN, Direction.UP, Direction.WEST,
            Direction.NORTH, Direction.EAST, Direction.SOUTH};

    /**
     * Bones attached directly at the root, ignoring their declared parent, so
     * that their pose stays absolute. Compared by {@link #canonical} name.
     */
    static final Set<String> ANIMATED =
            Set.of("head", "body", "leftarm", "rightarm", "leftleg", "rightleg");

    /** Normalized key of a name: lowercase, without underscores. */
    public static String canonical(String name) {
        // Example: "Right_Arm" becomes "rightarm", which matches the ANIMATED entry.
        return name.toLowerCase(Locale.ROOT).replace("_", "");
    }
    /**
     * Its key set is the only list of face names parseCube reads; makeCube re-orders faces by
     * CUBE_FACE_ORDER, so the iteration order of these keys does not matter.
     */
    private static final Map<String, Direction> FACE_TO_JAVA = Map.of(
            "north", Direction.NORTH, "south", Direction.SOUTH,
            // Bedrock east/west and up/down map to the opposite Java directions.
            "east", Direction.WEST, "west", Direction.EAST,
            "up", Direction.DOWN, "down", Direction.UP);

    /**
     * The model name up to its first ':', as computed in parse.
     */
    public final String name;
    /**
     * Texture size the UVs are expressed in; buildMesh and makeCube normalize by it, and blitRect
     * scales it to the actual skin size.
     */
    private final int texW;
    private final int texH;
    /**
     * Bones in file order, or for legacy files in the merged order legacyCollect produces.
     */
    private final List<Bone> bones;
    /** Bones indexed by canonical name; the first bone of a name wins. */
    private final Map<String, Bone> byName = new HashMap<>();

    private BedrockGeometry(String name, int texW, int texH, List<Bone> bones) {
        this.name = name;
        this.texW = texW;
        this.texH = texH;
        this.bones = bones;
        // putIfAbsent keeps the first bone of each canonical name, so a later duplicate still gets
        // a part but is never found as a parent or as the head.
        for (Bone b : bones) byName.putIfAbsent(canonical(b.name), b);
    }

    /**
     * Parses a geometry file, both notations: modern
     * {@code minecraft:geometry} or old-style keyed geometries.
     * {@code imgW/imgH} serve when the texture size is missing from the file.
     */
    public static BedrockGeometry parse(String json, String name, int imgW, int imgH) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // Example: "geometry.foo:geometry.bar" gives base "geometry.foo"; both formats are looked
        // up with this base.
        String base = name.contains(":") ? name.substring(0, name.indexOf(':')) : name;

        if (root.has("minecraft:geometry")) {
            JsonArray list = root.getAsJsonArray("minecraft:geometry");
            JsonObject chosen = null;
            for (var e : list) {
                JsonObject g = e.getAsJsonObject();
                JsonObject desc = g.getAsJsonObject("description");
                // The identifier must equal the base exactly; an entry without a description is
                // only reachable through the first-entry fallback.
                if (desc != null && base.equals(str(desc, "identifier", ""))) { chosen = g; break; }
            }
            // No identifier matched, so the first geometry in the list is used.
            if (chosen == null && !list.isEmpty()) chosen = list.get(0).getAsJsonObject();
            // An empty geometry list is the only case that fails here.
            if (chosen == null) throw new IllegalArgumentException("minecraft:geometry vide");
            JsonObject desc = chosen.has("description")
                    ? chosen.getAsJsonObject("description") : new JsonObject();
            // Missing or non-numeric texture sizes fall back to the image size supplied by the
            // caller.
            int tw = num(desc, "texture_width", imgW);
            int th = num(desc, "texture_height", imgH);
            return new BedrockGeometry(base, tw, th, parseBones(chosen, new ArrayList<>()));
        }

        // Old style: the key whose part before ':' is the model name.
        String key = legacyKey(root, base);
        // No key with this base means the model is not in the file.
        if (key == null) throw new IllegalArgumentException("geometrie " + base + " absente");
        List<Bone> bones = new ArrayList<>();
        // Ancestors are collected before this key's own bones so the derived bones can replace
        // them.
        legacyCollect(root, key, bones, 0);
        JsonObject g = root.getAsJsonObject(key);
        // The legacy format keeps the texture size on the geometry object under keys without
        // underscores.
        int tw = num(g, "texturewidth", imgW);
        int th = num(g, "textureheight", imgH);
        return new BedrockGeometry(base, tw, th, bones);
    }

    /** Key of the old geometry whose part before ':' equals {@code base}, or null. */
    private static String legacyKey(JsonObject root, String base) {
        for (String k : root.keySet()) {
            // Same split as base in parse: only the text before the first ':' is compared.
            String kb = k.contains(":") ? k.substring(0, k.indexOf(':')) : k;
            // The first matching key in the object's iteration order wins.
            if (kb.equals(base)) return k;
        }
        return null;
    }

    /**
     * Collects the bones of an old geometry, resolving its ancestor (named after
     * the {@code :} of the key) first, up to 8 levels. Bones of the derived
     * geometry replace the ancestor's bones of the same name.
     */
    private static void legacyCollect(JsonObject root, String key, List<Bone> out, int depth) {
        // Depth 0 to 8 are processed, so the key plus at most eight ancestors; this also ends keys
        // that name each other as parents.
        if (depth > 8) return;
        int colon = key.indexOf(':');
        if (colon >= 0) {
            // The ancestor name is everything after the first ':' of this key.
            String parentKey = legacyKey(root, key.substring(colon + 1));
            if (parentKey != null) legacyCollect(root, parentKey, out, depth + 1);
        }
        JsonObject g = root.getAsJsonObject(key);
        if (g == null) return;
        List<Bone> own = parseBones(g, new ArrayList<>());
        for (Bone b : own) {
            // Replacement matches the exact name, not the canonical one, and the replacing bone
            // goes to the end of the list, so an overridden bone loses its original position.
            out.removeIf(o -> o.name.equals(b.name)); // the most derived geometry takes priority
            out.add(b);
        }
    }

    // ─── JSON parsing (shared: the "bones" block is identical in both formats) ──────

    private static List<Bone> parseBones(JsonObject geometry, List<Bone> out) {
        // A geometry without a "bones" array yields whatever is already in out.
        JsonArray bones = geometry.getAsJsonArray("bones");
        if (bones == null) return out;
        for (var be : bones) {
            JsonObject o = be.getAsJsonObject();
            Bone b = new Bone();
            b.name = str(o, "name", "");
            // Nameless bones are dropped entirely, along with their cubes and mesh.
            if (b.name.isEmpty()) continue;
            // An explicit JSON null parent counts as no parent.
            b.parent = o.has("parent") && !o.get("parent").isJsonNull()
                    ? o.get("parent").getAsString() : null;
            // vec3 returns the default when the array is missing or has fewer than three entries.
            b.pivot = vec3(o, "pivot", b.pivot);
            b.rotation = vec3(o, "rotation", b.rotation);
            b.mirror = bool(o, "mirror", false);
            b.inflate = fnum(o, "inflate", 0f);
            b.neverRender = bool(o, "neverRender", false);

            JsonArray cubes = o.getAsJsonArray("cubes");
            if (cubes != null) {
                // The bone is passed so cubes can inherit its pivot and inflate.
                for (var ce : cubes) b.cubes.add(parseCube(ce.getAsJsonObject(), b));
            }
            if (o.has("poly_mesh") && o.get("poly_mesh").isJsonObject()) {
                b.mesh = parsePolyMesh(o.getAsJsonObject("poly_mesh"));
            }
            out.add(b);
        }
        return out;
    }

    private static Cube parseCube(JsonObject o, Bone bone) {
        Cube c = new Cube();
        c.origin = vec3(o, "origin", c.origin);
        c.size = vec3(o, "size", c.size);
        // A cube's own inflate wins; otherwise it inherits the bone's.
        c.inflate = o.has("inflate") ? fnum(o, "inflate", 0f) : bone.inflate;
        // null here lets buildCubes fall back to the bone's mirror flag.
        c.mirror = o.has("mirror") ? bool(o, "mirror", false) : null;
        // Both keys are needed for a rotated sub-part; a malformed cube pivot falls back to the
        // bone's pivot.
        if (o.has("pivot") && o.has("rotation")) {
            c.pivot = vec3(o, "pivot", bone.pivot);
            c.rotation = vec3(o, "rotation", new float[]{0, 0, 0});
            // A zero rotation would only add an empty transform, so the cube stays in the bone's
            // part.
            if (c.rotation[0] == 0 && c.rotation[1] == 0 && c.rotation[2] == 0) c.rotation = null;
        }
        JsonElement uv = o.get("uv");
        // No "uv" means box UV at 0,0; an array means box UV; anything else is read as a per-face
        // object.
        if (uv == null || uv.isJsonArray()) {
            c.boxUv = uv == null ? new float[]{0, 0} : vec2(uv.getAsJsonArray());
        } else {
            c.faces = new LinkedHashMap<>();
            JsonObject faces = uv.getAsJsonObject();
            // Unknown face keys are ignored and a face whose value is not an object is skipped, so
            // c.faces can end up empty.
            for (String face : FACE_TO_JAVA.keySet()) {
                if (!faces.has(face) || !faces.get(face).isJsonObject()) continue;
                JsonObject f = faces.getAsJsonObject(face);
                float[] p = f.has("uv") ? vec2(f.getAsJsonArray("uv")) : new float[]{0, 0};
                float[] def = defaultFaceSize(face, c.size);
                // Without uv_size the face spans the matching cube sides; for size [4,8,2], "east"
                // gets 2x8 and "up" gets 4x2.
                float[] s = f.has("uv_size") ? vec2(f.getAsJsonArray("uv_size")) : def;
                // The face rotation is truncated to whole degrees; rotateUv later uses only
                // multiples of 90.
                c.faces.put(face, new FaceUv(p[0], p[1], s[0], s[1], (int) fnum(f, "uv_rotation", 0f)));
            }
        }
        return c;
    }

    private static PolyMesh parsePolyMesh(JsonObject o) {
        PolyMesh m = new PolyMesh();
        m.normalizedUvs = bool(o, "normalized_uvs", false);
        // Missing arrays become empty, so every index into them later is treated as out of range.
        m.positions = vecList(o.getAsJsonArray("positions"), 3);
        m.normals = vecList(o.getAsJsonArray("normals"), 3);
        m.uvs = vecList(o.getAsJsonArray("uvs"), 2);

        JsonElement polys = o.get("polys");
        if (polys == null) return m;
        if (polys.isJsonPrimitive()) {
            // Flat layout: vertices in consecutive triplets / quadruplets.
            int n = "tri_list".equals(polys.getAsString()) ? 3 : 4;
            // Leftover vertices are dropped: 10 positions as quads give 2 polygons and the last 2
            // positions are ignored.
            int count = m.positions.length / n;
            m.polys = new int[count][][];
            for (int i = 0; i < count; i++) {
                m.polys[i] = new int[n][];
                for (int j = 0; j < n; j++) {
                    int idx = i * n + j;
                    // The flat layout uses one index for position, normal and UV, so the three
                    // arrays must run in parallel.
                    m.polys[i][j] = new int[]{idx, idx, idx};
                }
            }
            return m;
        }
        JsonArray list = polys.getAsJsonArray();
        List<int[][]> out = new ArrayList<>();
        for (var pe : list) {
            if (!pe.isJsonArray()) continue;
            JsonArray poly = pe.getAsJsonArray();
            // Polygons with fewer than three vertices are skipped; with more than four, only the
            // first four are kept.
            if (poly.size() < 3) continue;
            int[][] verts = new int[Math.min(poly.size(), 4)][];
            for (int j = 0; j < verts.length; j++) {
                JsonArray t = poly.get(j).getAsJsonArray();
                // A vertex given only a position index uses normal and UV index 0.
                verts[j] = new int[]{
                        t.get(0).getAsInt(),
                        t.size() > 1 ? t.get(1).getAsInt() : 0,
                        t.size() > 2 ? t.get(2).getAsInt() : 0};
            }
            out.add(verts);
        }
        m.polys = out.toArray(new int[0][][]);
        return m;
    }

    private static float[][] vecList(JsonArray a, int n) {
        if (a == null) return new float[0][];
        // Each vector has exactly n components: missing ones stay 0, extra ones are ignored.
        float[][] out = new float[a.size()][];
        for (int i = 0; i < a.size(); i++) {
            JsonArray v = a.get(i).getAsJsonArray();
            out[i] = new float[n];
            for (int j = 0; j < n && j < v.size(); j++) out[i][j] = v.get(j).getAsFloat();
        }
        return out;
    }

    /** Default UV size of a face, from the cube size. */
    private static float[] defaultFaceSize(String face, float[] size) {
        // Bedrock face sizes: north/south use width×height, east/west depth×height, up/down
        // width×depth.
        return switch (face) {
            case "north", "south" -> new float[]{size[0], size[1]};
            case "east", "west" -> new float[]{size[2], size[1]};
            case "up", "down" -> new float[]{size[0], size[2]};
            default -> new float[]{size[0], size[1]};
        };
    }

    // ─── Building the part tree ──────────────────────────────────────────────

    /** Result: root + parts indexed by canonical bone name. */
    public record Built(ModelPart root, Map<String, ModelPart> parts) {}

    /**
     * Same tree with no V shift.
     */
    public Built build() {
        return build(0f);
    }

    /**
     * Builds the tree. {@code vOffset}, when non-zero, is added to the V
     * of every polygon of the built parts.
     */
    public Built build(float vOffset) {
        // A fresh tree every call, so shifting V below never affects an earlier result.
        Built built = buildTree();
        if (vOffset != 0f) {
            // getAllParts yields the root and all descendants, and visit also walks children; the
            // empty-path check limits each visit to the part's own cubes so every cube is shifted
            // exactly once.
            for (ModelPart part : built.root().getAllParts()) {
                part.visit(new PoseStack(), (pose, path, i, cube) -> {
                    if (!path.isEmpty()) return;  // this part's own cubes
                    for (ModelPart.Polygon poly : cube.polygons) {
                        ModelPart.Vertex[] v = poly.vertices();
                        for (int k = 0; k < v.length; k++) {
                            // V is in normalized texture units, so vOffset is too: with vOffset
                            // 0.5 a V of 0.25 becomes 0.75; remap yields a new vertex that
                            // replaces the array slot.
                            v[k] = v[k].remap(v[k].u(), v[k].v() + vOffset);
                        }
                    }
                });
            }
        }
        return built;
    }

    /**
     * Builds one {@link ModelPart} per bone and poses each one relative to its
     * effective parent's pivot (the root counts as pivot {@code 0,24,0}).
     * {@code neverRender} bones are hidden.
     */
    private Built buildTree() {
        // Keyed by canonical name; the first bone of a name wins, matching byName.
        Map<String, ModelPart> parts = new HashMap<>();
        // Each part gets its children map at construction; the maps are filled
        // once every part exists.
        Map<Bone, ModelPart> byBone = new IdentityHashMap<>();
        // The same map instance is handed to the part's constructor and filled in the second loop.
        Map<Bone, Map<String, ModelPart>> childrenOf = new IdentityHashMap<>();
        Map<String, ModelPart> rootChildren = new LinkedHashMap<>();

        // First pass: a part per bone, with rotated cubes already attached as cube_N children.
        for (Bone b : bones) {
            Map<String, ModelPart> children = new LinkedHashMap<>();
            ModelPart part = new ModelPart(buildCubes(b, children), children);
            childrenOf.put(b, children);
            byBone.put(b, part);
            parts.putIfAbsent(canonical(b.name), part);
        }
        for (Bone b : bones) {
            Bone parent = effectiveParent(b);
            // Offsets are relative to the parent pivot with Y flipped; a root bone with pivot
            // [5,22,0] gets offset (5, 24−22, 0) = (5,2,0).
            float[] pp = parent != null ? parent.pivot : new float[]{0, 24, 0};
            PartPose pose = PartPose.offsetAndRotation(
                    b.pivot[0] - pp[0], pp[1] - b.pivot[1], b.pivot[2] - pp[2],
                    rad(b.rotation[0]), rad(b.rotation[1]), rad(b.rotation[2]));
            ModelPart part = byBone.get(b);
            part.setInitialPose(pose);
            // Copies the initial pose into the current one so the part renders posed before any
            // animation runs.
            part.resetPose();
            if (b.neverRender) part.visible = false;
            Map<String, ModelPart> siblings = parent != null ? childrenOf.get(parent) : rootChildren;
            // Children are keyed by the raw bone name, so two same-named bones under one parent
            // leave only the later one reachable.
            siblings.put(b.name, part);
        }
        // The root carries no cubes and a zero pose; bones attached here use the 0,24,0 pivot
        // above.
        ModelPart root = new ModelPart(List.of(), rootChildren);
        root.setInitialPose(PartPose.ZERO);
        return new Built(root, parts);
    }

    /**
     * Bone that {@code b} is attached to, or {@code null} (attached at the root)
     * for an {@link #ANIMATED} bone, a missing or unknown parent, a bone that is
     * its own parent, and a bone caught in an inheritance cycle.
     */
    private Bone effectiveParent(Bone b) {
        // Checked first, so an ANIMATED bone stays at the root even when its declared parent
        // exists.
        if (ANIMATED.contains(canonical(b.name))) return null;
        if (b.parent == null) return null;
        Bone p = byName.get(canonical(b.parent));
        // A parent missing from byName, or resolving to the bone itself, attaches it at the root.
        if (p == null || p == b) return null;
        int i = 0; // bounds the walk up the ancestors
        // Walks up from the parent at most 64 steps; reaching b means a loop. Example: A's parent
        // is B and B's parent is A, so both end at the root.
        for (Bone walk = p; walk != null && i < 64;
             walk = walk.parent != null ? byName.get(canonical(walk.parent)) : null, i++) {
            if (walk == b) return null;   // cycle: `b` has no parent in this rig
        }
        return p;
    }

    private List<ModelPart.Cube> buildCubes(Bone b, Map<String, ModelPart> children) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        // Mesh containers come first in the bone's cube list, box and per-face cubes after.
        if (b.mesh != null) cubes.addAll(buildMesh(b.mesh, b.pivot));
        int i = 0;
        for (Cube c : b.cubes) {
            // A cube's own mirror flag overrides the bone's.
            boolean mirror = c.mirror != null ? c.mirror : b.mirror;
            if (c.rotation == null) {
                // Unrotated cubes live in the bone's part, positioned relative to the bone pivot.
                cubes.add(makeCube(c, b.pivot, mirror));
            } else {
                // A rotated cube is built relative to its own pivot, and the sub-part is offset
                // from the bone pivot with the same Y flip as buildTree uses.
                ModelPart sub = new ModelPart(List.of(makeCube(c, c.pivot, mirror)), new HashMap<>());
                sub.setInitialPose(PartPose.offsetAndRotation(
                        c.pivot[0] - b.pivot[0], b.pivot[1] - c.pivot[1], c.pivot[2] - b.pivot[2],
                        rad(c.rotation[0]), rad(c.rotation[1]), rad(c.rotation[2])));
                sub.resetPose();
                // i counts every cube, so the suffix is the cube's index in the bone: rotated
                // cubes at positions 0 and 2 become cube_0 and cube_2.
                children.put("cube_" + (i++), sub);
                continue;
            }
            i++;
        }
        return cubes;
    }

    /** Standard cube in pivot-relative coordinates (Y flipped). */
    private ModelPart.Cube makeCube(Cube c, float[] pivot, boolean mirror) {
        // Bedrock Y points up, model Y points down.
        float x = c.origin[0] - pivot[0];
        // Example: pivot Y 24, origin Y 20, size Y 4 gives y = 0, so the box spans 0..4 downward
        // in model space, which is Bedrock Y 24 down to 20.
        float y = (pivot[1] - c.origin[1]) - c.size[1];
        float z = c.origin[2] - pivot[2];
        float sx = c.size[0], sy = c.size[1], sz = c.size[2];
        float g = c.inflate; // inflation, applied on every axis

        if (c.faces == null) {
            // Box UV offsets are floored to whole pixels.
            return new ModelPart.Cube((int) Math.floor(c.boxUv[0]), (int) Math.floor(c.boxUv[1]),
                    x, y, z, sx, sy, sz, g, g, g, mirror, texW, texH, ALL_FACES);
        }

        // Per-face UVs: box geometry with the declared faces, then the polygons re-projected.
        Set<Direction> visible = EnumSet.noneOf(Direction.class);
        // Only faces declared in the uv object get polygons.
        for (String face : c.faces.keySet()) visible.add(FACE_TO_JAVA.get(face));
        // A uv object with no usable faces still shows every face.
        if (visible.isEmpty()) visible = ALL_FACES;
        // Built without mirror and with UV 0,0; the loop below overwrites one polygon slot per
        // visible face.
        ModelPart.Cube cube = new ModelPart.Cube(0, 0, x, y, z, sx, sy, sz, g, g, g, false, texW, texH, visible);

        // Corners of the inflated box: near* on the min Z side, far* on the max Z side.
        float minX = x - g, minY = y - g, minZ = z - g;
        // Inflation grows the box by g on each side, so each axis gets 2g longer.
        float maxX = x + sx + g, maxY = y + sy + g, maxZ = z + sz + g;
        ModelPart.Vertex near0 = new ModelPart.Vertex(minX, minY, minZ, 0, 0);
        ModelPart.Vertex near1 = new ModelPart.Vertex(maxX, minY, minZ, 0, 0);
        ModelPart.Vertex near2 = new ModelPart.Vertex(maxX, maxY, minZ, 0, 0);
        ModelPart.Vertex near3 = new ModelPart.Vertex(minX, maxY, minZ, 0, 0);
        ModelPart.Vertex far0 = new ModelPart.Vertex(minX, minY, maxZ, 0, 0);
        ModelPart.Vertex far1 = new ModelPart.Vertex(maxX, minY, maxZ, 0, 0);
        ModelPart.Vertex far2 = new ModelPart.Vertex(maxX, maxY, maxZ, 0, 0);
        ModelPart.Vertex far3 = new ModelPart.Vertex(minX, maxY, maxZ, 0, 0);
        Map<Direction, ModelPart.Vertex[]> quads = new EnumMap<>(Direction.class);
        quads.put(Direction.DOWN, new ModelPart.Vertex[]{far1, far0, near0, near1});
        quads.put(Direction.UP, new ModelPart.Vertex[]{near2, near3, far3, far2});
        quads.put(Direction.WEST, new ModelPart.Vertex[]{near0, far0, far3, near3});
        quads.put(Direction.NORTH, new ModelPart.Vertex[]{near1, near0, near3, near2});
        quads.put(Direction.EAST, new ModelPart.Vertex[]{far1, near1, near2, far2});
        quads.put(Direction.SOUTH, new ModelPart.Vertex[]{far0, far1, far2, far3});

        Map<Direction, FaceUv> byDir = new EnumMap<>(Direction.class);
        // Translates Bedrock face names to Java directions, e.g. "east" becomes WEST.
        for (var en : c.faces.entrySet()) byDir.put(FACE_TO_JAVA.get(en.getKey()), en.getValue());

        int pos = 0;
        for (Direction dir : CUBE_FACE_ORDER) {
            // Slots are filled in CUBE_FACE_ORDER, skipping faces that are not visible.
            if (!visible.contains(dir)) continue;
            FaceUv f = byDir.get(dir);
            // Cloning gives each polygon its own vertex array, separate from the shared quads
            // table.
            ModelPart.Vertex[] verts = quads.get(dir).clone();
            if (f == null) {
                // A visible face with no declared UV, possible only when visible fell back to
                // ALL_FACES, gets a zero-size rect at 0,0.
                cube.polygons[pos++] = new ModelPart.Polygon(
                        verts, 0, 0, 0, 0, texW, texH, false, dir);
            } else {
                ModelPart.Polygon poly = new ModelPart.Polygon(
                        verts, f.u(), f.v(), f.u() + f.w(), f.v() + f.h(), texW, texH, false, dir);
                // Rotations that are multiples of 360, including 0 and −360, keep the polygon as
                // is.
                cube.polygons[pos++] = f.rotation() % 360 == 0 ? poly : rotateUv(poly, f.rotation());
            }
        }
        return cube;
    }

    /**
     * Converts a mesh into {@link ModelPart.Cube}s: one
     * {@link ModelPart.Polygon} per {@code poly_mesh} polygon, up to six
     * polygons per empty container cube.
     */
    private List<ModelPart.Cube> buildMesh(PolyMesh m, float[] pivot) {
        // One polygon per poly_mesh entry, later grouped into container cubes.
        List<ModelPart.Polygon> polygons = new ArrayList<>();
        for (int[][] poly : m.polys) {
            int n = poly.length;
            ModelPart.Vertex[] verts = new ModelPart.Vertex[4];
            float[] normal = null;
            boolean ok = true;
            // A triangle becomes a quad repeating its last vertex.
            for (int j = 0; j < 4 && ok; j++) {
                // For a triangle (n = 3), j = 3 reads index 2 again, so the quad repeats the last
                // vertex.
                int[] t = poly[Math.min(j, n - 1)];
                // One position index out of range drops the whole polygon.
                if (t[0] < 0 || t[0] >= m.positions.length) { ok = false; break; }
                float[] p = m.positions[t[0]];
                float u = 0, v = 0;
                // A missing or out-of-range UV index leaves u and v at 0, without the flip.
                if (t[2] >= 0 && t[2] < m.uvs.length) {
                    u = m.uvs[t[2]][0];
                    v = m.uvs[t[2]][1];
                    // Pixel UVs become normalized: u = 32 with texW 64 gives 0.5.
                    if (!m.normalizedUvs) { u /= texW; v /= texH; }
                    // Flipped to match the Y flip of positions; e.g. a normalized v of 0.2 becomes
                    // 0.8.
                    v = 1f - v; // V is flipped
                }
                verts[j] = new ModelPart.Vertex(
                        p[0] - pivot[0], pivot[1] - p[1], p[2] - pivot[2], u, v);
                // Only the first valid normal of the polygon is used.
                if (normal == null && t[1] >= 0 && t[1] < m.normals.length) {
                    float[] nb = m.normals[t[1]];
                    // Y is negated like the positions so the normal still faces the same side.
                    normal = new float[]{nb[0], -nb[1], nb[2]}; // normals follow the flipped Y
                }
            }
            if (!ok) continue;
            // With no usable normal, the winding of the first three vertices defines it.
            if (normal == null || (normal[0] == 0 && normal[1] == 0 && normal[2] == 0)) {
                normal = faceNormal(verts);
            }
            // A polygon whose winding disagrees with its declared normal is reversed.
            float[] geo = faceNormal(verts);
            // A negative dot product means the winding faces away from the normal, so the vertex
            // order is reversed.
            if (geo[0] * normal[0] + geo[1] * normal[1] + geo[2] * normal[2] < 0f) {
                verts = new ModelPart.Vertex[]{verts[3], verts[2], verts[1], verts[0]};
            }
            // The normal is normalized before the polygon is stored.
            polygons.add(new ModelPart.Polygon(verts, new Vector3f(normal[0], normal[1], normal[2]).normalize()));
        }
        // Empty container cubes, each carrying up to six polygons in the
        // CUBE_FACE_ORDER slots.
        List<ModelPart.Cube> cubes = new ArrayList<>();
        // Groups of six: 14 polygons give three containers holding 6, 6 and 2.
        for (int start = 0; start < polygons.size(); start += 6) {
            int count = Math.min(6, polygons.size() - start);
            Set<Direction> faces = EnumSet.noneOf(Direction.class);
            // Declaring only count faces sizes each container to exactly the polygons placed in
            // it.
            for (int k = 0; k < count; k++) faces.add(CUBE_FACE_ORDER[k]);
            ModelPart.Cube cube = new ModelPart.Cube(
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, texW, texH, faces);
            for (int k = 0; k < count; k++) cube.polygons[k] = polygons.get(start + k);
            cubes.add(cube);
        }
        return cubes;
    }

    private static float[] faceNormal(ModelPart.Vertex[] v) {
        // Cross product of edges v0→v1 and v0→v2; only the first three vertices count, which is
        // enough for planar quads and for triangles padded with a repeated vertex.
        float ax = v[1].x() - v[0].x(), ay = v[1].y() - v[0].y(), az = v[1].z() - v[0].z();
        float bx = v[2].x() - v[0].x(), by = v[2].y() - v[0].y(), bz = v[2].z() - v[0].z();
        float[] n = {ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx};
        float len = (float) Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
        // A degenerate triangle with length below 1e-6 is returned unnormalized.
        if (len > 1e-6f) { n[0] /= len; n[1] /= len; n[2] /= len; }
        return n;
    }

    /** Rotates a polygon's UV layout by {@code degrees / 90} vertex steps. */
    private static ModelPart.Polygon rotateUv(ModelPart.Polygon poly, int degrees) {
        // Integer division: 90 gives 1 step, 270 gives 3, −90 gives floorMod(−1,4) = 3, and 45
        // gives 0 steps.
        int steps = Math.floorMod(degrees / 90, 4);
        ModelPart.Vertex[] src = poly.vertices();
        ModelPart.Vertex[] out = new ModelPart.Vertex[src.length];
        for (int i = 0; i < src.length; i++) {
            // Positions stay put while vertex i takes the UV of vertex i+steps, turning the
            // texture around the face.
            ModelPart.Vertex uvFrom = src[(i + steps) % src.length];
            out[i] = src[i].remap(uvFrom.u(), uvFrom.v());
        }
        // The original normal is kept since only UVs changed.
        return new ModelPart.Polygon(out, poly.normal());
    }

    private static float rad(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    /** Bone summary for diagnostics: {@code 64x32 ; Body cubes=2 Arm<Body polys=48 ...}. */
    public String describe() {
        // Starts with the texture size, then lists each bone in stored order.
        StringBuilder sb = new StringBuilder(texW + "x" + texH + " ;");
        for (Bone b : bones) {
            sb.append(' ').append(b.name);
            // Shows the declared parent, not the effective one chosen by buildTree.
            if (b.parent != null) sb.append('<').append(b.parent);
            if (!b.cubes.isEmpty()) sb.append(" cubes=").append(b.cubes.size());
            if (b.mesh != null) sb.append(" polys=").append(b.mesh.polys.length);
        }
        return sb.toString();
    }

    // ─── 2D face projection ───────────────────────────

    /**
     * Draws the head's north faces (cubes, then the mesh) onto the face slot
     * (8,8, 8×8) of {@code out}, and those of the bones descending from the head
     * onto the second layer slot (40,8), blended over what is already there.
     * Returns whether any pixel was drawn.
     */
    public boolean drawFace(NativeImage out, NativeImage skin) {
        // Looked up by canonical name, so a bone named "Head" or "HEAD" also matches.
        Bone head = byName.get("head");
        if (head == null) return false;
        boolean any = false;
        // Works for both box and per-face cubes through northRect.
        for (Cube c : head.cubes) any |= blitRect(out, 8, 8, northRect(c), skin, false);
        // A head without a mesh yields a null rect, which blitRect ignores.
        any |= blitRect(out, 8, 8, meshFrontRect(head.mesh), skin, false);
        for (Bone b : bones) {
            // Uses the declared parent chain, so a bone is drawn even if buildTree attached it
            // elsewhere; later bones blend over earlier ones.
            if (b == head || !descendsFrom(b, head)) continue;
            // Descendants go to the second-layer slot with blending on.
            for (Cube c : b.cubes) any |= blitRect(out, 40, 8, northRect(c), skin, true);
            any |= blitRect(out, 40, 8, meshFrontRect(b.mesh), skin, true);
        }
        return any;
    }

    /** Whether {@code ancestor} is found up the {@code parent} chain of {@code b}. */
    private boolean descendsFrom(Bone b, Bone ancestor) {
        // The walk starts at the parent, so b itself never counts as its own ancestor.
        Bone walk = b.parent != null ? byName.get(canonical(b.parent)) : null;
        int i = 0; // cycle guard, same 64-level budget as effectiveParent
        // Stops after 64 steps so a loop of parent names cannot run forever.
        for (; walk != null && i < 64; walk = walk.parent != null ? byName.get(canonical(walk.parent)) : null, i++) {
            if (walk == ancestor) return true;
        }
        return false;
    }

    /** `north` rect of a cube, in texture pixels {@code u0,v0,u1,v1} (per-face or box UV), or null. */
    private float[] northRect(Cube c) {
        if (c.faces != null) {
            // The Bedrock "north" key, not the remapped Java direction.
            FaceUv f = c.faces.get("north");
            if (f == null) return null;
            return new float[]{f.u(), f.v(), f.u() + f.w(), f.v() + f.h()};
        }
        // Box UV layout: the north face starts at (u + depth, v + depth)
        // and spans width × height.
        float u = c.boxUv[0], v = c.boxUv[1];
        // Example: box UV 0,0 with size [8,8,8] gives the rect 8,8 to 16,16.
        return new float[]{u + c.size[2], v + c.size[2],
                u + c.size[2] + c.size[0], v + c.size[2] + c.size[1]};
    }

    /** Biggest UV rect among the polygons whose first normal faces -Z, or null. */
    private float[] meshFrontRect(PolyMesh m) {
        if (m == null) return null;
        float[] best = null;
        float bestArea = 0f;
        for (int[][] poly : m.polys) {
            // Only the first vertex's normal index decides a polygon's facing.
            if (poly.length == 0 || poly[0][1] < 0 || poly[0][1] >= m.normals.length) continue;
            float[] n = m.normals[poly[0][1]];
            // Needs a Z component of −0.5 or less; the stored Bedrock normal is used, whose Z is
            // not flipped anyway.
            if (n[2] > -0.5f) continue; // only the polygons facing -Z
            float u0 = Float.MAX_VALUE, v0 = Float.MAX_VALUE, u1 = -Float.MAX_VALUE, v1 = -Float.MAX_VALUE;
            for (int[] t : poly) {
                // Vertices with an out-of-range UV index are left out of the bounds.
                if (t[2] < 0 || t[2] >= m.uvs.length) continue;
                float u = m.uvs[t[2]][0], v = m.uvs[t[2]][1];
                // The reverse of buildMesh: normalized UVs are scaled up to pixels here.
                if (m.normalizedUvs) { u *= texW; v *= texH; }
                // Flipped in pixel space: with texH 64, a v of 10 becomes 54.
                v = texH - v; // V is flipped
                u0 = Math.min(u0, u); u1 = Math.max(u1, u);
                v0 = Math.min(v0, v); v1 = Math.max(v1, v);
            }
            // Since bestArea starts at 0, only rects with positive area can win, and the first of
            // equal areas is kept.
            float area = (u1 - u0) * (v1 - v0);
            if (area > bestArea) { bestArea = area; best = new float[]{u0, v0, u1, v1}; }
        }
        return best;
    }

    /**
     * Samples the rect {@code r} of {@code skin} at the centers of an 8x8 grid
     * and writes it at {@code (dx,dy)} of {@code out}, skipping transparent
     * pixels. With {@code blend}, a pixel is composited source-over onto a
     * non-transparent destination. Returns whether any pixel was written.
     */
    private boolean blitRect(NativeImage out, int dx, int dy, float[] r, NativeImage skin, boolean blend) {
        // Null, empty or inverted rects draw nothing.
        if (r == null || r[2] <= r[0] || r[3] <= r[1]) return false;
        // Scales texture units to skin pixels; texW 64 with a 128-wide skin gives 2.
        float sx = skin.getWidth() / (float) texW;
        float sy = skin.getHeight() / (float) texH;
        boolean any = false;
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i < 8; i++) {
                // Samples cell centers: for a rect from 8 to 16 at scale 1, i = 0 reads 8 + 8 ×
                // 0.5 / 8 = 8.5, floored to 8.
                int px = (int) Math.floor((r[0] + (r[2] - r[0]) * (i + 0.5f) / 8f) * sx);
                int py = (int) Math.floor((r[1] + (r[3] - r[1]) * (j + 0.5f) / 8f) * sy);
                // Samples outside the skin are skipped; writes into out are not bounds-checked, so
                // out must cover dx..dx+7 and dy..dy+7.
                if (px < 0 || py < 0 || px >= skin.getWidth() || py >= skin.getHeight()) continue;
                int src = skin.getPixel(px, py);
                // Fully transparent source pixels leave the destination unchanged.
                if (ARGB.alpha(src) == 0) continue;
                any = true;
                int dst = out.getPixel(dx + i, dy + j);
                // Without blend, or over a fully transparent destination, the source replaces the
                // pixel.
                out.setPixel(dx + i, dy + j, blend && ARGB.alpha(dst) != 0 ? over(src, dst) : src);
            }
        }
        return any;
    }

    /** Porter-Duff source-over in straight alpha. */
    private static int over(int src, int dst) {
        float sa = ARGB.alpha(src) / 255f;
        float da = ARGB.alpha(dst) / 255f;
        // Example: sa 0.5 over da 1 gives oa 1 and a color halfway between source and destination.
        float oa = sa + da * (1f - sa);
        // Both fully transparent: the result is 0.
        if (oa <= 0f) return 0;
        int r = (int) ((ARGB.red(src) * sa + ARGB.red(dst) * da * (1f - sa)) / oa);
        int g = (int) ((ARGB.green(src) * sa + ARGB.green(dst) * da * (1f - sa)) / oa);
        int b = (int) ((ARGB.blue(src) * sa + ARGB.blue(dst) * da * (1f - sa)) / oa);
        // Alpha is truncated back to 0..255.
        return ARGB.color((int) (oa * 255f), r, g, b);
    }

    // ─── JSON helpers ──────────────────────────────────────────────────

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        // Non-primitive values (objects, arrays, null) give the default; numbers are returned as
        // their text.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : def;
    }

    private static int num(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        // Only JSON numbers count; a numeric string gives the default.
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : def;
    }

    private static float fnum(JsonObject o, String key, float def) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsFloat() : def;
    }

    private static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o.get(key);
        // Only JSON booleans count; the string "true" gives the default.
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : def;
    }

    private static float[] vec3(JsonObject o, String key, float[] def) {
        JsonElement e = o.get(key);
        // Returns def itself when the array is short or missing, so a cube's pivot may share the
        // bone's array; entries past the third are ignored.
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() < 3) return def;
        JsonArray a = e.getAsJsonArray();
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    private static float[] vec2(JsonArray a) {
        // Short arrays give 0,0; extra entries are ignored.
        if (a.size() < 2) return new float[]{0, 0};
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat()};
    }
}
