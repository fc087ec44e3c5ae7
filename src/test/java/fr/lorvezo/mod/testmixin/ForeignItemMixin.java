/*
 * Registers the item other:foreign as the constructor of JanusPoolItem with index 300 returns, so
 * a registration from another namespace lands while the pool is still being built. Every other
 * index returns at once.
 */
package fr.lorvezo.mod.testmixin;

import fr.lorvezo.mod.item.JanusPoolItem;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Test fixture: another mod registers an item while pool item 300 is being built. */
@Mixin(JanusPoolItem.class)
public abstract class ForeignItemMixin {
    @Inject(method = "<init>", at = @At("RETURN"))
    private void test$registerForeignItem(int index, Item.Properties properties, CallbackInfo ci) {
        // Only one pool item triggers the extra registration.
        if (index != 300) return;
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("other", "foreign"));
        // The key is also set on the item's properties, since the item takes its id from them.
        Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
    }
}
