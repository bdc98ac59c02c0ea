// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.jetbrains.annotations.Nullable;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Textures by id: the registered ones, else the PNG of that id in the resource packs. Pixels are read once per reload. */
public class TextureManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, AbstractTexture> registered = new LinkedHashMap<>();
    private final Map<ResourceLocation, Optional<BufferedImage>> images = new HashMap<>();

    public TextureManager(ResourceManager resources) { this.resources = resources; }

    /** register */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        registered.put(id, texture);
        images.remove(id);
    }

    public Map<ResourceLocation, AbstractTexture> registered() { return Collections.unmodifiableMap(registered); }

    /** The pixels of a texture, or null when it can't be read. */
    @Nullable
    public BufferedImage getImage(ResourceLocation id) {
        return images.computeIfAbsent(id, this::read).orElse(null);
    }

    private Optional<BufferedImage> read(ResourceLocation id) {
        try {
            AbstractTexture texture = registered.get(id);
            if (texture != null) return Optional.ofNullable(texture.load(resources));
            try (InputStream in = resources.m_215593_(id).m_215507_(); NativeImage img = NativeImage.m_85058_(in)) {
                return Optional.of(img.image());
            }
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /** Forgets the read pixels (a resource reload). */
    public void clearCache() { images.clear(); }
}
