/* Stand-in for the game's feature flag set (written from the mod's calls). */
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlagSet {
    private final Set<String> flags;

    private FeatureFlagSet(Set<String> flags) { this.flags = flags; }

    public static FeatureFlagSet of() { return new FeatureFlagSet(Set.of()); }

    public static FeatureFlagSet of(String... flags) { return new FeatureFlagSet(Set.of(flags)); }

    public boolean contains(String flag) { return flags.contains(flag); }

    @Override public String toString() { return "FeatureFlagSet" + flags; }
}
