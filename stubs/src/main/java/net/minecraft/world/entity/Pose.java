// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.entity;

public enum Pose { STANDING, CROUCHING }
