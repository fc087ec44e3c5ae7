/* Stand-in for the game's mob effect helpers (written from the mod's calls). */
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public final class MobEffectUtil {
    private MobEffectUtil() {}

    public static boolean hasWaterBreathing(LivingEntity entity) {
        return entity.hasEffect("water_breathing") || entity.hasEffect("conduit_power");
    }
}
