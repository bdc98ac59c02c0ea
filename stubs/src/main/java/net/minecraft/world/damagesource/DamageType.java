// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
