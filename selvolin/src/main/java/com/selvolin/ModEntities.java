package com.selvolin;

import com.selvolin.entity.QuestNpc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Entity types for the mod. Nothing here is registered until SelvoLin hands ENTITIES the mod event
 * bus.
 */
public class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, SelvoLin.MOD_ID);

    /**
     * The supplier runs during registry events. QUEST_NPC.get() only works after those events, so
     * read it from listeners or later code, not from static init.
     */
    public static final RegistryObject<EntityType<QuestNpc>> QUEST_NPC = ENTITIES.register(
            "quest_npc",
            () -> EntityType.Builder.m_20704_(QuestNpc::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.95f)
                    .m_20702_(10)
                    .m_20712_("quest_npc"));
}
