/* Stand-in for the game's member-style stream encoder (written from the mod's calls). */
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
