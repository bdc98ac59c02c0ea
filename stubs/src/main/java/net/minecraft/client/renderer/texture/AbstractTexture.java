// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.server.packs.resources.ResourceManager;
import org.jetbrains.annotations.Nullable;

import java.awt.image.BufferedImage;
import java.io.IOException;

/** A texture the texture manager can hand to GuiGraphics: its pixels, when it has any. */
public abstract class AbstractTexture {
    @Nullable
    public abstract BufferedImage load(ResourceManager resources) throws IOException;
}
