/* Stand-in for the game's client resource manager (written from the mod's calls): the opened packs, looked up top first, and the reload. */
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;

public class ResourceManager {
    private final PackRepository repository;
    private final List<ResourceManagerReloadListener> listeners = new ArrayList<>();
    /** Opened packs, bottom first. */
    private List<PackResources> packs = List.of();

    public ResourceManager(PackRepository repository) { this.repository = repository; }

    public void registerReloadListener(ResourceManagerReloadListener listener) { listeners.add(listener); }

    /** The game's reload: the repository asks its sources for packs, the packs are opened, then every listener reloads. */
    public synchronized void reload() {
        repository.reload();
        List<PackResources> opened = repository.openAllSelected();
        packs.forEach(PackResources::close);
        packs = opened;
        System.out.println("[resources] Reloading ResourceManager: " + String.join(", ", listPacks().stream().map(PackResources::packId).toList()));
        for (ResourceManagerReloadListener listener : listeners) listener.onResourceManagerReload(this);
    }

    /** Opened packs, top first (the order lookups use). */
    public synchronized List<PackResources> listPacks() {
        List<PackResources> top = new ArrayList<>(packs);
        java.util.Collections.reverse(top);
        return top;
    }

    public Optional<Resource> getResource(Identifier id) {
        for (PackResources pack : listPacks()) {
            IoSupplier<java.io.InputStream> supplier = pack.getResource(PackType.CLIENT_RESOURCES, id);
            if (supplier != null) return Optional.of(new Resource(pack, supplier));
        }
        return Optional.empty();
    }

    /** Every resource under a folder, in every namespace, the top pack winning for an id. */
    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>();
        List<PackResources> bottomFirst = new ArrayList<>(listPacks());
        java.util.Collections.reverse(bottomFirst);
        for (PackResources pack : bottomFirst)
            for (String namespace : pack.getNamespaces(PackType.CLIENT_RESOURCES))
                pack.listResources(PackType.CLIENT_RESOURCES, namespace, directory, (id, supplier) -> {
                    if (filter.test(id)) out.put(id, new Resource(pack, supplier));
                });
        return out;
    }
}
