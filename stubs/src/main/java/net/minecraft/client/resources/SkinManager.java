// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Map;

/** Player skins. The stand-in has no session service: profiles have no textures, so everyone wears a default skin. */
public class SkinManager {
    /** getInsecureSkinInformation: no textures. */
    public Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> m_118815_(GameProfile profile) {
        return new HashMap<>();
    }

    /** getInsecureSkinLocation: the default skin for the profile's id. */
    public ResourceLocation m_240306_(GameProfile profile) {
        return DefaultPlayerSkin.getDefaultSkin(UUIDUtil.m_235875_(profile));
    }
}
