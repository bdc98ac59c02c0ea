// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** NO_OVERLAY: the packed (0, 10) overlay coordinates. */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {}
}
