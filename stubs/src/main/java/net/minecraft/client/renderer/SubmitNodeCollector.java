/* Stand-in for the game's draw submission collector (written from the mod's calls): records each submitted model or part as a text line. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import org.joml.Vector3f;

public class SubmitNodeCollector {
    private final List<String> lines = new ArrayList<>();

    public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int light, int overlay) {
        lines.add("model " + model.getClass().getSimpleName() + " " + type + " " + describe(model.root(), pose));
    }

    public void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int light, int overlay, TextureAtlasSprite sprite) {
        lines.add("part " + type + " " + describe(part, pose));
    }

    /** Visible cubes, the posed centre of the first one and the least texture u,v of its faces (which image of a strip it shows). */
    private static String describe(ModelPart part, PoseStack pose) {
        int[] cubes = {0};
        Vector3f[] first = {null};
        float[] uv = {Float.MAX_VALUE, Float.MAX_VALUE};
        java.util.Set<ModelPart> hidden = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (ModelPart p : part.getAllParts()) if (!p.visible || p.skipDraw) hidden.addAll(p.getAllParts());
        for (ModelPart p : part.getAllParts()) {
            if (hidden.contains(p)) continue;
            cubes[0] += p.cubes.size();
        }
        if (!hidden.contains(part)) part.visit(pose, (posed, path, i, cube) -> {
            if (first[0] != null) return;
            first[0] = posed.pose().transformPosition(new Vector3f((cube.minX + cube.maxX) / 32F, (cube.minY + cube.maxY) / 32F, (cube.minZ + cube.maxZ) / 32F));
            for (ModelPart.Polygon polygon : cube.polygons)
                for (ModelPart.Vertex v : polygon.vertices()) { uv[0] = Math.min(uv[0], v.u()); uv[1] = Math.min(uv[1], v.v()); }
        });
        return "cubes=" + cubes[0] + (first[0] == null ? "" : String.format(" at %.2f,%.2f,%.2f uv %.2f,%.2f", first[0].x, first[0].y, first[0].z, uv[0], uv[1]));
    }

    public List<String> lines() { return lines; }
    public void clear() { lines.clear(); }
}
