/* Stand-in for the game's model part (written from the mod's calls): cubes of polygons, named children, current and initial pose. */
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import net.minecraft.core.Direction;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    public boolean skipDraw;
    public final List<Cube> cubes;
    public final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public PartPose getInitialPose() { return initialPose; }
    public void setInitialPose(PartPose pose) { initialPose = pose; }
    public void resetPose() { loadPose(initialPose); }

    public void loadPose(PartPose p) {
        x = p.x(); y = p.y(); z = p.z();
        xRot = p.xRot(); yRot = p.yRot(); zRot = p.zRot();
        xScale = p.xScale(); yScale = p.yScale(); zScale = p.zScale();
    }

    public void copyFrom(ModelPart o) {
        x = o.x; y = o.y; z = o.z; xRot = o.xRot; yRot = o.yRot; zRot = o.zRot;
        xScale = o.xScale; yScale = o.yScale; zScale = o.zScale;
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    /** This part and all its descendants, parents first. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> out = new ArrayList<>();
        out.add(this);
        for (ModelPart child : children.values()) out.addAll(child.getAllParts());
        return out;
    }

    /** Applies this part's offset, rotation and scale (offsets in 1/16 block). */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) pose.scale(xScale, yScale, zScale);
    }

    /** Visits every cube of this part and its children with the posed matrix; path is "" for this part's own cubes. */
    public void visit(PoseStack pose, Visitor visitor) { visit(pose, visitor, ""); }

    private void visit(PoseStack pose, Visitor visitor, String path) {
        if (cubes.isEmpty() && children.isEmpty()) return;
        pose.pushPose();
        translateAndRotate(pose);
        for (int i = 0; i < cubes.size(); i++) visitor.visit(pose.last(), path, i, cubes.get(i));
        for (Map.Entry<String, ModelPart> e : children.entrySet())
            e.getValue().visit(pose, visitor, path + "/" + e.getKey());
        pose.popPose();
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    /** A box whose visible faces are polygons, textured with the box layout from (texU, texV). */
    public static final class Cube {
        private static final Direction[] ORDER = {Direction.DOWN, Direction.UP, Direction.WEST, Direction.NORTH, Direction.EAST, Direction.SOUTH};
        public final Polygon[] polygons;
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(int texU, int texV, float x, float y, float z, float w, float h, float d,
                    float growX, float growY, float growZ, boolean mirror, float texW, float texH, Set<Direction> faces) {
            minX = x - growX; minY = y - growY; minZ = z - growZ;
            maxX = x + w + growX; maxY = y + h + growY; maxZ = z + d + growZ;
            float x0 = minX, y0 = minY, z0 = minZ, x1 = maxX, y1 = maxY, z1 = maxZ;
            if (mirror) { float t = x1; x1 = x0; x0 = t; }
            Vertex n0 = new Vertex(x0, y0, z0, 0, 0), n1 = new Vertex(x1, y0, z0, 0, 8), n2 = new Vertex(x1, y1, z0, 8, 8), n3 = new Vertex(x0, y1, z0, 8, 0);
            Vertex f0 = new Vertex(x0, y0, z1, 0, 0), f1 = new Vertex(x1, y0, z1, 0, 8), f2 = new Vertex(x1, y1, z1, 8, 8), f3 = new Vertex(x0, y1, z1, 8, 0);
            // Box layout: row 1 holds down and up, row 2 the four sides.
            float u0 = texU, u1 = texU + d, u2 = texU + d + w, u3 = texU + d + w + w, u4 = texU + d + w + d, u5 = texU + d + w + d + w;
            float v0 = texV, v1 = texV + d, v2 = texV + d + h;
            polygons = new Polygon[faces.size()];
            int i = 0;
            for (Direction dir : ORDER) {
                if (!faces.contains(dir)) continue;
                polygons[i++] = switch (dir) {
                    case DOWN -> new Polygon(new Vertex[]{f1, f0, n0, n1}, u1, v0, u2, v1, texW, texH, mirror, dir);
                    case UP -> new Polygon(new Vertex[]{n2, n3, f3, f2}, u2, v1, u3, v0, texW, texH, mirror, dir);
                    case WEST -> new Polygon(new Vertex[]{n0, f0, f3, n3}, u0, v1, u1, v2, texW, texH, mirror, dir);
                    case NORTH -> new Polygon(new Vertex[]{n1, n0, n3, n2}, u1, v1, u2, v2, texW, texH, mirror, dir);
                    case EAST -> new Polygon(new Vertex[]{f1, n1, n2, f2}, u2, v1, u4, v2, texW, texH, mirror, dir);
                    case SOUTH -> new Polygon(new Vertex[]{f0, f1, f2, f3}, u4, v1, u5, v2, texW, texH, mirror, dir);
                };
            }
        }
    }

    /** A quad: four vertices with UVs in 0..1 and its normal. */
    public record Polygon(Vertex[] vertices, Vector3f normal) {
        public Polygon(Vertex[] vertices, float u1, float v1, float u2, float v2, float texW, float texH, boolean mirror, Direction dir) {
            this(uv(vertices, u1 / texW, v1 / texH, u2 / texW, v2 / texH, mirror),
                    new Vector3f(dir.getStepX() * (mirror ? -1 : 1), dir.getStepY(), dir.getStepZ()));
        }

        private static Vertex[] uv(Vertex[] v, float u1, float v1, float u2, float v2, boolean mirror) {
            Vertex[] out = {v[0].remap(u2, v1), v[1].remap(u1, v1), v[2].remap(u1, v2), v[3].remap(u2, v2)};
            if (mirror) { Vertex t = out[0]; out[0] = out[3]; out[3] = t; t = out[1]; out[1] = out[2]; out[2] = t; }
            return out;
        }
    }

    /** A corner in model units (1/16 block) with its texture coordinates. */
    public record Vertex(float x, float y, float z, float u, float v) {
        public Vertex remap(float u, float v) { return new Vertex(x, y, z, u, v); }
    }
}
