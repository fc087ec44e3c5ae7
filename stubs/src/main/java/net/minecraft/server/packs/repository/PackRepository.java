/* Stand-in for the game's pack repository (written from the mod's calls): packs found through its sources, every compatible one selected. */
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.server.packs.PackResources;

public class PackRepository {
    private final Set<RepositorySource> sources;
    private Map<String, Pack> available = Map.of();

    public PackRepository(RepositorySource... sources) {
        this.sources = new LinkedHashSet<>(List.of(sources));
    }

    /** Asks every source for its packs again. */
    public void reload() {
        Map<String, Pack> found = new LinkedHashMap<>();
        for (RepositorySource source : sources) source.loadPacks(pack -> found.put(pack.getId(), pack));
        available = found;
    }

    /** Selected packs, bottom first: packs pinned at the bottom, the others in found order, packs pinned at the top. */
    public List<Pack> getSelectedPacks() {
        List<Pack> bottom = new ArrayList<>(), middle = new ArrayList<>(), top = new ArrayList<>();
        for (Pack pack : available.values()) {
            if (!pack.getCompatibility().isCompatible() && !pack.isRequired()) continue;
            boolean fixed = pack.selectionConfig().fixedPosition();
            (fixed && pack.getDefaultPosition() == Pack.Position.BOTTOM ? bottom
                    : fixed && pack.getDefaultPosition() == Pack.Position.TOP ? top : middle).add(pack);
        }
        bottom.addAll(middle);
        bottom.addAll(top);
        return bottom;
    }

    public List<PackResources> openAllSelected() {
        List<PackResources> out = new ArrayList<>();
        for (Pack pack : getSelectedPacks()) out.add(pack.open());
        return out;
    }
}
