/*
 * Writes each custom item's 16 by 16 PNG into the vanilla item atlas through AtlasPatcher, and
 * writes them all again whenever the atlas GPU texture object changes. Uploads come from the
 * definition callback and from an end-of-tick check that compares the atlas's current texture with
 * lastAtlasTexture. That field is the only state shared by the two paths.
 */
package fr.lorvezo.mod.client.item;

import com.mojang.blaze3d.textures.GpuTexture;

import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.client.texture.AtlasPatcher;
import fr.lorvezo.mod.client.texture.JanusRuntimePack;
import fr.lorvezo.mod.item.ItemDefinition;
import fr.lorvezo.mod.item.ItemDefinitions;
import fr.lorvezo.mod.item.JanusItems;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.data.AtlasIds;

/**
 * Charge les PNG d'items custom dans l'atlas d'items vanilla à leur définition, et les y recharge
 * dès que la texture de l'atlas change.
 *
 * <p>Le sprite a l'id fixe {@link JanusItems#spriteId}.
 */
public final class ItemTextures {

    /** Texture de l'atlas d'items vue en dernier : un changement signale un atlas recréé. */
    private static GpuTexture lastAtlasTexture;

    private ItemTextures() {}

    public static void register() {
        ItemDefinitions.onDefine(ItemTextures::upload);
        ClientTickEvents.END_CLIENT_TICK.register(ItemTextures::detectReload);
    }

    /**
     * Runs every client tick; it does nothing when the atlas or its texture is missing or is the
     * same object as last time.
     */
    private static void detectReload(Minecraft client) {
        TextureAtlas atlas = AtlasPatcher.atlas(AtlasIds.ITEMS);
        if (atlas == null) return; // atlas pas encore disponible
        GpuTexture current = AtlasPatcher.gpuTexture(atlas);
        // This is an identity test, so only a new GpuTexture object counts as a rebuilt atlas.
        if (current == null || current == lastAtlasTexture) return;
        // The texture is recorded before re-uploading, so this tick's uploads do not trigger
        // another full pass.
        lastAtlasTexture = current;
        // Texture neuve : on y recharge les définitions déjà reçues.
        for (ItemDefinition def : ItemDefinitions.all()) upload(def);
    }

    /** Inscrit le PNG 16×16 de l'item dans l'atlas d'items. */
    private static void upload(ItemDefinition def) {
        // Pack runtime appliqué : l'atlas n'est pas patché.
        if (JanusRuntimePack.instance().isApplied()) return;
        // The sprite id comes from the item's index, and the PNG is written at size 16; nothing is
        // written while the runtime pack is applied.
        GpuTexture written = AtlasPatcher.upload(AtlasPatcher.atlas(AtlasIds.ITEMS),
                JanusItems.spriteId(def.index()), def.png(), JanusProtocol.ITEM_TEXTURE_SIZE,
                "Item custom " + def.id());
        // A null result leaves the field unchanged; recording the returned texture keeps the next
        // tick from treating it as a new atlas and uploading every definition again.
        if (written != null) lastAtlasTexture = written;
    }
}
