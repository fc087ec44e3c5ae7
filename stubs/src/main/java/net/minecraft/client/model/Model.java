/* Stand-in for the game's model base (written from the mod's calls): a root part and the render type for a texture. */
package net.minecraft.client.model;

import java.util.List;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public abstract class Model<S> {
    protected final ModelPart root;
    protected final Function<Identifier, RenderType> renderType;

    protected Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
    }

    public final RenderType renderType(Identifier texture) { return renderType.apply(texture); }
    public ModelPart root() { return root; }
    public final List<ModelPart> allParts() { return root.getAllParts(); }
    public final void resetPose() { for (ModelPart part : allParts()) part.resetPose(); }

    /** Poses the parts for a render state; the base pose is the initial one. */
    public void setupAnim(S state) { resetPose(); }
}
