// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package com.mojang.blaze3d.systems;

/** GL state; the stand-in's GuiGraphics always blends, so there is nothing to switch. */
public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}
}
