/*
 * Drives CameraFx through the same receiver the network uses: each message is a byte buffer that
 * starts with a message code, wrapped in CameraFx.Message and handed to the receiver registered
 * for its type id. Fade frames are read by drawing the camera_fade HUD element on a 427 x 240 GUI,
 * while field of view, shake and the easing curves are read directly. A reset message after every
 * test keeps one test's effects out of the next.
 */
package fr.lorvezo.mod.client.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorvezo.mod.Harness;
import java.nio.ByteBuffer;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules under the camera effects of janus:camera (issue 7): fade phases, field of view and shake. */
class CameraRulesTest {
    @BeforeAll
    static void register() {
        // send looks up the receiver that registration installs, so this must run before any
        // message.
        CameraFx.register();
    }

    @AfterEach
    void reset() {
        send(ByteBuffer.allocate(1).put((byte) CameraFx.MSG_RESET));
    }

    private static void send(ByteBuffer message) {
        // The message bytes are the buffer's whole backing array, so the allocated size sets the
        // message length, not how much was written.
        ClientPlayNetworking.<CameraFx.Message>receiver(CameraFx.Message.TYPE.id())
                .receive(new CameraFx.Message(message.array()), null);
    }

    private static void fade(float in, float hold, float out) {
        // 16 bytes: code, the colour bytes 0x10 0x20 0x30 (seen as #..102030 in a fill), then in,
        // hold and out as big-endian floats.
        send(ByteBuffer.allocate(16).put((byte) CameraFx.MSG_FADE).put((byte) 0x10).put((byte) 0x20).put((byte) 0x30)
                .putFloat(in).putFloat(hold).putFloat(out));
    }

    private static void fov(float target, float seconds, int easing) {
        // 10 bytes: code, target float, duration float, easing byte.
        send(ByteBuffer.allocate(10).put((byte) CameraFx.MSG_FOV).putFloat(target).putFloat(seconds).put((byte) easing));
    }

    private static List<String> fadeFrame() {
        return Harness.hud("camera_fade");
    }

    @Test
    void fadeRisesHoldsFallsThenEnds() {
        // With no in or out phase, the first frame already falls in the hold, at alpha FF.
        fade(0, 1000, 0);
        assertEquals(List.of("fill 0 0 427 240 #FF102030"), fadeFrame(), "hold: opaque");
        // 15 bytes is one short of a full FADE, so the running hold must stay.
        send(ByteBuffer.allocate(15).put((byte) CameraFx.MSG_FADE));
        assertEquals(List.of("fill 0 0 427 240 #FF102030"), fadeFrame(), "a short FADE is ignored");
        fade(1000, 0, 0);
        // Alpha 00 to 02 leaves room for the little time that passes before the frame.
        assertTrue(fadeFrame().stream().allMatch(l -> l.matches("fill 0 0 427 240 #0[0-2]102030")), "fade in starts clear");
        fade(0, 0, 1000);
        assertTrue(fadeFrame().get(0).matches("fill 0 0 427 240 #F[E-F]102030"), "fade out starts opaque");
        fade(0, 0, 0);
        assertEquals(List.of(), fadeFrame(), "all phases over");
        fade(0, 1000, 0);
        reset();
        assertEquals(List.of(), fadeFrame(), "reset");
    }

    @Test
    void fovStartsFromTheCurrentValueFollowsVanillaWhenClearedAndShakeKeepsItsMode() {
        assertEquals(70f, CameraFx.fov(70f), "no effect: vanilla");
        fov(90, 0, 4);
        assertEquals(90f, CameraFx.fov(70f));
        fov(50, 1000, 0);
        assertEquals(90f, CameraFx.fov(70f), 0.1f, "a long change starts where the view is");
        fov(0, 0, 0);
        assertEquals(70f, CameraFx.fov(70f), "<= 0 gives the vanilla field of view back");
        assertEquals(75f, CameraFx.fov(75f));

        send(ByteBuffer.allocate(10).put((byte) CameraFx.MSG_SHAKE).putFloat(1).putFloat(1000).put((byte) 1));
        assertEquals(2, CameraFx.shake(true).length, "yaw and pitch");
        assertNull(CameraFx.shake(false), "no position shake in rotation mode");
        send(ByteBuffer.allocate(10).put((byte) CameraFx.MSG_SHAKE).putFloat(1).putFloat(1000).put((byte) 0));
        assertEquals(3, CameraFx.shake(false).length);
        send(ByteBuffer.allocate(10).put((byte) CameraFx.MSG_SHAKE).putFloat(0).putFloat(1000).put((byte) 0));
        assertNull(CameraFx.shake(false), "no intensity, no shake");
        send(ByteBuffer.allocate(10).put((byte) CameraFx.MSG_SHAKE).putFloat(1).putFloat(1000).put((byte) 0));
        reset();
        assertNull(CameraFx.shake(false));
    }

    @Test
    void everyEasingRunsFromZeroToOneAndUnknownCodesAreLinear() {
        // The list covers spring, both ends of 2..31 and unknown codes up to 255; t is clamped
        // before the code matters.
        for (int code : new int[]{0, 1, 2, 3, 4, 13, 14, 23, 25, 26, 29, 30, 31, 32, 99, 255}) {
            assertEquals(0.0, Easing.apply(code, 0f), "start of " + code);
            assertEquals(1.0, Easing.apply(code, 1f), "end of " + code);
            assertEquals(0.0, Easing.apply(code, -0.5f), "before " + code);
            assertEquals(1.0, Easing.apply(code, 1.5f), "after " + code);
        }
        for (int code = 2; code <= 31; code++) {
            // The 1e-2 tolerance allows for expo, whose in form at t near 0 is 2^-10, about 0.001,
            // not 0.
            assertEquals(0.0, Easing.apply(code, 1e-6f), 1e-2, "near the start of " + code);
            assertEquals(1.0, Easing.apply(code, 1 - 1e-6f), 1e-2, "near the end of " + code);
        }
        assertEquals(0.25, Easing.apply(0, 0.25f), 1e-6, "linear");
        assertEquals(0.25, Easing.apply(32, 0.25f), 1e-6, "unknown code");
        assertEquals(0.25, Easing.apply(2, 0.5f), 1e-6, "in quad");
        assertEquals(0.75, Easing.apply(3, 0.5f), 1e-6, "out quad");
        // At t = 0.5 the in-out branch takes 1 - in(1) / 2 = 1 - 1/2 = 0.5.
        assertEquals(0.5, Easing.apply(4, 0.5f), 1e-6, "in-out quad");
        assertEquals(0.125, Easing.apply(5, 0.5f), 1e-6, "in cubic");
        // At t = 0.3: cos(1.35 pi) is about -0.454 and exp(-1.8) about 0.165, so 1 + 0.075 =
        // 1.075.
        assertTrue(Easing.apply(1, 0.3f) > 1, "spring overshoots");
        // Code 26 is family 8 (back), in form: 2.70158 * 0.001 - 1.70158 * 0.01 is about -0.014.
        assertTrue(Easing.apply(26, 0.1f) < 0, "in back pulls back first");
    }
}
