/* Stand-in for the game's netty event loop holder (written from the mod's calls). */
package net.minecraft.server.network;

public final class EventLoopGroupHolder {
    private static final EventLoopGroupHolder NIO = new EventLoopGroupHolder("nio");
    private final String name;

    private EventLoopGroupHolder(String name) { this.name = name; }

    /** The stand-in has one plain socket transport, whatever native transport asks for. */
    public static EventLoopGroupHolder remote(boolean nativeTransport) { return NIO; }

    public String name() { return name; }
}
