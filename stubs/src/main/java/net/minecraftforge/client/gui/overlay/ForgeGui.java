// Stand-in for Forge 47 (Minecraft 1.20.1, client): own small working code, written from the mod's calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;

/** The HUD that draws the registered overlays. */
public class ForgeGui {
    private final Minecraft minecraft;

    public ForgeGui(Minecraft minecraft) { this.minecraft = minecraft; }
}
