// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

import java.util.List;

/** Slots 0-35 main (0-8 the hotbar), 36-39 armour, 40 offhand. */
public class Inventory {
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    /** armor */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.withSize(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.withSize(1, ItemStack.f_41583_);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    private List<NonNullList<ItemStack>> compartments() { return List.of(f_35974_, f_35975_, f_35976_); }

    public int getContainerSize() { return 41; }

    /** getItem */
    public ItemStack m_8020_(int slot) {
        for (NonNullList<ItemStack> c : compartments()) {
            if (slot < c.size()) return c.get(slot);
            slot -= c.size();
        }
        return ItemStack.f_41583_;
    }

    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments()) {
            if (slot < c.size()) { c.set(slot, stack); return; }
            slot -= c.size();
        }
    }

    /**
     * Any main slot can be returned here, unlike Minecraft, which gives an empty stack when
     * selected is not a hotbar slot 0-8; a selected value past 35 throws.
     */
    public ItemStack getSelected() { return f_35974_.get(selected); }

    /** setChanged: nothing to mark in the stand-in. */
    public void m_6596_() {}

    /** add: fills matching stacks, then empty main slots; true when all of it went in, else the stack keeps the rest. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int max = stack.getMaxStackSize();
        // Only main slots are merged, from slot 0 upward, unlike Minecraft, which first tries the
        // selected slot and then the offhand.
        for (int i = 0; i < f_35974_.size() && stack.m_41613_() > 0; i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && s.sameItemSameTags(stack) && s.m_41613_() < max) {
                int n = Math.min(max - s.m_41613_(), stack.m_41613_());
                s.grow(n);
                stack.m_41774_(n);
            }
        }
        for (int i = 0; i < f_35974_.size() && stack.m_41613_() > 0; i++) {
            if (f_35974_.get(i).m_41619_()) {
                int n = Math.min(max, stack.m_41613_());
                ItemStack put = stack.m_41777_();
                put.m_41764_(n);
                f_35974_.set(i, put);
                stack.m_41774_(n);
            }
        }
        return stack.m_41613_() <= 0;
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = m_8020_(i);
            if (s.m_41619_()) continue;
            CompoundTag t = s.save(new CompoundTag());
            // Armour and offhand are written as slots 36-40, while Minecraft writes them as
            // 100-103 and 150, so neither side's saved armour or offhand loads into the other.
            t.putByte("Slot", (byte) i);
            list.add(t);
        }
        return list;
    }

    public void load(ListTag list) {
        for (List<ItemStack> c : compartments()) c.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            setItem(t.m_128451_("Slot"), ItemStack.of(t));
        }
    }
}
