/* Stand-in for the game's registry interface: ordered entries with ids, keys and holders (written from the mod's calls). */
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Adds the entry under its key with the next id; a key may be used once. */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    int getId(T value);
    T byId(int id);
    int size();
    T getValue(Identifier id);
    Identifier getKey(T value);
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
    boolean containsKey(Identifier id);
    Holder<T> wrapAsHolder(T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }

    static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        @SuppressWarnings("unchecked") Registry<Object> r = (Registry<Object>) registry;
        r.register(ResourceKey.create(r.key(), id), value);
        return value;
    }
}
