/* Stand-in for the game's screenshot writer (written from the mod's calls): saves the render target's pixels as PNG under <gameDir>/screenshots. */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.File;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {}

    /** Writes the capture (down-scaled by downscale) to screenshots/<name>, or a dated name when name is null. */
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
        File dir = new File(gameDirectory, "screenshots");
        String fileName = name != null ? name
                : new java.text.SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new java.util.Date()) + ".png";
        File file = new File(dir, fileName);
        int scale = Math.max(1, downscale);
        NativeImage source = target.getColorTexture().level(0);
        try (NativeImage image = new NativeImage(Math.max(1, target.width / scale), Math.max(1, target.height / scale), false)) {
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++)
                    image.setPixel(x, y, source.getPixel(x * scale, y * scale) | 0xFF000000);
            image.writeToFile(file.toPath());
            callback.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (Exception e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
