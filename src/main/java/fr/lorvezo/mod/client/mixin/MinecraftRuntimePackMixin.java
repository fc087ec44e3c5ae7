/*
 * Adds JanusRuntimePack to the sources of the client pack repository the game builds, so that
 * every resource reload asks it for its pack and serves its textures, models and blockstates.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.texture.JanusRuntimePack;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.RepositorySource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(Minecraft.class)
public abstract class MinecraftRuntimePackMixin {
    @ModifyArg(method = "<init>", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/packs/repository/PackRepository;<init>([Lnet/minecraft/server/packs/repository/RepositorySource;)V"))
    private RepositorySource[] janus$addRuntimePack(RepositorySource[] sources) {
        RepositorySource[] all = Arrays.copyOf(sources, sources.length + 1);
        all[sources.length] = JanusRuntimePack.instance();
        return all;
    }
}
