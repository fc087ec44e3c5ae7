/* Stand-in for the game's equippable item component (which equipment slot an item goes to) (written from the mod's calls). */
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot) {
}
