/*
 * Block item for one pool slot. It reads its displayed name and its glint from the live definition
 * at its index, falling back to the default BlockItem behaviour when the slot is undefined. It is
 * looked up on every call, so a redefinition shows on existing stacks.
 */
package fr.lorvezo.mod.block;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** Item associe a un bloc du pool, lu depuis {@link BlockDefinitions} pour
 *  que nom et eclat refletent la definition courante. */
public final class JanusPoolBlockItem extends BlockItem {

    private final int index;

    public JanusPoolBlockItem(int index, Block block, Item.Properties properties) {
        super(block, properties);
        this.index = index;
    }

    public int index() {
        return index;
    }

    @Override
    public Component getName(ItemStack stack) {
        BlockDefinition def = BlockDefinitions.get(index);
        // An undefined slot falls back to the default BlockItem name.
        return def != null ? Component.literal(def.displayName()) : super.getName(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        BlockDefinition def = BlockDefinitions.get(index);
        // A defined slot whose definition has glint false returns false here instead of the
        // default.
        return def != null ? def.glint() : super.isFoil(stack);
    }
}
