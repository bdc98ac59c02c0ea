// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** getItem */
    public Item m_41720_() { return item == null ? Items.f_41852_ : item; }

    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    /** setCount */
    public void m_41764_(int count) { this.count = count; }
    /** shrink */
    public void m_41774_(int n) { count -= n; }
    public void grow(int n) { count += n; }

    public int getMaxStackSize() { return m_41720_().m_41459_(); }

    /** isEdible */
    public boolean m_41614_() { return m_41720_().isEdible(); }
    /** getUseAnimation */
    public UseAnim m_41780_() { return m_41720_().getUseAnimation(this); }

    /** is an item */
    public boolean m_150930_(Item other) { return m_41720_() == other; }

    /** is in a tag */
    public boolean m_204117_(TagKey<Item> tagKey) { return ForgeRegistries.ITEMS.isInTag(tagKey, m_41720_()); }

    /** hasTag */
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.isEmpty(); }
    /** getTag */
    @Nullable public CompoundTag m_41783_() { return tag; }
    /** setTag */
    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** getTagElement */
    @Nullable
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    /** removeTagKey */
    public void m_41749_(String key) {
        if (tag != null && tag.m_128441_(key)) {
            tag.m_128473_(key);
            if (tag.isEmpty()) tag = null;
        }
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }

    /** getHoverName: display.Name (a JSON text: a string or an object's "text"; else taken as plain text) when set, else the item's name. */
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        // Only a string or an object's text is kept, so styles and translations are lost, and text
        // that is not JSON is shown as written, while Minecraft drops a Name it cannot parse and
        // falls back to the item's name.
        if (display != null && display.m_128425_("Name", 8)) return Component.m_237113_(jsonText(display.m_128461_("Name")));
        return m_41720_().getName(this);
    }

    private static String jsonText(String name) {
        try {
            com.google.gson.JsonElement e = com.google.gson.JsonParser.parseString(name);
            if (e.isJsonPrimitive()) return e.getAsString();
            if (e.isJsonObject() && e.getAsJsonObject().has("text")) return e.getAsJsonObject().get("text").getAsString();
        } catch (RuntimeException ignored) {
            // not JSON: shown as written
        }
        return name;
    }

    public boolean isFoil() { return m_41720_().m_5812_(this); }

    public boolean sameItemSameTags(ItemStack o) {
        // An empty tag counts as no tag here, while Minecraft compares the tags as they stand, so
        // a stack with an empty tag does not match one with none.
        return m_41720_() == o.m_41720_() && java.util.Objects.equals(m_41782_() ? tag : null, o.m_41782_() ? o.tag : null);
    }

    /** Writes id, Count and tag, as the game saves a stack. */
    public CompoundTag save(CompoundTag into) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        into.m_128359_("id", String.valueOf(id));
        into.putByte("Count", (byte) m_41613_());
        if (tag != null) into.m_128365_("tag", tag.m_6426_());
        return into;
    }

    public static ItemStack of(CompoundTag t) {
        Item it = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(t.m_128461_("id")));
        if (it == null) return f_41583_;
        ItemStack s = new ItemStack(it, t.m_128451_("Count"));
        if (t.m_128425_("tag", 10)) s.tag = t.m_128469_("tag").m_6426_();
        return s;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_() + (m_41782_() ? " " + tag : ""); }
}
