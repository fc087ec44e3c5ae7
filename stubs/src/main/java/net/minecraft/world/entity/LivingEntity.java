/* Stand-in for the game's living entity (written from the mod's calls): equipment and active effects kept as state. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** Active effects by id, e.g. "water_breathing". */
    private final Set<String> effects = new LinkedHashSet<>();
    private boolean fallFlying, autoSpinAttack;

    protected LivingEntity(Level level) { super(level); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public boolean hasEffect(String id) { return effects.contains(id); }
    public void addEffect(String id) { effects.add(id); }
    public Set<String> getActiveEffects() { return effects; }
    public boolean isFallFlying() { return fallFlying; }
    public boolean isAutoSpinAttack() { return autoSpinAttack; }
}
