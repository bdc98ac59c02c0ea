// Stand-in for Forge 47 (Minecraft 1.20.1): own small working code, written from the mod's calls.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

import java.util.stream.Stream;

public interface ITagManager<V> extends Iterable<ITag<V>> {
    Stream<ITag<V>> stream();
    boolean isKnownTagName(TagKey<V> name);
    ITag<V> getTag(TagKey<V> name);
}
