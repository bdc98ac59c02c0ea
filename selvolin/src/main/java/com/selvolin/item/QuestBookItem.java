package com.selvolin.item;

import com.selvolin.server.QuestManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The quest book: used in the air, it opens the quest panel in book mode. The server decides
 * (QuestManager.openBook checks bookEnabled).
 */
public class QuestBookItem extends Item {

    public QuestBookItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            QuestManager.openBook(sp);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
