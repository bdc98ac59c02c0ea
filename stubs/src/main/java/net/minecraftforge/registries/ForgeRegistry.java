// Stand-in for Forge 47 (Minecraft 1.20.1): own small working code, written from the mod's calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** A registry: ids to values in registration order, with tags (sets of values by tag id). */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> ids = new LinkedHashMap<>();
    private final Map<ResourceLocation, Set<V>> tags = new LinkedHashMap<>();
    private final ResourceLocation defaultKey;

    public ForgeRegistry(ResourceKey<? extends Registry<V>> key, ResourceLocation defaultKey) {
        @SuppressWarnings("unchecked") ResourceKey<Registry<V>> k = (ResourceKey<Registry<V>>) key;
        this.key = k;
        this.defaultKey = defaultKey;
    }

    @Override public ResourceLocation getRegistryName() { return key.m_135782_(); }

    @Override public void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + getRegistryName());
        byId.put(id, value);
        ids.put(value, id);
    }

    @Override public ResourceLocation getKey(V value) { return ids.get(value); }

    /** The value, or the registry's default (air) for an unknown id, as the game's defaulted registries answer. */
    @Override public V getValue(ResourceLocation id) {
        V v = id == null ? null : byId.get(id);
        return v != null || defaultKey == null ? v : byId.get(defaultKey);
    }

    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    /**
     * Unlike Forge, which hands out unmodifiable views, getKeys and getValues here return byId's
     * own views, so removing through them changes byId but leaves ids still mapping the value.
     */
    @Override public Set<ResourceLocation> getKeys() { return byId.keySet(); }
    @Override public Collection<V> getValues() { return byId.values(); }
    @Override public Iterator<V> iterator() { return byId.values().iterator(); }

    @Override public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        return byId.entrySet().stream()
                .map(e -> (Map.Entry<ResourceKey<V>, V>) new AbstractMap.SimpleImmutableEntry<>(ResourceKey.create(key, e.getKey()), e.getValue()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** Adds values to a tag, making the tag when it is new. */
    @SafeVarargs
    public final void tag(String tagId, V... values) {
        tags.computeIfAbsent(new ResourceLocation(tagId), k -> new LinkedHashSet<>()).addAll(java.util.List.of(values));
    }

    public boolean isInTag(TagKey<V> tag, V value) {
        Set<V> members = tags.get(tag.f_203868_());
        return members != null && members.contains(value);
    }

    @Override public ITagManager<V> tags() {
        return new ITagManager<>() {
            @Override public Stream<ITag<V>> stream() { return tags.keySet().stream().map(id -> getTag(TagKey.m_203882_(key, id))); }
            @Override public boolean isKnownTagName(TagKey<V> name) { return tags.containsKey(name.f_203868_()); }
            @Override public Iterator<ITag<V>> iterator() { return stream().iterator(); }
            @Override public ITag<V> getTag(TagKey<V> name) {
                Set<V> members = tags.getOrDefault(name.f_203868_(), Set.of());
                return new ITag<>() {
                    @Override public TagKey<V> getKey() { return name; }
                    @Override public Stream<V> stream() { return members.stream(); }
                    @Override public boolean contains(V value) { return members.contains(value); }
                    @Override public Iterator<V> iterator() { return members.iterator(); }
                };
            }
        };
    }
}
