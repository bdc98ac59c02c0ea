// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package com.mojang.blaze3d.platform;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/** A decoded image (PNG and whatever else javax.imageio reads). */
public class NativeImage implements AutoCloseable {
    private BufferedImage image;

    public NativeImage(BufferedImage image) { this.image = image; }

    /** read */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not a readable image");
        return new NativeImage(img);
    }

    /** getWidth */
    public int m_84982_() { return image().getWidth(); }
    /** getHeight */
    public int m_85084_() { return image().getHeight(); }

    public BufferedImage image() {
        if (image == null) throw new IllegalStateException("Image is closed");
        return image;
    }

    @Override public void close() { image = null; }
}
