package com.selvolin.data;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Apariencia configurable de un ciudadano: el modo define QUE se muestra y el
 * campo {@code value} lo referencia:
 * <ul>
 *   <li>{@link Mode#DEFAULT}  - apariencia por defecto.
 *   <li>{@link Mode#PLAYER}   - skin de un jugador por nombre.
 *   <li>{@link Mode#URL}      - skin desde una URL (https://...).
 *   <li>{@link Mode#TEXTURE}  - textura directa {@code namespace:path}.
 *   <li>{@link Mode#ENTITY}   - un tipo de entidad ({@code namespace:id}).
 *   <li>{@link Mode#ITEM}     - un item ({@code namespace:id}).
 * </ul>
 * {@code nbt} (opcional) es un compound tag SNBT.
 */
public class NpcAppearance {

    /**
     * Bounds for scale, which is applied only when reading it back. toNbt writes the field
     * unchanged, so an out-of-range value is stored as-is and limited on load.
     */
    public static final float MIN_SCALE = 0.1F;
    public static final float MAX_SCALE = 8.0F;

    public enum Mode {
        DEFAULT("selvolin.npc.mode.default"),
        PLAYER("selvolin.npc.mode.player"),
        URL("selvolin.npc.mode.url"),
        TEXTURE("selvolin.npc.mode.texture"),
        ENTITY("selvolin.npc.mode.entity"),
        ITEM("selvolin.npc.mode.item");

        public final String label;

        Mode(String label) {
            this.label = label;
        }

        /**
         * Matching ignores case. A null, empty or unknown name gives DEFAULT, so a corrupt tag
         * still yields a usable appearance.
         */
        public static Mode byName(String name) {
            for (Mode m : values()) {
                if (m.name().equalsIgnoreCase(name)) return m;
            }
            return DEFAULT;
        }
    }

    public Mode mode = Mode.DEFAULT;
    public String value = "";
    public String nbt = "";
    /** Escala del ciudadano (1 = tamano normal; se limita al leerla). */
    public float scale = 1.0F;
    /** Skin de brazos delgados ("Alex"). */
    public boolean slim = false;

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Mode", mode.name());
        tag.m_128359_("Value", value);
        tag.m_128359_("Nbt", nbt);
        tag.m_128350_("Scale", scale);
        tag.m_128379_("Slim", slim);
        return tag;
    }

    /**
     * A null tag gives the default appearance. A missing Mode falls back to DEFAULT through
     * byName, and a missing Scale gives 1.
     */
    public static NpcAppearance fromNbt(CompoundTag tag) {
        NpcAppearance app = new NpcAppearance();
        if (tag == null) return app;
        app.mode = Mode.byName(tag.m_128461_("Mode"));
        app.value = tag.m_128461_("Value");
        app.nbt = tag.m_128461_("Nbt");
        app.scale = scaleOf(tag);
        app.slim = tag.m_128471_("Slim");
        return app;
    }

    /**
     * Escala leida de un tag. Sin campo o NaN da la escala por defecto;
     * si no, se limita a [MIN_SCALE, MAX_SCALE].
     */
    public static float scaleOf(CompoundTag data) {
        // Examples: a stored 20 gives 8.0, a stored 0 gives 0.1, and NaN or no field gives 1.0.
        if (data == null || !data.m_128441_("Scale")) return 1.0F;
        float s = data.m_128457_("Scale");
        if (Float.isNaN(s)) return 1.0F;
        return Mth.m_14036_(s, MIN_SCALE, MAX_SCALE);
    }

    /** Mensaje de error si la config no es valida, o {@code null} si todo va bien. */
    public Component validate() {
        // The length limits are checked before parsing, so an oversized SNBT string is never
        // handed to the parser.
        if (value.length() > 256) return Component.m_237115_("selvolin.err.app_value_long");
        if (nbt.length() > 1024) return Component.m_237115_("selvolin.err.app_nbt_long");

        // A blank nbt is allowed in every mode and means no extra data.
        if (!nbt.isBlank()) {
            try {
                TagParser.m_129359_(nbt);
            } catch (CommandSyntaxException ex) {
                return Component.m_237110_("selvolin.err.app_nbt_invalid", ex.getMessage());
            }
        }

        switch (mode) {
            case PLAYER -> {
                // Only 1 to 16 letters, digits or underscores are allowed. An empty value fails
                // here.
                if (!value.matches("[A-Za-z0-9_]{1,16}"))
                    return Component.m_237115_("selvolin.err.app_player");
            }
            case URL -> {
                if (!value.startsWith("https://") || value.contains(" "))
                    return Component.m_237115_("selvolin.err.app_url");
            }
            case TEXTURE -> {
                // Only the id syntax is checked. The texture does not need to exist.
                if (ResourceLocation.m_135820_(value) == null)
                    return Component.m_237115_("selvolin.err.app_texture");
            }
            case ENTITY -> {
                ResourceLocation id = ResourceLocation.m_135820_(value);
                if (id == null) return Component.m_237115_("selvolin.err.app_entity_id");
                // Checking the registry is a separate step from parsing, so an unknown id gets its
                // own message.
                if (!ForgeRegistries.ENTITY_TYPES.containsKey(id))
                    return Component.m_237115_("selvolin.err.app_entity_missing");
                // No se permite la propia entidad del ciudadano ni la del jugador.
                if (id.equals(new ResourceLocation("selvolin", "quest_npc"))
                        || id.equals(new ResourceLocation("minecraft", "player")))
                    return Component.m_237115_("selvolin.err.app_entity_forbidden");
            }
            case ITEM -> {
                ResourceLocation id = ResourceLocation.m_135820_(value);
                if (id == null) return Component.m_237115_("selvolin.err.app_item_id");
                // A registered id that maps to Items.f_41852_ is also rejected.
                if (!ForgeRegistries.ITEMS.containsKey(id) || ForgeRegistries.ITEMS.getValue(id) == Items.f_41852_)
                    return Component.m_237115_("selvolin.err.app_item_missing");
            }
            // DEFAULT ignores value, so only the length and SNBT checks apply to it.
            case DEFAULT -> { }
        }
        return null;
    }
}
