/*
 * The only state is the NPC quest list stored under one key in the stack's tag. useOnNpc, reached
 * from the NPC's interaction, either writes the NPC's list into the scroll or writes the scroll's
 * list onto the NPC. Whether that key is present decides paste versus copy, the glint, the tooltip
 * lines, and whether sneak-use in the air empties the scroll.
 */
package com.selvolin.item;

import com.selvolin.Msg;
import com.selvolin.data.NpcQuestList;
import com.selvolin.data.QuestData;
import com.selvolin.entity.QuestNpc;
import com.selvolin.server.QuestAdmin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 任务卷轴（管理员道具）：在一个 NPC 上「拷贝」其任务组，再到另一个 NPC 上「粘贴」，
 * 即可让目标 NPC 获得同样的任务。
 * 拷贝是读取 NPC 的任务组写入卷轴；粘贴是改写 NPC 的任务组。
 */
public class QuestScrollItem extends Item {

    private static final String KEY = "QuestList";

    public QuestScrollItem(Item.Properties properties) {
        super(properties);
    }

    /** 读取卷轴内记录的任务组；为空返回 null。 */
    public static NpcQuestList read(ItemStack stack) {
        // A stack without the key gives null. A list that is present but has no ids still counts
        // as held, so it will still be pasted.
        CompoundTag t = stack.m_41737_(KEY);
        return t == null ? null : NpcQuestList.fromNbt(t);
    }

    private static void write(ItemStack stack, NpcQuestList list) {
        stack.m_41784_().m_128365_(KEY, list.toNbt());
    }

    private static Component describe(NpcQuestList l) {
        // Example: the all flag gives the all text whatever the ids. One id gives the single text.
        // Three ids give the many text with 3, and zero ids also reach the many text, with 0.
        if (l.all) return Component.m_237115_("selvolin.scroll.desc.all");
        return l.ids.size() == 1
                ? Component.m_237115_("selvolin.scroll.desc.one")
                : Component.m_237110_("selvolin.scroll.desc.many", l.ids.size());
    }

    /**
     * 在 NPC 上【右键】使用（admin）：
     * - 若卷轴已有内容且未潜行 → 粘贴到该 NPC（替换其任务组）；
     * - 否则 → 把该 NPC 的任务组拷贝进卷轴。
     */
    public static void useOnNpc(ServerPlayer sp, QuestNpc npc, ItemStack stack) {
        // The check sits here because QuestNpc sends any player holding a scroll to this method
        // without checking rights.
        if (!QuestAdmin.isAdmin(sp)) {
            sp.m_5661_(Msg.err("selvolin.scroll.admin_only"), true);
            return;
        }
        NpcQuestList held = read(stack);
        if (held != null && !sp.m_6144_()) {
            // Filtering works on the copy. The scroll keeps every recorded id, including ones
            // filtered out here, and only the NPC gets the reduced list.
            NpcQuestList paste = held.copy();
            // 忽略已删除的任务
            QuestData data = QuestData.get(sp.m_20194_());
            // Example: a scroll holding ids a, b and c, where b no longer exists, pastes only a
            // and c; the all flag is pasted as it was copied.
            paste.ids.removeIf(id -> data.get(id) == null);

            npc.setQuestList(paste);
            sp.m_5661_(Msg.ok("selvolin.scroll.pasted", describe(paste)), true);
        } else {
            // 空卷轴 或 潜行右键 → 把该 NPC 当前任务组拷贝进卷轴
            NpcQuestList copied = npc.getQuestList().copy();
            // Overwrites whatever the scroll held before.
            write(stack, copied);
            sp.m_5661_(Msg.ok("selvolin.scroll.copied", describe(copied)), true);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Shift + 右键（空气中）：清空卷轴
        if (player.m_6144_() && read(stack) != null) {
            // Only the server clears the key and sends the message. Both sides return the
            // side-dependent success result, so the client also treats the use as done.
            if (!level.f_46443_) {
                stack.m_41749_(KEY);
                player.m_5661_(Msg.warn("selvolin.scroll.emptied"), true);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // Without sneaking, or with an empty scroll, use in the air changes nothing and returns
        // m_19098_.
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // 已记录任务组时显示附魔光效，便于区分
        return stack.m_41737_(KEY) != null;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // An empty scroll gets one grey line; a filled one gets the contents line and two grey
        // hint lines.
        NpcQuestList l = read(stack);
        if (l == null) {
            tooltip.add(Component.m_237115_("selvolin.scroll.tip.empty").m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237110_("selvolin.scroll.tip.contains", describe(l)).m_130940_(ChatFormatting.GREEN));
            tooltip.add(Component.m_237115_("selvolin.scroll.tip.paste").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("selvolin.scroll.tip.shift").m_130940_(ChatFormatting.GRAY));
        }
    }
}
