package com.selvolin.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.selvolin.SelvoLin;

import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Lee theme.json de los resource packs con los colores, la geometría y las skins de la
 * interfaz, para cambiar la estética sin tocar código.
 *
 * Se recarga junto con los recursos. Cada color debe ser RRGGBB o AARRGGBB en hex
 * (#1a2b3c, #CC1a2b3c, 0xCC1a2b3c). Cualquier color o medida ausente conserva el valor
 * por defecto, así que un theme.json parcial es válido. Los archivos de varios resource
 * packs se aplican uno tras otro.
 */
@OnlyIn(Dist.CLIENT)
public final class QuestTheme implements ResourceManagerReloadListener {
    /**
     * Single shared instance; the private constructor allows no other.
     */
    public static final QuestTheme INSTANCE = new QuestTheme();

    private static final ResourceLocation FILE =
            new ResourceLocation("selvolin", "theme.json");

    /**
     * These are filled by the static block at the end of the class, which runs after these
     * initializers. Every reload copies them as its starting point.
     */
    private static final Map<String, Integer> DEFAULT_COLORS = new HashMap<>();
    private static final Map<String, Integer> DEFAULT_LAYOUT = new HashMap<>();

    /** Colores en uso; se swapean enteros en cada recarga, así la lectura no se traba. */
    private static volatile Map<String, Integer> colors;
    /**
     * Published maps are never modified afterwards; a reload replaces the reference.
     */
    private static volatile Map<String, Integer> layout;
    /** Skins nine-patch por clave ("panel", "hud_box", "bar_bg", ...). */
    private static volatile Map<String, Skin> skins;

    /** Tamaño de texturas de íconos: cada textura se lee una sola vez hasta la próxima recarga. */
    private static final Map<ResourceLocation, int[]> ICON_SIZES;

    /**
     * Source rectangle (u, v, w, h) inside a texture of texW x texH pixels. After parseRegion it
     * lies within the texture, and border is at most half its shorter side.
     */
    private static final class Region {
        ResourceLocation tex;
        int u, v, w, h;
        int texW, texH;
        int border;

        /**
         * Override regions start from a copy, so editing them never alters the base region.
         */
        Region copy() {
            Region r = new Region();
            r.tex = tex; r.u = u; r.v = v; r.w = w; r.h = h;
            r.texW = texW; r.texH = texH; r.border = border;
            return r;
        }
    }

    /** Estados de una pieza: base + overrides hover/disabled/selected. */
    public static final int NORMAL = 0, HOVER = 1, DISABLED = 2, SELECTED = 3;

    private static final class Skin {
        Region normal, hover, disabled, selected;

        /**
         * A missing state falls back from SELECTED to hover, then to normal. Unknown states use
         * normal.
         */
        Region pick(int state) {
            Region r = switch (state) {
                case HOVER -> hover;
                case DISABLED -> disabled;
                case SELECTED -> selected != null ? selected : hover;
                default -> normal;
            };
            return r != null ? r : normal;
        }
    }

    private QuestTheme() {
    }

    /**
     * Lookup order is the current theme, then the built-in defaults, then magenta.
     */
    public static int color(String key) {
        Integer v = colors.get(key);
        if (v != null) return v;
        v = DEFAULT_COLORS.get(key);
        return v != null ? v : 0xFFFF00FF; // magenta: grita que la clave no existe
    }

    /** Dimensión del theme.json (altura de fila, anchos). 0 si la clave no existe. */
    public static int layout(String key) {
        Integer v = layout.get(key);
        if (v != null) return v;
        v = DEFAULT_LAYOUT.get(key);
        return v != null ? v : 0;
    }

    /** Subtle hover tint: each channel lifted by 34, result fully opaque. */
    public static int lighten(int argb) {
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 34);
        int g = Math.min(255, ((argb >> 8) & 0xFF) + 34);
        int b = Math.min(255, (argb & 0xFF) + 34);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** Fondo general del panel, vía la skin "panel" (o el color de fallback). */
    public static void drawPanel(GuiGraphics g, int x1, int y1, int x2, int y2) {
        // Converts the corner coordinates to a width and height.
        box(g, "panel", NORMAL, x1, y1, x2 - x1, y2 - y1, color("panel"));
    }

    /* ----------------------------- Skins nine-patch ----------------------------------- */

    /**
     * Pinta la skin {key} con el estado {state} en (x,y,w,h). Nine-patch si la región
     * tiene borde > 0, imagen estirada si no. Los estados que la skin no trae degradan al
     * normal. No dibuja nada salvo que se haya cargado un theme.json con la skin: el
     * llamador decide el fallback.
     *
     * @return true si dibujó.
     */
    public static boolean skin(GuiGraphics g, String key, int state, int x, int y, int w, int h) {
        Skin s = findSkin(key);
        // An unknown key, or an empty or negative size, draws nothing.
        if (s == null || w <= 0 || h <= 0) return false;
        Region r = s.pick(state);
        if (r == null) return false;
        // Blend is enabled so translucent skin pixels mix with what is beneath them.
        RenderSystem.enableBlend();
        nineSlice(g, r, x, y, w, h);
        return true;
    }

    /**
     * Caja decorativa: la skin si existe, el color plano si no.
     *
     * @return true si pintó la piel.
     */
    public static boolean box(GuiGraphics g, String key, int state,
                              int x, int y, int w, int h, int fallbackColor) {
        if (skin(g, key, state, x, y, w, h)) return true;
        g.m_280509_(x, y, x + w, y + h, fallbackColor);
        return false;
    }

    /**
     * Barra de progreso ("bar_bg" y "bar_fill"/"bar_done"). {@code frac} 0..1,
     * {@code done} pinta el relleno con "bar_done".
     */
    public static void bar(GuiGraphics g, int x, int y, int w, int h, float frac, boolean done) {
        // The background is drawn first at full width, then the fill goes on top of it.
        box(g, "bar_bg", NORMAL, x, y, w, h, color("bar_bg"));
        // Example: w 100 and frac 0.456 give 45 px. A frac above 1 fills the whole bar; zero or
        // negative draws no fill.
        int fw = (int) (w * Math.min(1f, frac));
        if (frac > 0 && fw > 0) {
            String key = done ? "bar_done" : "bar_fill";
            box(g, key, NORMAL, x, y, fw, h, color(key));
        }
    }

    /**
     * La skin de la clave exacta; para claves "button_*" sin skin propia, la skin
     * genérica "button".
     */
    private static Skin findSkin(String key) {
        Skin s = skins.get(key);
        if (s == null && key.startsWith("button_")) s = skins.get("button");
        return s;
    }

    private static void nineSlice(GuiGraphics g, Region r, int x, int y, int w, int h) {
        // Without a border, the whole region is stretched over the target.
        int b = r.border;
        if (b <= 0) {
            g.m_280411_(r.tex, x, y, w, h, r.u, r.v, r.w, r.h, r.texW, r.texH);
            return;
        }
        // Corners shrink to half the target when it is smaller than two borders: border 8 on a 10
        // px high box gives by 5.
        int bx = Math.min(b, w / 2), by = Math.min(b, h / 2);
        int mw = w - 2 * bx, mh = h - 2 * by;
        // Source middle spans. They are zero when the border is exactly half the region, and then
        // the edges and centre are skipped.
        int sw = r.w - 2 * b, sh = r.h - 2 * b;
        ResourceLocation t = r.tex;
        // esquinas (tamaño 1:1)
        g.m_280411_(t, x, y, bx, by, r.u, r.v, bx, by, r.texW, r.texH);
        g.m_280411_(t, x + w - bx, y, bx, by, r.u + r.w - bx, r.v, bx, by, r.texW, r.texH);
        g.m_280411_(t, x, y + h - by, bx, by, r.u, r.v + r.h - by, bx, by, r.texW, r.texH);
        g.m_280411_(t, x + w - bx, y + h - by, bx, by, r.u + r.w - bx, r.v + r.h - by, bx, by, r.texW, r.texH);
        // bordes estirados
        if (mw > 0 && sw > 0) {
            g.m_280411_(t, x + bx, y, mw, by, r.u + b, r.v, sw, by, r.texW, r.texH);
            g.m_280411_(t, x + bx, y + h - by, mw, by, r.u + b, r.v + r.h - by, sw, by, r.texW, r.texH);
        }
        if (mh > 0 && sh > 0) {
            g.m_280411_(t, x, y + by, bx, mh, r.u, r.v + b, bx, sh, r.texW, r.texH);
            g.m_280411_(t, x + w - bx, y + by, bx, mh, r.u + r.w - bx, r.v + b, bx, sh, r.texW, r.texH);
        }
        // centro
        if (mw > 0 && mh > 0 && sw > 0 && sh > 0) {
            g.m_280411_(t, x + bx, y + by, mw, mh, r.u + b, r.v + b, sw, sh, r.texW, r.texH);
        }
    }

    /** Tamaño de una textura (cacheado); 16x16 si no se puede leer. */
    public static int[] textureSize(ResourceLocation rl) {
        // The 16x16 fallback is cached too, so an unreadable texture is tried and logged only once
        // per reload.
        int[] cached = ICON_SIZES.get(rl);
        if (cached != null) return cached;
        int[] size = readSize(Minecraft.m_91087_().m_91098_(), rl);
        if (size == null) size = new int[]{16, 16};
        ICON_SIZES.put(rl, size);
        return size;
    }

    /** Dibuja una textura entera como ícono cuadrado {size} px. */
    public static void drawIcon(GuiGraphics g, ResourceLocation rl, int x, int y, int size) {
        int[] s = textureSize(rl);
        RenderSystem.enableBlend();
        // The whole texture is scaled into a size x size square, whatever its aspect ratio.
        g.m_280411_(rl, x, y, size, size, 0, 0, s[0], s[1], s[0], s[1]);
    }

    private static int[] readSize(ResourceManager manager, ResourceLocation rl) {
        try {
            // The image is decoded only to learn its size; the stream and the image are both
            // closed before returning.
            try (InputStream in = manager.m_215593_(rl).m_215507_();
                 NativeImage img = NativeImage.m_85058_(in)) {
                return new int[]{img.m_84982_(), img.m_85084_()};
            }
        } catch (Exception e) {
            SelvoLin.LOGGER.warn("theme.json: no se pudo leer la textura '{}': {}", rl, e.toString());
            return null;
        }
    }

    private static Skin parseSkin(ResourceManager manager, JsonObject o) {
        Region base = parseRegion(manager, o, null);
        // A skin whose base region has no usable texture is dropped entirely.
        if (base == null) return null;
        Skin s = new Skin();
        s.normal = base;
        // A state override that fails to parse stays null, and pick() falls back for that state.
        if (o.has("hover")) s.hover = parseRegion(manager, o.getAsJsonObject("hover"), base);
        if (o.has("disabled")) s.disabled = parseRegion(manager, o.getAsJsonObject("disabled"), base);
        if (o.has("selected")) s.selected = parseRegion(manager, o.getAsJsonObject("selected"), base);
        return s;
    }

    /** Región parcial con herencia: los overrides heredan lo no declarado de la base. */
    private static Region parseRegion(ResourceManager manager, JsonObject o, Region base) {
        Region r = base == null ? new Region() : base.copy();
        if (o.has("texture")) {
            ResourceLocation rl = ResourceLocation.m_135820_(GsonHelper.m_13906_(o, "texture"));
            // An unparseable id or an unreadable texture drops the region.
            if (rl == null) return null;
            int[] size = readSize(manager, rl);
            if (size == null) return null;
            r.tex = rl;
            r.texW = size[0];
            r.texH = size[1];
            // Declaring a texture resets the rectangle to the whole image, so an override that
            // changes texture must redeclare u, v, width and height. The border is still
            // inherited.
            r.u = 0; r.v = 0; r.w = r.texW; r.h = r.texH; // default: textura completa
        }
        if (r.tex == null) return null; // sin textura no hay nada que dibujar
        if (o.has("u")) r.u = GsonHelper.m_13927_(o, "u");
        if (o.has("v")) r.v = GsonHelper.m_13927_(o, "v");
        if (o.has("width")) r.w = GsonHelper.m_13927_(o, "width");
        if (o.has("height")) r.h = GsonHelper.m_13927_(o, "height");
        if (o.has("border")) r.border = Math.max(0, GsonHelper.m_13927_(o, "border"));
        // clamps: una geometría mala no debe romper el blit
        r.u = Math.max(0, Math.min(r.u, r.texW - 1));
        r.v = Math.max(0, Math.min(r.v, r.texH - 1));
        r.w = Math.max(1, Math.min(r.w, r.texW - r.u));
        r.h = Math.max(1, Math.min(r.h, r.texH - r.v));
        r.border = Math.min(r.border, Math.min(r.w, r.h) / 2);
        return r;
    }

    @Override
    public void m_6213_(ResourceManager manager) {
        // Each reload starts from the defaults, so a key dropped from every pack reverts to its
        // default.
        Map<String, Integer> newColors = new HashMap<>(DEFAULT_COLORS);
        Map<String, Integer> newLayout = new HashMap<>(DEFAULT_LAYOUT);
        Map<String, Skin> newSkins = new HashMap<>();
        ResourceLocation legacyPanel = null;
        // Every theme.json found is applied in the order returned, and later files overwrite keys
        // set by earlier ones.
        for (Resource res : manager.m_213829_(FILE)) {
            try (Reader reader = res.m_215508_()) {
                JsonObject root = GsonHelper.m_13859_(reader);
                if (root.has("colors")) {
                    for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("colors").entrySet()) {
                        Integer v = parseColor(e.getValue().getAsString());
                        if (v != null) newColors.put(e.getKey(), v);
                        else SelvoLin.LOGGER.warn("theme.json: color inválido para '{}'", e.getKey());
                    }
                }
                if (root.has("layout")) {
                    for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("layout").entrySet()) {
                        // A non-numeric value throws and abandons the rest of this file, keeping
                        // what was already merged from it.
                        newLayout.put(e.getKey(), e.getValue().getAsInt());
                    }
                }
                if (root.has("skins")) {
                    for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("skins").entrySet()) {
                        // An explicit null removes a skin defined by an earlier file.
                        if (e.getValue().isJsonNull()) { newSkins.remove(e.getKey()); continue; }
                        // A bad skin is logged and skipped without stopping the other skins or
                        // files.
                        try {
                            Skin skin = parseSkin(manager, e.getValue().getAsJsonObject());
                            if (skin != null) newSkins.put(e.getKey(), skin);
                        } catch (Exception ex) {
                            SelvoLin.LOGGER.warn("theme.json: skin '{}' inválido: {}", e.getKey(), ex.toString());
                        }
                    }
                }
                // compat hacia atrás: "panel_texture" en la raíz -> skin "panel".
                if (root.has("panel_texture")) {
                    String s = root.get("panel_texture").getAsString();
                    // The last file wins, and a blank value clears an earlier one.
                    legacyPanel = s.isBlank() ? null : ResourceLocation.m_135820_(s);
                }
            } catch (Exception ex) {
                SelvoLin.LOGGER.warn("No se pudo leer theme.json de un resource pack: {}", ex.toString());
            }
        }
        // Used only when no file defines a "panel" skin.
        if (legacyPanel != null && !newSkins.containsKey("panel")) {
            JsonObject o = new JsonObject();
            o.addProperty("texture", legacyPanel.toString());
            Skin skin = parseSkin(manager, o);
            if (skin != null) newSkins.put("panel", skin);
        }
        // Published only after all files are read, so no reader ever sees a partial theme.
        colors = newColors;
        layout = newLayout;
        skins = newSkins;
        ICON_SIZES.clear(); // las texturas pueden haber cambiado
    }

    /** Acepta RRGGBB, AARRGGBB, con prefijo # o 0x. Devuelve null si no es válido. */
    private static Integer parseColor(String s) {
        String h = s.trim();
        if (h.startsWith("#")) h = h.substring(1);
        else if (h.startsWith("0x") || h.startsWith("0X")) h = h.substring(2);
        try {
            long v = Long.parseLong(h, 16);
            // Example: "#1a2b3c" gives 0xFF1A2B3C, while "CC1a2b3c" keeps its alpha of 0xCC.
            if (h.length() <= 6) v |= 0xFF000000L; // sin alpha explícito: opaco
            return (int) v;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static {
        // hex = 0xAARRGGBB
        c("panel", 0xE0141418);
        c("title", 0xFFE8C34A);
        c("accent", 0xFFE8C34A); // mismo color que title
        c("text", 0xFFFFFFFF);
        c("text_dim", 0xFF9A9AA5);
        c("text_muted", 0xFF888888);
        c("tab_hover_line", 0xFF666666);
        c("error", 0xFFFF5555);
        c("entry", 0xFF1B1B24);
        c("entry_hover", 0xFF23232E);
        c("entry_selected", 0xFF2D2D44);
        c("claimed", 0xFF7DEB7D);
        c("bar_bg", 0xFF33333D);
        c("bar_fill", 0xFF5B8DD9);
        c("bar_done", 0xFF4CAF50);
        c("btn_accept", 0xFF2E7D32);
        c("btn_claim", 0xFF8A6D1B);
        c("btn_edit", 0xFF2A4B6B);
        c("btn_delete", 0xFF6B2A2A);
        c("btn_confirm", 0xFF8A1B1B);
        c("btn_disabled", 0xFF3A3A3A);
        c("btn_neutral", 0xFF3F3F48);
        c("btn_text_disabled", 0xFF777777);
        c("btn_text_confirm", 0xFFFF8888);
        c("hud_bg", 0xB0141418);

        // medidas en px (escala GUI)
        l("panel_width", 460);  // ancho base del panel
        l("list_width", 170);
        l("entry_height", 72);         // alto de fila
        l("entry_height_compact", 60); // alto de fila en la vista compacta
        l("hud_width", 152);     // ancho mínimo del panel HUD; crece hasta hud_max_width según el contenido
        l("hud_max_width", 240); // ancho máximo antes de truncar el título
        l("entry_stripe", 3);    // grosor en px de la franja de acento

        // Reads before the first reload get the defaults and no skins, so box() draws plain
        // colours.
        colors = new HashMap<>(DEFAULT_COLORS);
        layout = new HashMap<>(DEFAULT_LAYOUT);
        skins = Map.of();
        // Assigned here, after the defaults exist; every reload clears it.
        ICON_SIZES = new HashMap<>();
    }

    private static void c(String k, int v) {
        DEFAULT_COLORS.put(k, v);
    }

    private static void l(String k, int v) {
        DEFAULT_LAYOUT.put(k, v);
    }
}
