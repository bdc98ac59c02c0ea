/*
 * Declares the mod's three items in a deferred register that SelvoLin attaches to the mod event
 * bus. The spawn egg links to the NPC entity type, and the scroll and the book are built with the
 * same Item.Properties setting.
 */
package com.selvolin;

import com.selvolin.item.QuestBookItem;
import com.selvolin.item.QuestScrollItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, SelvoLin.MOD_ID);

    /**
     * The egg takes the RegistryObject as a supplier rather than the entity type itself; its two
     * numbers are the egg's base and spot colors.
     */
    public static final RegistryObject<Item> QUEST_NPC_SPAWN_EGG = ITEMS.register(
            "quest_npc_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.QUEST_NPC, 0x2B2350, 0xE8C34A, new Item.Properties()));

    public static final RegistryObject<Item> QUEST_SCROLL = ITEMS.register(
            "quest_scroll",
            () -> new QuestScrollItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> QUEST_BOOK = ITEMS.register(
            "quest_book",
            () -> new QuestBookItem(new Item.Properties().m_41487_(1)));
}
