/* Stand-in for the game's stream decoder (written from the mod's calls). */
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
