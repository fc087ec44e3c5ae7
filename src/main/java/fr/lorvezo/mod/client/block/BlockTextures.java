package fr.lorvezo.mod.client.block;

import com.mojang.blaze3d.textures.GpuTexture;

import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.block.BlockDefinition;
import fr.lorvezo.mod.block.BlockDefinitions;
import fr.lorvezo.mod.block.JanusBlocks;
import fr.lorvezo.mod.client.texture.AtlasPatcher;
import fr.lorvezo.mod.client.texture.JanusRuntimePack;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.data.AtlasIds;

/** Alimente l'atlas de blocs avec les textures recues : chaque definition est ecrite a sa
 *  reception, et tout est reecrit a chaque changement de la texture de l'atlas. */
public final class BlockTextures {

    /** Derniere GpuTexture vue : un changement signale un rechargement de l'atlas. */
    private static GpuTexture lastAtlasTexture;

    private BlockTextures() { }

    public static void register() {
        BlockDefinitions.onDefine(BlockTextures::upload);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            TextureAtlas atlas = AtlasPatcher.atlas(AtlasIds.BLOCKS);
            if (atlas == null) {
                return;
            }
            GpuTexture current = AtlasPatcher.gpuTexture(atlas);
            if (current == null || current == lastAtlasTexture) {
                return;
            }
            lastAtlasTexture = current;
            // Nouvelle texture d'atlas : tout reecrire d'un coup.
            for (BlockDefinition def : BlockDefinitions.all()) {
                upload(def);
            }
        });
    }

    private static void upload(BlockDefinition def) {
        // Pack runtime applique : on n'ecrit pas dans l'atlas.
        if (JanusRuntimePack.instance().isApplied()) {
            return;
        }
        GpuTexture written = AtlasPatcher.upload(AtlasPatcher.atlas(AtlasIds.BLOCKS),
                JanusBlocks.spriteId(def.index()), def.png(), JanusProtocol.BLOCK_TEXTURE_SIZE, "Bloc custom " + def.id());
        if (written != null) {
            lastAtlasTexture = written;
        }
    }
}
