package com.selvolin.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;
import com.selvolin.SelvoLin;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Tema de la interfaz: colores (ARGB) y cotas de layout con sus <b>valores por defecto</b>.
 * Cualquier resource pack puede pisarlos soltando su propio
 * {@code assets/selvolin/theme.json} (recarga con F3+T).
 *
 * Ojo con el rendimiento: los lectores se llaman muchas veces por frame, así que {@link #color} y
 * {@link #layout} son una simple consulta a un HashMap — nada de parseos ni allocs. Sin theme.json
 * las tablas quedan idénticas a los valores por defecto.
 */
@OnlyIn(Dist.CLIENT)
public final class QuestTheme implements ResourceManagerReloadListener {

    public static final QuestTheme INSTANCE = new QuestTheme();

    private static final ResourceLocation FILE = new ResourceLocation("selvolin", "theme.json");

    // ── valores por defecto ──────────────────────────────────────────────────
    private static final Map<String, Integer> DEFAULT_COLORS = new HashMap<>();
    /**
     * Both default tables must be declared before the static block below, which fills them and
     * copies them into the live maps.
     */
    private static final Map<String, Integer> DEFAULT_LAYOUT = new HashMap<>();

    // estado vivo (se sustituye entero en cada recarga; nunca se muta por dentro)
    private static volatile Map<String, Integer> colors;
    /**
     * Volatile, and replaced with a fully built map on reload, so a reader on the render thread
     * sees either the old table or the new one, never a half-filled one.
     */
    private static volatile Map<String, Integer> layout;
    /** Textura del panel (estirada al tamaño de la caja); null → sólido "panel". */
    private static volatile ResourceLocation panelTexture;
    private static volatile int panelTexW;
    private static volatile int panelTexH;

    private static void defaultColor(String key, int argb) { DEFAULT_COLORS.put(key, argb); }
    private static void defaultLayout(String key, int value) { DEFAULT_LAYOUT.put(key, value); }

    static {
        // — panel base —
        defaultColor("panel",              0xE0141418); // fondo semitransparente
        defaultColor("title",              0xFFE8C34A); // títulos
        defaultColor("accent",             0xFFE8C34A); // acento
        defaultColor("text",               0xFFFFFFFF);
        defaultColor("text_dim",           0xFF9A9AA5);
        defaultColor("text_muted",         0xFF888888);
        defaultColor("tab_hover_line",     0xFF666666);
        defaultColor("error",              0xFFFF5555);
        // — lista de misiones —
        defaultColor("entry",              0xFF1B1B24); // fondo fila
        defaultColor("entry_hover",        0xFF23232E); // fondo fila bajo el cursor
        defaultColor("entry_selected",     0xFF2D2D44); // fondo fila elegida
        defaultColor("claimed",            0xFF7DEB7D); // misión ya cobrada
        // — barras de progreso —
        defaultColor("bar_bg",             0xFF33333D);
        defaultColor("bar_fill",           0xFF5B8DD9); // relleno en curso
        defaultColor("bar_done",           0xFF4CAF50); // relleno completado
        // — botones —
        defaultColor("btn_accept",         0xFF2E7D32); // aceptar
        defaultColor("btn_claim",          0xFF8A6D1B); // cobrar
        defaultColor("btn_edit",           0xFF2A4B6B); // editor
        defaultColor("btn_delete",         0xFF6B2A2A); // borrar ficha
        defaultColor("btn_confirm",        0xFF8A1B1B); // confirmar borrado
        defaultColor("btn_disabled",       0xFF3A3A3A);
        defaultColor("btn_neutral",        0xFF3F3F48);
        defaultColor("btn_text_disabled",  0xFF777777);
        defaultColor("btn_text_confirm",   0xFFFF8888);
        // — misc —
        defaultColor("hud_bg",             0xB0141418); // fondo del HUD

        // — cotas de layout (px) —
        defaultLayout("panel_width",          460);
        defaultLayout("list_width",           170);
        defaultLayout("entry_height",         72);  // fila normal
        defaultLayout("entry_height_compact", 60);  // fila compacta
        defaultLayout("hud_width",            152);
        defaultLayout("hud_max_width",        240);

        // estado inicial = valores por defecto (antes de la primera recarga)
        colors = new HashMap<>(DEFAULT_COLORS);
        layout = new HashMap<>(DEFAULT_LAYOUT);
        panelTexture = null;
        panelTexW = 256;
        panelTexH = 256;
    }

    private QuestTheme() {}

    /** Color ARGB del tema; magenta chillón si la clave no existe (pista visual de typo). */
    public static int color(String key) {
        Integer v = colors.get(key);
        if (v != null) return v;
        // The live map always starts as a copy of the defaults. This second lookup is only a
        // backstop.
        v = DEFAULT_COLORS.get(key);
        return v != null ? v : 0xFFFF00FF;
    }

    /** Cota de layout (px); 0 si la clave no existe. */
    public static int layout(String key) {
        Integer v = layout.get(key);
        if (v != null) return v;
        v = DEFAULT_LAYOUT.get(key);
        return v != null ? v : 0;
    }

    /** Variante más clara (y opaca) de un color: +0x22 por canal. */
    public static int lighten(int argb) {
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 0x22);
        int g = Math.min(255, ((argb >> 8) & 0xFF) + 0x22);
        int b = Math.min(255, (argb & 0xFF) + 0x22);
        // Alpha is forced to opaque and each channel saturates at 255. For example, 0x80102030
        // becomes 0xFF324252, and 0xFFF0F0F0 becomes 0xFFFFFFFF.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Pinta el panel del tema: la textura si el pack define {@code panel_texture} (estirada a la
     * caja), o el sólido {@code panel}.
     */
    public static void drawPanel(GuiGraphics g, int x1, int y1, int x2, int y2) {
        ResourceLocation tex = panelTexture;
        if (tex != null) {
            // Blend is enabled so transparent pixels in the pack's texture show through.
            RenderSystem.enableBlend();
            // Passing the texture size both as the region and as the full size stretches the whole
            // image over the box.
            g.m_280411_(tex, x1, y1, x2 - x1, y2 - y1, 0f, 0f, panelTexW, panelTexH, panelTexW, panelTexH);
        } else {
            g.m_280509_(x1, y1, x2, y2, color("panel"));
        }
    }

    @Override
    public void m_6213_(ResourceManager manager) {
        // Work starts on fresh copies of the defaults, so keys a pack dropped since the last
        // reload go back to their default value.
        Map<String, Integer> newColors = new HashMap<>(DEFAULT_COLORS);
        Map<String, Integer> newLayout = new HashMap<>(DEFAULT_LAYOUT);
        ResourceLocation tex = null; // si varios packs la definen, gana el último
        int tw = 256, th = 256;
        // se leen los theme.json de todos los packs, en orden
        for (Resource res : manager.m_213829_(FILE)) {
            try (Reader reader = res.m_215508_()) {
                JsonObject root = GsonHelper.m_13859_(reader);
                // las claves existentes se sobrescriben; las nuevas también entran
                if (root.has("colors")) for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("colors").entrySet()) {
                    Integer v = parseColor(e.getValue().getAsString());
                    if (v != null) newColors.put(e.getKey(), v);
                    else SelvoLin.LOGGER.warn("theme.json: color inválido para '{}'", e.getKey());
                }
                if (root.has("layout")) for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("layout").entrySet())
                    newLayout.put(e.getKey(), e.getValue().getAsInt());
                if (root.has("panel_texture")) {
                    String s = root.get("panel_texture").getAsString();
                    // A blank value, or one that does not parse as a resource location, clears any
                    // texture set by an earlier pack, leaving the solid color.
                    tex = s.isBlank() ? null : ResourceLocation.m_135820_(s);
                }
                // Clamped to at least 1 so the texture size is never zero.
                if (root.has("panel_texture_width"))  tw = Math.max(1, root.get("panel_texture_width").getAsInt());
                if (root.has("panel_texture_height")) th = Math.max(1, root.get("panel_texture_height").getAsInt());
            } catch (Exception ex) {
                SelvoLin.LOGGER.warn("No se pudo leer theme.json de un resource pack: {}", ex.toString());
            }
        }
        // The new tables are published only once all packs have been read.
        colors = newColors;
        layout = newLayout;
        panelTexture = tex;
        panelTexW = tw;
        panelTexH = th;
    }

    /** Acepta "#RRGGBB", "#AARRGGBB", con prefijo "0x" o sin prefijo; sin alfa → opaco. */
    private static Integer parseColor(String s) {
        String h = s.trim();
        if (h.startsWith("#")) h = h.substring(1);
        else if (h.startsWith("0x") || h.startsWith("0X")) h = h.substring(2);
        try {
            long v = Long.parseLong(h, 16);
            // Six digits or fewer count as RGB. "#FF0000" gives 0xFFFF0000, while "80FF0000" keeps
            // its alpha, 0x80. A short form such as "#F00" is not expanded and becomes 0xFF000F00.
            if (h.length() <= 6) v |= 0xFF000000L; // sin alfa → opaco
            // Values of 9 to 16 digits keep only their low 32 bits. An empty string or more than
            // 16 digits fails to parse and returns null.
            return (int) v;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
