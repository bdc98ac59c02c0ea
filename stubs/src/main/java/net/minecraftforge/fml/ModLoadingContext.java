// Stand-in for Forge 47 (Minecraft 1.20.1): own small working code, written from the mod's calls.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

import java.util.ArrayList;
import java.util.List;

/** The mod being loaded (set by the loader around its construction) and the configs mods registered. */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeModId = "minecraft";
    private IEventBus activeModBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() { return INSTANCE; }

    /** Loader: makes a mod (and its bus) current. */
    public void setActiveMod(String modId, IEventBus modEventBus) {
        this.activeModId = modId;
        this.activeModBus = modEventBus;
    }

    public String getActiveNamespace() { return activeModId; }

    public IEventBus getActiveModEventBus() {
        if (activeModBus == null) throw new IllegalStateException("No mod is being loaded: there is no mod event bus");
        return activeModBus;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    /** Every config registered so far, in order. */
    public List<ModConfig> getConfigs() { return List.copyOf(configs); }

    public List<ModConfig> getConfigs(ModConfig.Type type) {
        return configs.stream().filter(c -> c.getType() == type).toList();
    }
}
