package fr.lorvezo.mod.client.net;

import static fr.lorvezo.mod.client.net.Stands.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorvezo.mod.Harness;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3, 7, 8 and 9: item and block definitions, creative tabs and the runtime pack, played by examples/server/definitions.json. */
class DefinitionJobsTest {
    private static final Path SCRIPT = Harness.examples("server/definitions.json");

    @TempDir Path dir;

    private static String line(List<String> out, String start) {
        return out.stream().map(String::strip).filter(l -> l.startsWith(start)).findFirst().orElse(null);
    }

    @Test
    void itemDefinitionsGiveNamesGlintLoreStackSizesTexturesAndResetDropsThem() throws Exception {
        try (var server = new Stands.Server(SCRIPT); var client = new Stands.Client(dir).connect(server)) {
            await(client.lines, "1 item(s) vanilla connus du serveur", 1);
            await(client.lines, "2 definition(s) d'items custom recue(s) (2 au total)", 1);
            List<String> tabs = client.output("creative", 1);
            assertEquals("janus:item_0 \"Rubis\" stack 16 glint lore [\"Brille au soleil\", \"Rare\"]", line(tabs, "janus:item_0"));
            assertEquals("janus:item_1 \"Casque bleu\" stack 1", line(tabs, "janus:item_1"));
            // Before the runtime pack applies, the PNGs are written over the shipped placeholders.
            List<String> textures = client.output("textures", 1);
            assertTrue(textures.contains("  patched janus:item/item_0 16x16 at 0,0 avg #FFDC143C"), textures.toString());
            assertTrue(textures.contains("  patched janus:item/item_1 16x16 at 16,0 avg #FF1E3CC8"), textures.toString());
            assertTrue(textures.contains("janus:textures/entity/equipment/humanoid/item_1.png 64x32 DynamicTexture"));
            assertTrue(textures.contains("janus:textures/entity/equipment/humanoid_leggings/item_1.png 64x32 DynamicTexture"));
            // Kind 0 then one definition: the count restarts, the armour layers are released, the tabs are empty.
            await(client.lines, "1 definition(s) d'items custom recue(s) (1 au total)", 1);
            assertNull(line(client.output("textures", 1), "janus:textures/entity/equipment"));
            assertNull(line(client.output("creative", 1), "janus:item_"));
        }
    }

    @Test
    void categoriesNameTheTabsAndKnownItemsHideTheOtherVanillaItems() throws Exception {
        try (var server = new Stands.Server(SCRIPT); var client = new Stands.Client(dir).connect(server)) {
            await(client.lines, "1 item(s) vanilla connus du serveur", 1);
            List<String> tabs = client.output("creative", 1);
            assertEquals("creative tabs rebuilt", tabs.get(0));
            assertEquals("tab \"Decoration\" janus:category_0 icon janus:item_0 \"Rubis\" stack 16 glint lore [\"Brille au soleil\", \"Rare\"]",
                    line(tabs, "tab \"Decoration\""));
            assertEquals("tab \"Blocs\" janus:category_1 icon janus:block_1 \"Lampe\" stack 64 glint", line(tabs, "tab \"Blocs\""));
            // Only paper was listed: the nether star is left out of the vanilla tab.
            assertTrue(tabs.contains("    minecraft:paper \"item.minecraft.paper\" stack 64"));
            assertNull(line(tabs, "minecraft:nether_star"));
            assertEquals("creative tabs unchanged", client.output("creative", 1).get(0));
            // Kind 0 forgets the table: the tabs are rebuilt with every vanilla item again.
            await(client.lines, "(1 au total)", 1);
            tabs = client.output("creative", 1);
            assertEquals("creative tabs rebuilt", tabs.get(0));
            assertTrue(tabs.contains("    minecraft:nether_star \"item.minecraft.nether_star\" stack 64"));
        }
    }

    @Test
    void blockDefinitionsFillTheBlockAtlasWithBackReferencedImagesAndKindZeroResets() throws Exception {
        try (var server = new Stands.Server(SCRIPT); var client = new Stands.Client(dir).connect(server)) {
            await(client.lines, "1 item(s) vanilla connus du serveur", 1);
            await(client.lines, "2 definition(s) de blocs custom recue(s) (2 au total)", 1);
            List<String> textures = client.output("textures", 1);
            // The lamp's main image is a back-reference to the pillar's: both sprites get the same grey.
            assertTrue(textures.contains("  patched janus:block/block_0 16x16 at 0,0 avg #FF787878"), textures.toString());
            assertTrue(textures.contains("  patched janus:block/block_1 16x16 at 16,0 avg #FF787878"), textures.toString());
            List<String> tabs = client.output("creative", 1);
            assertEquals("janus:block_0 \"Pilier\" stack 64", line(tabs, "janus:block_0"));
            assertEquals("janus:block_1 \"Lampe\" stack 64 glint", line(tabs, "janus:block_1"));
            // Kind 0 then one block: the count restarts and its image is written.
            await(client.lines, "1 definition(s) de blocs custom recue(s) (1 au total)", 1);
            textures = client.output("textures", 1);
            assertTrue(textures.stream().anyMatch(l -> l.startsWith("  patched janus:block/block_2 16x16") && l.endsWith("avg #FFFAD228")),
                    textures.toString());
        }
    }

    @Test
    void aPlayDisconnectForgetsTheLastServersCategoriesAndImages() throws Exception {
        // Server B (the second connection) sends its own category, then block 0 with its image and block 1
        // back-referring to it, with no blocks kind 0 first.
        String block = "{\"varint\":%d},{\"utf\":\"b:%1$d\"},{\"utf\":\"B\"},{\"bool\":false},{\"u8\":0},{\"u8\":0},{\"u8\":0},"
                + "{\"float\":1},{\"utf\":\"outils\"},%s,{\"u8\":0},{\"varint\":0},{\"u8\":0},{\"varint\":0},{\"utf\":\"\"},{\"varint\":0},{\"varint\":0}";
        String b = "{" + Stands.LOGIN + ",\"play\":[{\"channel\":\"janus:items\",\"fields\":[{\"u8\":2},{\"varint\":1},{\"utf\":\"outils\"},"
                + "{\"utf\":\"Outils\"},{\"utf\":\"\"}]},{\"channel\":\"janus:blocks\",\"fields\":[{\"u8\":1},{\"varint\":2},"
                + block.formatted(0, "{\"lenfile\":\"art/lamp.png\"}") + "," + block.formatted(1, "{\"varint\":-1}") + "]}]}";
        try (var server = new Stands.Server("{\"connections\":[" + Files.readString(SCRIPT) + "," + b + "]}", SCRIPT.getParent());
             var client = new Stands.Client(dir).connect(server)) {
            await(client.lines, "2 categorie(s) creative(s) recue(s)", 1);
            client.send("disconnect").connect(server);
            await(client.lines, "2 definition(s) de blocs custom recue(s) (2 au total)", 2);
            // B's category takes the first tab, A's are gone; B's back-reference is B's own image.
            List<String> tabs = client.output("creative", 1);
            assertEquals("tab \"Outils\" janus:category_0 icon minecraft:nether_star \"item.minecraft.nether_star\" stack 64",
                    line(tabs, "tab \"Outils\""));
            List<String> textures = client.output("textures", 1);
            assertTrue(textures.stream().anyMatch(l -> l.startsWith("  patched janus:block/block_1 16x16") && l.endsWith("avg #FFFAD228")),
                    textures.toString());
        }
    }

    @Test
    void runtimePackAppliesInOneReloadOnceDefinitionsAreQuiet() throws Exception {
        try (var server = new Stands.Server(SCRIPT); var client = new Stands.Client(dir).connect(server)) {
            await(client.lines, "1 item(s) vanilla connus du serveur", 1);
            String started = await(client.lines, "[resources] Reloading ResourceManager", 1);
            assertEquals("[resources] Reloading ResourceManager: janus_runtime, vanilla", started);
            // 45 ticks: one reload 20 ticks after the burst; a pack left out would be asked again at 40.
            client.output("tick 45", 1);
            await(client.lines, "Rechargement des ressources : 12 fichier(s) du serveur", 1);
            // Served at the first try: no second attempt, and the atlases were stitched from the pack
            // (the lamp's model texture is a new block sprite; nothing is patched any more).
            assertNull(Stands.find(client.lines, l -> l.contains("tentative")));
            List<String> textures = client.output("textures", 1);
            assertTrue(textures.contains("  2050 sprites"), textures.toString());
            assertFalse(textures.stream().anyMatch(l -> l.contains("patched")), textures.toString());
            synchronized (client.lines) {
                assertEquals(2, client.lines.stream().filter(l -> l.startsWith("[resources] Reloading")).count());
            }
        }
    }
}
