package com.selvolin.data;

import net.minecraft.nbt.CompoundTag;

/**
 * Sección/grupo del mapa de misiones: agrupa misiones.
 */
public final class QuestSection {

    public final String id;
    public final String name;
    /** Ítem (id con namespace) del icono; puede ser vacío. */
    public final String icon;
    /** Orden de visualización (menor primero; empates por nombre). */
    public final int order;
    /** true si vino de un pack (no se persiste). */
    public final boolean fromPack;

    /**
     * Only icon is normalized, with null becoming "". Id and name are stored as given.
     */
    public QuestSection(String id, String name, String icon, int order, boolean fromPack) {
        this.id = id;
        this.name = name;
        this.icon = icon == null ? "" : icon;
        this.order = order;
        this.fromPack = fromPack;
    }

    /**
     * fromPack is not written, so a saved section always reloads as a world section.
     */
    public CompoundTag toNbt() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Id", id);
        t.m_128359_("Name", name);
        t.m_128359_("Icon", icon);
        t.m_128405_("Order", order);
        return t;
    }

    /**
     * Loaded sections are never marked as coming from a pack. QuestData.load discards any with an
     * empty id.
     */
    public static QuestSection fromNbt(CompoundTag t) {
        return new QuestSection(t.m_128461_("Id"), t.m_128461_("Name"), t.m_128461_("Icon"),
                t.m_128451_("Order"), false);
    }
}
