// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

/** An AI goal; the stand-in keeps goals without running them. */
public abstract class Goal {
}
