// Stand-in for Forge 47 (Minecraft 1.20.1): own small working code, written from the mod's calls.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

import java.nio.file.Path;
import java.util.Locale;

/** A mod's registered config: its type, spec and file name MODID-TYPE.toml. */
public class ModConfig {
    public enum Type {
        /** config/ on the client */
        CLIENT,
        /** config/ on both sides */
        COMMON,
        /** WORLD/serverconfig/ */
        SERVER;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = modId + "-" + type.extension() + ".toml";
    }

    public Type getType() { return type; }
    public String getFileName() { return fileName; }

    /** Loads (and corrects, and writes back) the file of this config inside the given folder. */
    public void load(Path folder) { spec.load(folder.resolve(fileName)); }

    @Override public String toString() { return "ModConfig[" + fileName + "]"; }
}
