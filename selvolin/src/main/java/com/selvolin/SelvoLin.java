/*
 * Mod entry point. Its constructor attaches the entity and item registers to the mod event bus and
 * adds listeners for entity attributes and creative tab contents. It then registers the per-player
 * client config and the per-world server config, and sets up the network channel.
 */
package com.selvolin;

import com.selvolin.client.QuestClientConfig;
import com.selvolin.network.ModNetwork;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(SelvoLin.MOD_ID)
public class SelvoLin {

    public static final String MOD_ID = "selvolin";
    public static final Logger LOGGER = LogManager.getLogger();

    public SelvoLin() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        // Entities are attached before items, and both are attached in the constructor, so the
        // RegistryObjects that onAttributes, addCreative and the spawn egg read are filled in by
        // the time those run.
        ModEntities.ENTITIES.register(bus);
        ModItems.ITEMS.register(bus);

        bus.addListener(this::onAttributes);
        bus.addListener(this::addCreative);

        // Config de render/HUD por jugador.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.CLIENT, QuestClientConfig.SPEC);
        // Política del servidor (admin por permiso + singleplayer). Por mundo.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.SERVER, QuestServerConfig.SPEC);

        ModNetwork.register();
    }

    /**
     * Supplies the quest NPC type with the attribute set built from Mob's defaults, so the NPC has
     * the base attributes a mob needs.
     */
    private void onAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.QUEST_NPC.get(), Mob.m_21552_().m_22265_());
    }

    /**
     * Each tab key is checked on its own: the spawn egg goes into one tab, and the scroll and the
     * book go together into another.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            event.m_246326_(ModItems.QUEST_NPC_SPAWN_EGG.get());
        }
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(ModItems.QUEST_SCROLL.get());
            event.m_246326_(ModItems.QUEST_BOOK.get());
        }
    }
}
