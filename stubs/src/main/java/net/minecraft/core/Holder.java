/* Stand-in for the game's registry holder and its registered reference (value, key, tags) (written from the mod's calls). */
package net.minecraft.core;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    boolean is(TagKey<T> tag);

    /** A holder that wraps a value outside any registry. */
    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean is(TagKey<T> tag) { return false; }
    }

    /** The holder of a registered entry. */
    class Reference<T> implements Holder<T> {
        private T value;
        private ResourceKey<T> key;
        final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(T value) { this.value = value; }

        void bindKey(ResourceKey<T> key) { this.key = key; }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "'");
            return key;
        }

        @Override public T value() { return value; }

        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        public Set<TagKey<T>> tags() { return Set.copyOf(tags); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
