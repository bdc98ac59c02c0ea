package com.selvolin.client;

import com.google.common.hash.Hashing;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.HttpTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Cache del aspecto de los NPC.
 *  • {@code player:} textura de cuenta por el mismo camino que las cabezas de
 *    jugador.
 *  • {@code url:} vía {@code HttpTexture}, tras {@code allowUrlSkins}.
 * Los resultados se guardan en el hilo del juego; hasta que resuelve, {@link #LOADING}.
 */
@OnlyIn(Dist.CLIENT)
public final class NpcSkinCache {

    /** Textura por defecto. */
    public static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("selvolin", "textures/entity/quest_npc.png");

    /** {@code slim}: modelo Alex (brazos de 3px), leído del metadato real. */
    public record Skin(ResourceLocation texture, boolean slim) {}

    /**
     * Placeholder returned while a lookup is running: the default texture with the wide model. It
     * is never stored in PLAYERS, so the real result replaces it later.
     */
    private static final Skin LOADING = new Skin(DEFAULT_TEXTURE, false);
    private static final Map<String, Skin> PLAYERS = new HashMap<>();
    private static final Set<String> PENDING = new HashSet<>();
    private static final Map<String, ResourceLocation> URLS = new HashMap<>();

    private NpcSkinCache() {}

    /**
     * Call this from the game thread only, because the maps are not synchronized. Names are
     * lower-cased, so names that differ only in case share one lookup and one entry. PENDING is
     * never cleared, so each name is requested at most once.
     */
    public static Skin player(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        Skin cached = PLAYERS.get(key);
        if (cached != null) return cached;
        if (PENDING.add(key)) {
            // Only the name is known here. The UUID is left null for the lookup to fill in.
            GameProfile partial = new GameProfile(null, name);
            SkullBlockEntity.m_155738_(partial,
                    filled -> Minecraft.m_91087_().execute(() -> PLAYERS.put(key, resolve(filled))));
        }
        return LOADING;
    }

    /** Textura oficial de la cuenta + su modelo real (metadato 'model'; sin él,
     *  el modelo por defecto según el UUID). */
    private static Skin resolve(GameProfile profile) {
        SkinManager skins = Minecraft.m_91087_().m_91109_();
        ResourceLocation texture = skins.m_240306_(profile);
        MinecraftProfileTexture t = skins.m_118815_(profile)
                .get(MinecraftProfileTexture.Type.SKIN);
        boolean slim;
        if (t != null) {
            slim = "slim".equals(t.getMetadata("model"));
        } else {
            slim = "slim".equals(
                    DefaultPlayerSkin.m_118629_(UUIDUtil.m_235875_(profile)));
        }
        return new Skin(texture, slim);
    }

    /** Textura por enlace https. Sin el permiso del jugador, o con un esquema
     *  que no sea https, cae a la por defecto. */
    public static ResourceLocation url(String url) {
        // The config check runs before the cache. Turning allowUrlSkins off therefore hides URLs
        // that were already registered too, not only new ones.
        if (!QuestClientConfig.ALLOW_URL_SKINS.get() || !url.startsWith("https://")) {
            return DEFAULT_TEXTURE;
        }
        ResourceLocation rl = URLS.get(url);
        if (rl == null) {
            // The SHA-1 of the URL gives a stable texture id and file name, so the same URL reuses
            // the same cached file across sessions.
            String hash = Hashing.sha1().hashString(url, StandardCharsets.UTF_8).toString();
            rl = new ResourceLocation("selvolin", "npc_skin/" + hash);
            Minecraft mc = Minecraft.m_91087_();
            File file = new File(mc.f_91069_, "selvolin_skins/" + hash + ".png");
            // Registered once per URL, and later calls reuse the location. DEFAULT_TEXTURE is
            // passed as the fallback for the download.
            mc.m_91097_().m_118495_(rl,
                    new HttpTexture(file, url, DEFAULT_TEXTURE, /*processLegacySkin=*/ true, null));
            URLS.put(url, rl);
        }
        return rl;
    }
}
