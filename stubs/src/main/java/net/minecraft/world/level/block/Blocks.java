/* Stand-in for the game's vanilla blocks (air, stone and short grass) (written from the mod's calls). */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().noCollision().strength(0f, 0f));
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6.0f));
    public static final Block SHORT_GRASS = register("short_grass", BlockBehaviour.Properties.of().noCollision().strength(0f, 0f)
            .offsetType(BlockBehaviour.OffsetType.XYZ));

    private Blocks() {}

    private static Block register(String name, BlockBehaviour.Properties props) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, new Block(props.setId(key)));
    }

    /** Called by BuiltInRegistries so the vanilla blocks come first. */
    public static void bootstrap() {}
}
