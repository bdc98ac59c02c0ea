// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.jetbrains.annotations.Nullable;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/** A texture from a URL. The stand-in never downloads: only a copy already in the cache file is shown. */
public class HttpTexture extends AbstractTexture {
    @Nullable private final File file;
    private final String url;

    public HttpTexture(@Nullable File file, String url, ResourceLocation fallback, boolean processLegacySkin,
                       @Nullable Runnable onDownloaded) {
        this.file = file;
        this.url = url;
    }

    @Override
    @Nullable
    public BufferedImage load(ResourceManager resources) throws IOException {
        return file != null && file.isFile() ? ImageIO.read(file) : null;
    }

    @Override public String toString() { return "HttpTexture " + url + (file != null ? " cached at " + file : ""); }
}
