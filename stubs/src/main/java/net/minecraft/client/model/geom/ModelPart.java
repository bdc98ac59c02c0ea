// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.model.geom;

/** A baked model; the stand-in keeps only the layer it was baked from. */
public class ModelPart {
    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) { this.layer = layer; }

    @Override public String toString() { return "model part " + layer; }
}
