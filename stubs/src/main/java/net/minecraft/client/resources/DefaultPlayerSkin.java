// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.UUID;

/** The skins a player without a skin of their own gets, chosen from the UUID's hash. */
public final class DefaultPlayerSkin {
    private DefaultPlayerSkin() {}

    private static boolean slim(UUID id) { return (id.hashCode() & 1) == 1; }

    /** getSkinModelName: "slim" or "default". */
    public static String m_118629_(UUID id) { return slim(id) ? "slim" : "default"; }

    /** The default skin's texture for this UUID. */
    public static ResourceLocation getDefaultSkin(UUID id) {
        return new ResourceLocation("minecraft", slim(id) ? "textures/entity/alex.png" : "textures/entity/steve.png");
    }
}
