// Stand-in for Mojang's authlib (client): own small code, written from the mod's calls.
package com.mojang.authlib.minecraft;

import org.jetbrains.annotations.Nullable;

import java.util.Map;

/** A texture of a player profile: its URL and metadata (the skin's "model"). */
public class MinecraftProfileTexture {
    public enum Type { SKIN, CAPE, ELYTRA }

    private final String url;
    private final Map<String, String> metadata;

    public MinecraftProfileTexture(String url, @Nullable Map<String, String> metadata) {
        this.url = url;
        this.metadata = metadata;
    }

    @Nullable
    public String getMetadata(String key) { return metadata == null ? null : metadata.get(key); }
}
