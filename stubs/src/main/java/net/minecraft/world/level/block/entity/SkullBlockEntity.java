// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.world.level.block.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.UUIDUtil;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

/** Player heads; only the profile completion is kept. */
public class SkullBlockEntity {
    private SkullBlockEntity() {}

    /**
     * updateGameprofile: a name-only profile comes back with the offline UUID for its name (no
     * network, no textures); a null or nameless profile, or one with an id, comes back as it is.
     */
    public static void m_155738_(@Nullable GameProfile profile, Consumer<GameProfile> callback) {
        if (profile == null || profile.getName() == null || profile.getName().isBlank() || profile.getId() != null) {
            callback.accept(profile);
            return;
        }
        callback.accept(new GameProfile(UUIDUtil.m_235875_(profile), profile.getName()));
    }
}
