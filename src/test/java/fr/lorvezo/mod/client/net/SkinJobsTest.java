/*
 * Three end-to-end tests, each starting the script server on examples/skin/skins.json and a client
 * child JVM through Stands, then typing console commands and reading the printed lines. They
 * compare each player's world lines from the `screen` dump, the player-list face blits and the
 * `janus:` entries of `textures` with fixed values. They also check emote arm poses across ticks,
 * and that textures are released when a skin is removed and after a disconnect. Every test first
 * waits for three "Apparence recue pour" lines so all skins have arrived.
 */
package fr.lorvezo.mod.client.net;

import static fr.lorvezo.mod.client.net.Stands.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorvezo.mod.Harness;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17: Bedrock skins, models, layers, faces and emotes on janus:skin, played by examples/skin/skins.json. */
class SkinJobsTest {
    /**
     * Server(Path) reads the script's "file" and "lenfile" fields relative to this file's
     * directory.
     */
    private static final Path SCRIPT = Harness.examples("skin/skins.json");
    /**
     * These UUIDs appear inside texture identifiers such as janus:skins/<uuid>. ME is the one the
     * tests expect on the player drawn as Joueur.
     */
    private static final String ME = "4ecea7ce-b07b-3a55-a5e8-f111847751a6", ALEX = "a1e0c0de-0000-4000-8000-000000000002",
            BROK = "b0cc0bad-0000-4000-8000-000000000003";

    /**
     * A fresh directory per test, passed to the child JVM as -Dhost.gameDir.
     */
    @TempDir Path dir;

    /** The lines one console command printed, stripped. */
    private static List<String> output(Stands.Client client, String command) throws Exception {
        // One marker tick ends each command, so every call advances the game by one extra tick.
        return client.output(command, 1).stream().map(String::strip).toList();
    }

    /** The lines drawn for one player in the world: its `player` line and what follows up to the next player. */
    private static List<String> player(List<String> screen, String name) {
        // Finds the first line starting with "world player <name> " and takes its index. If no
        // such line exists, orElseThrow fails the test with NoSuchElementException.
        int from = screen.indexOf(screen.stream().filter(l -> l.startsWith("world player " + name + " ")).findFirst().orElseThrow());
        List<String> out = new ArrayList<>(List.of(screen.get(from)));
        for (String l : screen.subList(from + 1, screen.size())) {
            // Stops at the first line that is not a world line, or at the next player's line.
            if (!l.startsWith("world ") || l.startsWith("world player ")) break;
            // substring(6) drops "world ", and the regex strips a trailing " at x,y,z uv u,v". For
            // example, "world part P at 1,2,3 uv 0.5,0" becomes "part P", so comparisons do not
            // depend on position.
            out.add(l.substring(6).strip().replaceAll(" at [-0-9.,]+ uv [-0-9.,]+$", ""));
        }
        return out;
    }

    @Test
    void skinsGiveEachPlayerItsTexturesModelLayersFaceAndArmOrTheVanillaModel() throws Exception {
        try (var server = new Stands.Server(SCRIPT); var client = new Stands.Client(dir).connect(server)) {
            await(client.lines, "Apparence recue pour", 3);
            // TAB is pressed so the next frame includes the player list, whose face blits are
            // checked further down.
            output(client, "key TAB");
            List<String> screen = output(client, "screen");
            List<String> me = player(screen, "Joueur");
            // Index 1 is the pose line (see the emote test), so the model lines are compared from
            // index 2.
            assertEquals("world player Joueur skin janus:skins/" + ME, me.get(0));
            assertEquals(List.of("model BedrockPlayerModel entity_translucent[janus:skins/" + ME + "] cubes=11",
                    "model BedrockPlayerModel entity_translucent[janus:skins/" + ME + "/anim1] cubes=1",
                    "part entity_translucent[janus:skins/" + ME + "] cubes=2"), me.subList(2, me.size()));
            // The animated layer shows the image of the player's age (7 a second): 4 ticks later another one of its strip.
            String eyes = Stands.find(screen, l -> l.contains("/anim1]"));
            // The "screen" frame above ended with a marker tick, then this command runs 2 ticks
            // plus its own marker: 1 + 2 + 1 = 4 ticks before the next frame.
            output(client, "tick 2");
            // Only the text after " uv " is compared, so the change must come from the animation
            // frame and not from anything else on the line.
            assertNotEquals(eyes.replaceAll(".* uv ", ""), Stands.find(output(client, "screen"), l -> l.contains("/anim1]")).replaceAll(".* uv ", ""));
            // No geometry (Alex) and an unreadable one (Brok): the vanilla model with the received skin.
            assertEquals(List.of("world player Alex skin janus:skins/" + ALEX, "model PlayerModel entity_translucent[janus:skins/" + ALEX + "] cubes=12"),
                    List.of(player(screen, "Alex").get(0), player(screen, "Alex").get(2)));
            assertEquals("model PlayerModel entity_translucent[janus:skins/" + BROK + "] cubes=12", player(screen, "Brok").get(2));
            // The player list draws the face made from the geometry, or the skin's own face.
            assertTrue(screen.contains("blit janus:faces/" + ME + " 161 10 169 18 uv 8 8 8x8 of 64x64"), screen.toString());
            assertTrue(screen.contains("blit janus:skins/" + ALEX + " 161 19 169 27 uv 8 8 8x8 of 64x64"), screen.toString());
            assertTrue(screen.contains("blit janus:skins/" + BROK + " 161 28 169 36 uv 40 8 8x8 of 64x64"), screen.toString());
            // Only janus: entries are kept, in the order the command prints them.
            List<String> textures = output(client, "textures").stream().filter(l -> l.startsWith("janus:")).toList();
            // ME is the only UUID with a cape, a face and an animated layer texture; Alex and Brok
            // each have just their skin.
            assertEquals(List.of("janus:capes/" + ME + " 64x32 DynamicTexture", "janus:faces/" + ME + " 64x64 DynamicTexture",
                    "janus:skins/" + ME + " 64x64 DynamicTexture", "janus:skins/" + ME + "/anim1 16x48 DynamicTexture",
                    "janus:skins/" + ALEX + " 64x64 DynamicTexture", "janus:skins/" + BROK + " 64x64 DynamicTexture"), textures);
        }
    }

    @Test
    void anEmotePosesTheArmForItsTicksThenEnds() throws Exception {
        try (var server = new Stands.Server(SCRIPT); var client = new Stands.Client(dir).connect(server)) {
            await(client.lines, "Apparence recue pour", 3);
            // The 200-tick emote must have started before ticking, or the pose checked below would
            // still be the vanilla one.
            await(client.lines, "animation de substitution WAVE pendant 200 ticks", 1);
            output(client, "tick 10");
            List<String> screen = output(client, "screen");
            // Only the start of the pose is fixed, because the rest of the arm rotation is not
            // asserted.
            assertTrue(player(screen, "Joueur").get(1).startsWith("pose right-arm -2.70,0.00,"), screen.toString());
            // Alex has no emote, so this is the vanilla zero pose, which the next check expects
            // back on Joueur.
            assertEquals("pose right-arm 0.00,0.00,0.00 left-arm -0.00,0.00,0.00", player(screen, "Alex").get(1));
            // A 2-tick emote replaces it and is over 100 ms later: the vanilla pose is back.
            await(client.lines, "animation de substitution WAVE pendant 2 ticks", 1);
            // Ten ticks (plus a marker) is well past the 2-tick emote.
            output(client, "tick 10");
            assertEquals("pose right-arm 0.00,0.00,0.00 left-arm -0.00,0.00,0.00", player(output(client, "screen"), "Joueur").get(1));
        }
    }

    @Test
    void removingASkinReleasesItsTexturesAndADisconnectClearsThemAll() throws Exception {
        try (var server = new Stands.Server(SCRIPT); var client = new Stands.Client(dir).connect(server)) {
            await(client.lines, "Apparence recue pour", 3);
            // The script removes Alex's skin; the tests treat the "Steve added" line as the point
            // where that has happened.
            await(client.lines, "[net] player Steve added", 1);
            List<String> alex = player(output(client, "screen"), "Alex");
            // With its skin removed, Alex falls back to a minecraft:textures/entity/player/
            // texture.
            assertTrue(alex.get(0).startsWith("world player Alex skin minecraft:textures/entity/player/"), alex.toString());
            List<String> textures = output(client, "textures");
            assertFalse(textures.stream().anyMatch(l -> l.contains(ALEX)), textures.toString());
            assertTrue(textures.contains("janus:skins/" + ME + " 64x64 DynamicTexture"), textures.toString());
            output(client, "disconnect");
            // The screen command and its marker tick come between the disconnect and the texture
            // listing.
            output(client, "screen");
            textures = output(client, "textures");
            // After the disconnect, not one janus: texture may remain, ME's included.
            assertFalse(textures.stream().anyMatch(l -> l.startsWith("janus:")), textures.toString());
        }
    }
}
