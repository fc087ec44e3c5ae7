/* Stand-in for the game's sky renderer (written from the mod's calls): each sky pass records which way the model-view matrix points up. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.List;

public class SkyRenderer {
    private final List<String> passes = new ArrayList<>();

    private void record(String pass) {
        float up = RenderSystem.getModelViewStack().m11();
        passes.add("sky " + pass + (up < 0 ? " upside-down" : " upright"));
    }

    public void renderSkyDisc(int skyColor) { record("disc"); }
    public void renderDarkDisc() { record("dark-disc"); }
    public void renderSunriseAndSunset(float sunAngle, int sunriseColor) { record("sunrise"); }
    public void renderSunMoonAndStars(float sunAngle, float starBrightness, float rain) { record("sun-moon-stars"); }

    /** Passes drawn since the last call. */
    public List<String> takePasses() {
        List<String> out = new ArrayList<>(passes);
        passes.clear();
        return out;
    }
}
