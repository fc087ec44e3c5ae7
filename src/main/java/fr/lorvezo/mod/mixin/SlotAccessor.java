/*
 * Provides setters for a Slot's x and y so its position can be moved after construction; @Mutable
 * allows these fields to be written even though they are final.
 */
package fr.lorvezo.mod.mixin;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accesseurs mutables de la position d'un slot. */
@Mixin(Slot.class)
public interface SlotAccessor {

    @Accessor("x")
    @Mutable
    void janus$setX(int x);

    @Accessor("y")
    @Mutable
    void janus$setY(int y);
}
