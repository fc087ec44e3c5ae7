/*
 * Turns the armor PNG in each custom item definition into dynamic textures and frees them when
 * definitions are reset. register hooks upload to the definition callback and release to the reset
 * callback, so it must run before definitions arrive. Every identifier uploaded is recorded in
 * REGISTERED, which release walks and then empties.
 */
package fr.lorvezo.mod.client.item;

import com.mojang.blaze3d.platform.NativeImage;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.item.ItemDefinition;
import fr.lorvezo.mod.item.ItemDefinitions;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

/**
 * Calques d'armure des items custom, enregistrés comme textures dynamiques.
 *
 * <p>Emplacements : {@code textures/entity/equipment/humanoid/item_<index>.png} et
 * {@code textures/entity/equipment/humanoid_leggings/item_<index>.png}.
 * Les textures sont libérées à la réinitialisation des définitions.
 */
public final class ArmorTextures {

    /** Textures enregistrées, libérées à la réinitialisation des définitions. */
    private static final List<Identifier> REGISTERED = new ArrayList<>();

    private ArmorTextures() {}

    public static void register() {
        ItemDefinitions.onDefine(ArmorTextures::upload);
        ItemDefinitions.onReset(ArmorTextures::release);
    }

    /** Ressource du calque pour une couche (normale ou jambières). */
    private static Identifier layerLocation(int index, boolean leggings) {
        // Example: index 7 with leggings true gives
        // textures/entity/equipment/humanoid_leggings/item_7.png in the JanusProtocol.id
        // namespace.
        return JanusProtocol.id("textures/entity/equipment/"
                + (leggings ? "humanoid_leggings" : "humanoid") + "/item_" + index + ".png");
    }

    /** Enregistre le calque de l'item comme texture bindable. */
    private static void upload(ItemDefinition def) {
        // Slot 0 or an empty armor PNG means the item has no layer, so nothing is registered or
        // recorded.
        if (def.armorSlot() == ItemDefinition.ARMOR_NONE || def.armorPng().length == 0) return;
        TextureManager textures = Minecraft.getInstance().getTextureManager();
        // Slot 3 only changes the log label; both layers are registered for every armored item.
        boolean leggings = def.armorSlot() == ItemDefinition.ARMOR_LEGGINGS;
        try {
            // Le calque est inscrit sous les deux couches : `humanoid` et `humanoid_leggings`.
            for (boolean legs : new boolean[]{false, true}) {
                // A new direct buffer and a new image are made on each pass so that each
                // DynamicTexture gets its own NativeImage; flip rewinds the buffer so read sees
                // the whole PNG.
                ByteBuffer buffer = ByteBuffer.allocateDirect(def.armorPng().length);
                buffer.put(def.armorPng()).flip();
                NativeImage image = NativeImage.read(buffer);
                Identifier id = layerLocation(def.index(), legs);
                textures.register(id, new DynamicTexture(() -> "janus armor " + def.id(), image));
                // The id is recorded only after register succeeds, so release frees just what was
                // registered.
                synchronized (REGISTERED) { REGISTERED.add(id); }
            }
            JanusMod.LOGGER.info("Calque d'armure de {} ({}) charge : item_{}",
                    def.id(), leggings ? "jambieres" : "casque/plastron/bottes", def.index());
        } catch (IOException | RuntimeException e) {
            // If the second layer fails, the first stays registered and recorded, and it is freed
            // at the next reset.
            JanusMod.LOGGER.warn("Calque d'armure de {} illisible ({})", def.id(), e.toString());
        }
    }

    private static void release() {
        TextureManager textures = Minecraft.getInstance().getTextureManager();
        // The list is cleared after releasing, so a second reset does not release the same ids
        // again.
        synchronized (REGISTERED) {
            for (Identifier id : REGISTERED) textures.release(id);
            REGISTERED.clear();
        }
    }
}
