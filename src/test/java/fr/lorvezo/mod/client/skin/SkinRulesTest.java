package fr.lorvezo.mod.client.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorvezo.mod.Harness;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

/** The rules job 17 rests on: how a Bedrock geometry becomes parts, how animated layers pick a frame, how long an emote lasts. */
class SkinRulesTest {
    private static final float RAD = (float) Math.PI / 180F;
    private static final String RIG = """
            {"minecraft:geometry": [{"description": {"identifier": "geometry.rules", "texture_width": 64, "texture_height": 64},
              "bones": [
                {"name": "body", "pivot": [0, 24, 0], "mirror": true, "cubes": [
                  {"origin": [-4, 12, -2], "size": [8, 12, 4], "uv": [16, 16]},
                  {"origin": [-4, 12, -2], "size": [8, 12, 4], "uv": [16, 32], "inflate": 0.25, "mirror": false}]},
                {"name": "head", "parent": "body", "pivot": [0, 24, 0], "inflate": 0.5, "cubes": [{"origin": [-4, 24, -4], "size": [8, 8, 8], "uv": [0, 0]}]},
                {"name": "Right_Arm", "parent": "body", "pivot": [-5, 22, 0]},
                {"name": "sleeve", "parent": "rightarm", "pivot": [-5, 22, 1], "rotation": [90, 0, -45]},
                {"name": "tail", "parent": "body", "pivot": [0, 12, 2],
                 "cubes": [{"origin": [-1, 10, 2], "size": [2, 2, 6], "pivot": [0, 11, 2], "rotation": [-30, 0, 0], "uv": [0, 32]}]},
                {"name": "badge", "parent": "body", "pivot": [0, 20, -2], "cubes": [{"origin": [-2, 18, -3], "size": [4, 8, 2],
                  "uv": {"north": {"uv": [10, 20]}, "east": {"uv": [0, 0], "uv_rotation": 90}, "up": {"uv": [30, 30], "uv_size": [3, 1]}}}]},
                {"name": "orphan", "parent": "nobody", "pivot": [3, 20, 0]},
                {"name": "a", "parent": "b"}, {"name": "b", "parent": "a"},
                {"name": "ghost", "neverRender": true, "pivot": [0, 24, 0]}
              ]}]}
            """;

    private static BedrockGeometry.Built rig() {
        return BedrockGeometry.parse(RIG, "geometry.rules", 64, 64).build();
    }

    private static float[] uv(ModelPart.Polygon polygon, int vertex) {
        return new float[]{polygon.vertices()[vertex].u(), polygon.vertices()[vertex].v()};
    }

    @Test
    void bonesHangUnderTheirParentsExceptTheAnimatedOnesUnknownParentsAndCycles() {
        BedrockGeometry.Built built = rig();
        Map<String, ModelPart> top = built.root().children;
        // head declares body as parent but is an animated bone: it stays at the root, like arms and legs.
        assertEquals(List.of("body", "head", "Right_Arm", "orphan", "a", "b", "ghost"), List.copyOf(top.keySet()));
        assertEquals(List.of("tail", "badge"), List.copyOf(top.get("body").children.keySet()));
        // Parent names match whatever their case and underscores.
        assertSame(built.parts().get("sleeve"), top.get("Right_Arm").getChild("sleeve"));
        assertSame(built.parts().get("rightarm"), top.get("Right_Arm"));
        assertFalse(built.parts().get("ghost").visible);
        assertTrue(built.parts().get("orphan").visible);
    }

    @Test
    void posesAreTakenFromTheParentPivotWithYFlippedAndRotationsInDegrees() {
        BedrockGeometry.Built built = rig();
        assertEquals(PartPose.offset(-5, 2, 0), built.parts().get("rightarm").getInitialPose());
        assertEquals(PartPose.offsetAndRotation(0, 0, 1, 90 * RAD, 0, -45 * RAD), built.parts().get("sleeve").getInitialPose());
        assertEquals(PartPose.offset(0, 12, 2), built.parts().get("tail").getInitialPose());
        assertEquals(PartPose.offset(3, 4, 0), built.parts().get("orphan").getInitialPose());
        assertEquals(PartPose.offset(0, 24, 0), built.parts().get("a").getInitialPose());
        // A rotated cube becomes its own part about its own pivot; cubes are placed from the pivot, Y down.
        ModelPart tail = built.parts().get("tail");
        assertTrue(tail.cubes.isEmpty());
        ModelPart rotated = tail.getChild("cube_0");
        assertEquals(PartPose.offsetAndRotation(0, 1, 0, -30 * RAD, 0, 0), rotated.getInitialPose());
        ModelPart.Cube cube = rotated.cubes.get(0);
        assertEquals(List.of(-1F, -1F, 0F, 1F, 1F, 6F), List.of(cube.minX, cube.minY, cube.minZ, cube.maxX, cube.maxY, cube.maxZ));
    }

    @Test
    void boxUvFollowsTheSkinLayoutAndPerFaceUvKeepsOnlyTheDeclaredFaces() {
        BedrockGeometry.Built built = rig();
        // Box UV at 16,32 for 8x12x4: the front (north, 4th face) spans u 20..28, v 36..48.
        ModelPart.Polygon front = built.parts().get("body").cubes.get(1).polygons[3];
        assertEquals(List.of(28 / 64F, 36 / 64F), List.of(uv(front, 0)[0], uv(front, 0)[1]));
        assertEquals(List.of(20 / 64F, 48 / 64F), List.of(uv(front, 2)[0], uv(front, 2)[1]));
        // Per face: up, east and north only (Java down, west, north), each from its own rectangle.
        ModelPart.Polygon[] faces = built.parts().get("badge").cubes.get(0).polygons;
        assertEquals(3, faces.length);
        assertEquals(List.of(33 / 64F, 30 / 64F), List.of(uv(faces[0], 0)[0], uv(faces[0], 0)[1]));  // uv_size 3x1
        assertEquals(List.of(30 / 64F, 31 / 64F), List.of(uv(faces[0], 2)[0], uv(faces[0], 2)[1]));
        assertEquals(List.of(14 / 64F, 20 / 64F), List.of(uv(faces[2], 0)[0], uv(faces[2], 0)[1]));  // default 4x8
        assertEquals(List.of(10 / 64F, 28 / 64F), List.of(uv(faces[2], 2)[0], uv(faces[2], 2)[1]));
        // uv_rotation 90 turns the east rectangle (0,0 2x8) by one corner.
        assertEquals(List.of(0F, 0F), List.of(uv(faces[1], 0)[0], uv(faces[1], 0)[1]));
        assertEquals(List.of(0F, 8 / 64F), List.of(uv(faces[1], 1)[0], uv(faces[1], 1)[1]));
    }

    @Test
    void mirrorComesFromTheBoneUnlessTheCubeSaysAndInflateGrowsEverySide() {
        BedrockGeometry.Built built = rig();
        List<ModelPart.Cube> body = built.parts().get("body").cubes;
        // Mirrored (from the bone): the west face starts on the +X side and faces +X.
        ModelPart.Polygon west = body.get(0).polygons[2];
        assertEquals(4F, west.vertices()[0].x());
        assertEquals(1F, west.normal().x());
        ModelPart.Polygon plain = body.get(1).polygons[2];
        assertEquals(-4.25F, plain.vertices()[0].x());
        assertEquals(-1F, plain.normal().x());
        ModelPart.Cube jacket = body.get(1);
        assertEquals(List.of(-4.25F, -0.25F, -2.25F, 4.25F, 12.25F, 2.25F),
                List.of(jacket.minX, jacket.minY, jacket.minZ, jacket.maxX, jacket.maxY, jacket.maxZ));
        // The head's cube has no inflate of its own: it takes its bone's 0.5.
        ModelPart.Cube head = built.parts().get("head").cubes.get(0);
        assertEquals(List.of(-4.5F, -8.5F, 4.5F, 0.5F), List.of(head.minX, head.minY, head.maxX, head.maxY));
    }

    @Test
    void animatedLayersShowOneFramePerStepAndABlinkStartsOpen() {
        BedrockGeometry eyes = BedrockGeometry.parse("""
                {"minecraft:geometry": [{"description": {"identifier": "geometry.eyes", "texture_width": 32, "texture_height": 64},
                  "bones": [{"name": "head", "pivot": [0, 24, 0], "cubes": [{"origin": [-4, 24, -4], "size": [8, 8, 8], "uv": [0, 0]}]}]}]}
                """, "geometry.eyes", 32, 64);
        PlayerModel base = new PlayerModel(PlayerModel.createRoot(false), false);
        BedrockSkins.Layer loop = new BedrockSkins.Layer(Identifier.parse("janus:eyes"), eyes, 2, 0);
        BedrockPlayerModel first = loop.model(base, 0);
        float v0 = first.part("head").cubes.get(0).polygons[3].vertices()[0].v();
        // 7 frames a second: 3 ticks (0.15 s) is frame 1, its V moved down by one frame (1/2); 6 ticks is back to frame 0.
        BedrockPlayerModel second = loop.model(base, 3);
        assertEquals(v0 + 0.5F, second.part("head").cubes.get(0).polygons[3].vertices()[0].v());
        assertSame(first, loop.model(base, 6));
        // A new base model rebuilds the frames.
        assertNotSame(first, loop.model(new PlayerModel(PlayerModel.createRoot(true), true), 0));
        // Blinking: the open frame stays for at least 3 seconds.
        BedrockSkins.Layer blink = new BedrockSkins.Layer(Identifier.parse("janus:blink"), eyes, 3, 1);
        BedrockPlayerModel open = blink.model(base, 0);
        assertSame(open, blink.model(base, 59));
    }

    @Test
    void anEmoteBlendsInLastsItsTicksAndOnlyMovesPlayersWithAReceivedSkin() throws Exception {
        byte[] png = Files.readAllBytes(Harness.examples("skin/alex.png"));
        UUID uuid = UUID.randomUUID();
        BedrockSkins.define(uuid, false, png, "", "", new byte[0], List.of());
        PlayerModel model = new PlayerModel(PlayerModel.createRoot(false), false);
        AvatarRenderState state = new AvatarRenderState();
        state.skin = BedrockSkins.skinFor(uuid);
        String wave = "4c8ae710-df2e-47cd-814d-cc7bf21a3d67";

        EmoteAnimator.start(uuid, wave, 100);
        EmoteAnimator.apply(model, state);
        assertTrue(model.rightArm.xRot > -1F, "blends in from the vanilla pose: " + model.rightArm.xRot);
        Thread.sleep(400);
        model.setupAnim(state);
        EmoteAnimator.apply(model, state);
        assertEquals(-2.7F, model.rightArm.xRot, 1e-4);
        // 0 ticks means the default 3 seconds, not an emote already over.
        EmoteAnimator.start(uuid, wave, 0);
        Thread.sleep(400);
        model.setupAnim(state);
        EmoteAnimator.apply(model, state);
        assertEquals(-2.7F, model.rightArm.xRot, 1e-4);
        // 2 ticks: over after 100 ms, the vanilla pose stays.
        EmoteAnimator.start(uuid, wave, 2);
        Thread.sleep(150);
        model.setupAnim(state);
        EmoteAnimator.apply(model, state);
        assertEquals(0F, model.rightArm.xRot);
        // A player without a received skin has no emote.
        EmoteAnimator.start(uuid, wave, 100);
        state.skin = net.minecraft.client.resources.DefaultPlayerSkin.get(uuid);
        EmoteAnimator.apply(model, state);
        assertEquals(0F, model.rightArm.xRot);
    }
}
