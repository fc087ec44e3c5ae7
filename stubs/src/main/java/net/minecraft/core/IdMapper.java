/* Stand-in for the game's id mapper (block state <-> network id, assigned in order of addition) (written from the mod's calls). */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class IdMapper<T> {
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();

    public synchronized void add(T value) {
        if (toId.putIfAbsent(value, byId.size()) == null) byId.add(value);
    }

    public synchronized int getId(T value) { Integer id = toId.get(value); return id == null ? -1 : id; }
    public synchronized T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id) : null; }
    public synchronized int size() { return byId.size(); }
}
