/* Stand-in for the game's writable registry: entries kept in registration order, id = position (written from the mod's calls). */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new HashMap<>();
    private final Function<T, Holder.Reference<T>> intrusiveHolder;
    private final Consumer<T> onAdd;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null, null);
    }

    /** intrusiveHolder: the holder an entry carries itself (blocks, items); onAdd runs after each registration. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Function<T, Holder.Reference<T>> intrusiveHolder, Consumer<T> onAdd) {
        this.key = key;
        this.intrusiveHolder = intrusiveHolder;
        this.onAdd = onAdd;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // Unlike the game's registry, which refuses new entries once it is frozen, this stub has
        // no frozen state and accepts registrations at any time; only duplicate keys and values
        // are rejected.
        if (byLocation.containsKey(entryKey.location())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        if (toId.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        Holder.Reference<T> ref = intrusiveHolder != null ? intrusiveHolder.apply(value) : new Holder.Reference<>(value);
        ref.bindKey(entryKey);
        toId.put(value, byId.size());
        byId.add(ref);
        byLocation.put(entryKey.location(), ref);
        if (onAdd != null) onAdd.accept(value);
        return ref;
    }

    @Override public synchronized int getId(T value) { Integer id = toId.get(value); return id == null ? -1 : id; }
    @Override public synchronized T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }
    @Override public synchronized int size() { return byId.size(); }

    @Override public synchronized T getValue(Identifier id) {
        Holder.Reference<T> ref = byLocation.get(id);
        return ref == null ? null : ref.value();
    }

    @Override public synchronized Identifier getKey(T value) {
        Integer id = toId.get(value);
        return id == null ? null : byId.get(id).key().location();
    }

    @Override public synchronized Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byLocation.get(entryKey.location()));
    }

    @Override public synchronized boolean containsKey(Identifier id) { return byLocation.containsKey(id); }

    @Override public synchronized Holder<T> wrapAsHolder(T value) {
        Integer id = toId.get(value);
        return id != null ? byId.get(id) : new Holder.Direct<>(value);
    }

    @Override public synchronized Iterator<T> iterator() {
        List<T> values = new ArrayList<>(byId.size());
        for (Holder.Reference<T> ref : byId) values.add(ref.value());
        return values.iterator();
    }
}
