/* Stand-in for Fabric API's buffer factory (written from the mod's calls). */
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;

public final class FriendlyByteBufs {
    private FriendlyByteBufs() {}

    public static FriendlyByteBuf create() { return new FriendlyByteBuf(Unpooled.buffer()); }
}
