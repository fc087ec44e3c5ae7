/* Stand-in for the game's server-transfer state (written from the mod's calls; the mod always passes null). */
package net.minecraft.client.multiplayer;

import java.util.Map;

public record TransferState(Map<String, byte[]> cookies) {}
