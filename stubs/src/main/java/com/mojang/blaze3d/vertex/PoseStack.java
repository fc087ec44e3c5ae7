/* Stand-in for the game's pose stack (written from the mod's calls): a stack of joml matrices. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() { Pose p = last(); stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal))); }
    public void popPose() { if (stack.size() > 1) stack.removeLast(); else throw new IllegalStateException("Pose stack underflow"); }
    public Pose last() { return stack.getLast(); }
    public boolean isEmpty() { return stack.size() == 1; }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        // Here the normal matrix is also scaled by the inverse factors for a uniform scale, while
        // the game leaves it unchanged when all three absolute factors are equal.
        if (x != 0 && y != 0 && z != 0) last().normal.scale(1 / x, 1 / y, 1 / z);
    }
    public void mulPose(Quaternionf q) { last().pose.rotate(q); last().normal.rotate(q); }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
    }
}
