package com.selvolin.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

/** Qué hay que hacer y cuánto: un objetivo de una misión. */
public class QuestObjective {
    public final QuestType type;
    public final String target;
    public final int count;

    // El target se parsea UNA vez, no en cada evento del mundo.
    private final boolean targetIsTag;
    /**
     * Null when the target does not parse. Every match method and targetExists then return false.
     */
    private final ResourceLocation targetRl;

    public QuestObjective(QuestType type, String target, int count) {
        this.type = type;
        this.target = target == null ? "" : target;
        // Counts below 1 become 1, so an objective always needs at least one action.
        this.count = Math.max(1, count);
        // The '#' is stripped before parsing, so targetRl holds the tag name without the marker.
        this.targetIsTag = this.target.startsWith("#");
        this.targetRl = ResourceLocation.m_135820_(
                targetIsTag ? this.target.substring(1) : this.target);
    }

    /**
     * La cadena de objetivo válida o null. Se normaliza (trim, '#' inicial,
     * ResourceLocation canónica): "#minecraft:logs " queda como "#minecraft:logs".
     */
    public static String normalizeTarget(String raw) {
        String s = raw == null ? "" : raw.trim();
        boolean tag = s.startsWith("#");
        // "" and "#" come back as they are for the callers to refuse; parsed they would pass as "minecraft:".
        if (s.length() <= (tag ? 1 : 0)) return s;
        ResourceLocation rl = ResourceLocation.m_135820_(tag ? s.substring(1) : s);
        // Rebuilt from the parsed location rather than the raw text, so stored targets share one
        // spelling.
        return rl == null ? null : (tag ? "#" : "") + rl;
    }

    public boolean matchesBlock(BlockState state) {
        if (targetRl == null) return false;
        // Tag targets test membership in the block tag; plain targets compare registry ids.
        if (targetIsTag)
            return state.m_204336_(TagKey.m_203882_(Registries.f_256747_, targetRl));
        return targetRl.equals(ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
    }

    public boolean matchesEntity(EntityType<?> entityType) {
        if (targetRl == null) return false;
        if (targetIsTag)
            return entityType.m_204039_(
                    TagKey.m_203882_(Registries.f_256939_, targetRl));
        return targetRl.equals(ForgeRegistries.ENTITY_TYPES.getKey(entityType));
    }

    public boolean matchesItem(ItemStack stack) {
        if (targetRl == null || stack.m_41619_()) return false;
        if (targetIsTag)
            return stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, targetRl));
        return targetRl.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    /**
     * ¿El target existe? Un id desconocido jamás matchearía a NADIE: el quest
     * quedaría imposible en silencio. Los tags se verifican por registro
     * (isKnownTagName); sin gestor de tags se consideran desconocidos.
     */
    public boolean targetExists() {
        if (targetRl == null) return false;
        // Each type checks the registry its events match against: KILL uses entities, BREAK uses
        // blocks, and the rest use items. A new type that does not target items needs its own case
        // here.
        switch (type) {
            case KILL:
                return targetIsTag
                        ? knownTag(ForgeRegistries.ENTITY_TYPES.tags(),
                        TagKey.m_203882_(Registries.f_256939_, targetRl))
                        : ForgeRegistries.ENTITY_TYPES.containsKey(targetRl);
            case BREAK:
                return targetIsTag
                        ? knownTag(ForgeRegistries.BLOCKS.tags(),
                        TagKey.m_203882_(Registries.f_256747_, targetRl))
                        : ForgeRegistries.BLOCKS.containsKey(targetRl);
            default: // EAT/CRAFT/SMELT/DELIVER apuntan a ítems
                return targetIsTag
                        ? knownTag(ForgeRegistries.ITEMS.tags(),
                        TagKey.m_203882_(Registries.f_256913_, targetRl))
                        : ForgeRegistries.ITEMS.containsKey(targetRl);
        }
    }

    private static <T> boolean knownTag(ITagManager<T> manager,
                                        TagKey<T> key) {
        // Without a tag manager the tag counts as unknown.
        return manager != null && manager.isKnownTagName(key);
    }

    public CompoundTag toNbt() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Type", type.name());
        t.m_128359_("Target", target);
        t.m_128405_("Count", count);
        return t;
    }

    public static QuestObjective fromNbt(CompoundTag t) {
        QuestType type = QuestType.byName(t.m_128461_("Type"));
        // An unknown type gives null, and callers must skip that objective.
        if (type == null) return null;
        // The target is not normalized again. An unparseable one leaves targetRl null, and the
        // objective never matches.
        return new QuestObjective(type, t.m_128461_("Target"), t.m_128451_("Count"));
    }
}
