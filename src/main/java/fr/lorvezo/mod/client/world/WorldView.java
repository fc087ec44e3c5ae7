/*
 * Holds a switch for mirrored client rendering and a cache of vertically flipped block shapes. set
 * changes the flag and asks the level renderer to rebuild every chunk. mirrorShape flips a shape's
 * boxes inside the unit cube and keeps one result per shape. reset clears the flag without a
 * rebuild.
 */
package fr.lorvezo.mod.client.world;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Vue miroir locale du monde : quand elle est active, le niveau client est rendu
 * en miroir vertical, et les formes de blocs utilisees dans ce rendu sont
 * elles-memes miroir.
 */
public final class WorldView {

    private WorldView() {}

    /** Eclairage par face utilise pour le rendu miroir. */
    public static final CardinalLighting MIRRORED_LIGHTING =
            new CardinalLighting(1.0F, 0.5F, 0.8F, 0.8F, 0.6F, 0.6F);

    /** Altitude du plan miroir. */
    public static final float MIRROR = 256.0F;

    /**
     * Volatile so that a value written by set or reset is seen by any thread reading it through
     * mirrored.
     */
    private static volatile boolean mirrored;

    public static boolean mirrored() {
        return mirrored;
    }

    /** Active/desactive le rendu miroir et relance le rendu des chunks. */
    public static void set(Minecraft client, boolean value) {
        // Returning on an unchanged value avoids a full chunk rebuild that would change nothing.
        if (mirrored == value) {
            return;
        }
        mirrored = value;
        // When no client or renderer exists yet, the flag is still stored but nothing is rebuilt.
        if (client != null && client.levelRenderer != null) {
            client.levelRenderer.allChanged();
        }
    }

    private static final Map<VoxelShape, VoxelShape> MIRRORED_SHAPES =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Forme miroir d'une forme de bloc : chaque boite (y1,y2) devient (1-y2, 1-y1).
     * Le resultat est mis en cache.
     */
    public static VoxelShape mirrorShape(VoxelShape shape) {
        // A full cube flipped is itself, so it skips the cache along with null and empty shapes.
        if (shape == null || shape.isEmpty() || shape == Shapes.block()) {
            return shape;
        }
        VoxelShape cached = MIRRORED_SHAPES.get(shape);
        if (cached != null) {
            return cached;
        }
        VoxelShape out = Shapes.empty();
        boolean inside = true;
        for (AABB b : shape.toAabbs()) {
            if (b.minY < -1e-7 || b.maxY > 1.0 + 1e-7) {
                inside = false; // sort du cube : la forme d'origine est conservee
                break;
            }
            // X and Z are kept and Y maps to 1 - maxY .. 1 - minY, so a bottom slab from 0 to 0.5
            // becomes 0.5 to 1.
            out = Shapes.or(out, Shapes.create(b.minX, 1 - b.maxY, b.minZ, b.maxX, 1 - b.minY, b.maxZ));
        }
        out = inside ? out.optimize() : shape;
        // Kept originals are cached too, so each shape is examined only once while its key stays
        // in the weak map.
        MIRRORED_SHAPES.put(shape, out);
        return out;
    }

    /** Remise a zero (sans relancer de rendu). */
    public static void reset() {
        mirrored = false;
    }
}
