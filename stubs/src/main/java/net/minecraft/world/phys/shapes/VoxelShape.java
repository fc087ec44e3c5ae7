/* Stand-in for the game's block shape, kept as a list of boxes in block units (written from the mod's calls). */
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    /** The smallest box holding every box (throws on an empty shape, as the game does). */
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double x1 = 1, y1 = 1, z1 = 1, x2 = 0, y2 = 0, z2 = 0;
        for (AABB b : boxes) {
            x1 = Math.min(x1, b.minX); y1 = Math.min(y1, b.minY); z1 = Math.min(z1, b.minZ);
            x2 = Math.max(x2, b.maxX); y2 = Math.max(y2, b.maxY); z2 = Math.max(z2, b.maxZ);
        }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    /** Drops repeated and contained boxes. */
    public VoxelShape optimize() {
        List<AABB> kept = new ArrayList<>();
        for (AABB b : new LinkedHashSet<>(boxes)) {
            boolean inside = false;
            for (AABB o : boxes) {
                if (o != b && !o.equals(b) && o.minX <= b.minX && o.minY <= b.minY && o.minZ <= b.minZ
                        && o.maxX >= b.maxX && o.maxY >= b.maxY && o.maxZ >= b.maxZ) { inside = true; break; }
            }
            if (!inside) kept.add(b);
        }
        return kept.size() == boxes.size() ? this : new VoxelShape(kept);
    }

    @Override public boolean equals(Object o) { return o instanceof VoxelShape s && boxes.equals(s.boxes); }
    @Override public int hashCode() { return boxes.hashCode(); }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
