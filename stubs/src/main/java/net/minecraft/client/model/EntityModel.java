// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** A model an entity renderer draws; the stand-in's models only say what they are. */
public abstract class EntityModel<T extends Entity> {
}
