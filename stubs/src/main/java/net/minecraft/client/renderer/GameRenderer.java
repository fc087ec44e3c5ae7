/* Stand-in for the game's frame renderer (written from the mod's calls): the world part of a frame calls the game methods the mod hooks and keeps what they gave as text. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera camera = new Camera();
    private final SkyRenderer sky = new SkyRenderer();
    private final AvatarRenderer<Player> wide = new AvatarRenderer<>(false), slim = new AvatarRenderer<>(true);
    private final List<Player> players = new ArrayList<>();
    /** Other living entities in view (mobs, armour stands); only their render state is shown. */
    private final List<LivingEntity> mobs = new ArrayList<>();
    private final LivingEntityRenderer<LivingEntity, LivingEntityRenderState, ?> living = new LivingEntityRenderer<>(null) {
        @Override public LivingEntityRenderState createRenderState() { return new LivingEntityRenderState(); }
        @Override public Identifier getTextureLocation(LivingEntityRenderState state) { return null; }
    };
    private Particle particle;
    /** The one plant drawn near the player (cell 1,0,2): its model sits where its state's offset puts it. */
    private static final BlockPos PLANT = new BlockPos(1, 0, 2);
    private List<String> lastFrame = List.of();

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Other players in view (the local player is always drawn); the world's entity list adds them here. */
    public List<Player> players() { return players; }

    public List<LivingEntity> mobs() { return mobs; }

    public void render(DeltaTracker delta) {
        float partial = delta.getGameTimeDeltaPartialTick(false);
        List<String> out = new ArrayList<>();
        if (minecraft.player != null) {
            camera.setup(minecraft.player, partial);
            float fov = camera.calculateFov(partial);
            out.add(String.format("camera fov %.1f at %.2f,%.2f,%.2f rot %.1f,%.1f", fov,
                    camera.position().x, camera.position().y, camera.position().z, camera.yRot(), camera.xRot()));
        }
        if (minecraft.level != null) out.add("lighting " + minecraft.level.cardinalLighting());
        // The sky passes get fixed colours, a sun angle of 0 and full star brightness here, where
        // the game takes them from the level's time and weather.
        sky.renderSkyDisc(0xFF78A7FF);
        sky.renderDarkDisc();
        sky.renderSunriseAndSunset(0.0F, 0xFFFFB060);
        sky.renderSunMoonAndStars(0.0F, 1.0F, 0.0F);
        out.addAll(sky.takePasses());
        out.add("model-view up " + (RenderSystem.getModelViewStack().m11() < 0 ? "down" : "up"));
        if (particle == null || !particle.isAlive())
            particle = new Particle(camera.position().x, camera.position().y, camera.position().z, 0.0, 0.04, 0.0);
        double y0 = particle.getY();
        // The particle advances one tick per rendered frame here, where the game ticks particles
        // with the game clock and not once per frame.
        particle.tick();
        out.add(String.format("particle dy %+.2f", particle.getY() - y0));
        BlockState plant = Blocks.SHORT_GRASS.defaultBlockState();
        Vec3 offset = plant.getOffset(PLANT);
        out.add(String.format("block %s at %d,%d,%d offset %.2f,%.2f,%.2f", BuiltInRegistries.BLOCK.getKey(plant.getBlock()),
                PLANT.getX(), PLANT.getY(), PLANT.getZ(), offset.x, offset.y, offset.z));
        // The local player's whole body is always drawn here, where the game skips it in
        // first-person view and draws only the hand.
        List<Player> drawn = new ArrayList<>();
        if (minecraft.player != null) drawn.add(minecraft.player);
        drawn.addAll(players);
        for (Player player : drawn) out.addAll(drawPlayer(player, partial, player == minecraft.player));
        for (LivingEntity mob : mobs)
            out.add("mob " + mob.getName().getString() + (living.createRenderState(mob, partial).isUpsideDown ? " upside-down" : ""));
        lastFrame = out;
    }

    private List<String> drawPlayer(Player player, float partial, boolean local) {
        AvatarRenderState state = wide.createRenderState(player, partial);
        AvatarRenderer<Player> renderer = state.skin != null && state.skin.model() == PlayerModelType.SLIM ? slim : wide;
        if (renderer != wide) state = renderer.createRenderState(player, partial);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderer.submit(state, new PoseStack(), collector);
        PlayerModel posed = renderer.getModel();
        String pose = String.format("  pose right-arm %.2f,%.2f,%.2f left-arm %.2f,%.2f,%.2f", posed.rightArm.xRot, posed.rightArm.yRot,
                posed.rightArm.zRot, posed.leftArm.xRot, posed.leftArm.yRot, posed.leftArm.zRot);
        if (local) renderer.renderRightHand(new PoseStack(), collector, 0xF000F0, renderer.getTextureLocation(state), state.showRightSleeve);
        List<String> out = new ArrayList<>();
        out.add("player " + state.name + " skin " + renderer.getTextureLocation(state) + (state.isUpsideDown ? " upside-down" : ""));
        out.add(pose);
        for (String line : collector.lines()) out.add("  " + line);
        return out;
    }

    /** What the last world frame drew, one line per item. */
    public List<String> lastFrame() { return lastFrame; }
}
