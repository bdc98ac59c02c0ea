// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.server;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import static net.minecraftforge.registries.ForgeRegistries.BLOCKS;
import static net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES;
import static net.minecraftforge.registries.ForgeRegistries.ITEMS;

/**
 * The stand-in's whole vanilla content, written down in one place: the ids the mod names plus enough
 * blocks, items, food, drinks and mobs (with a few tags) to play quests. English names come from the ids.
 */
public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    /** A plain mob for the vanilla types: it stands, takes damage and dies. */
    public static class SimpleMob extends PathfinderMob {
        public SimpleMob(EntityType<? extends SimpleMob> type, Level level) { super(type, level); }
    }

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        block("air");
        for (String b : new String[]{"stone", "dirt", "grass_block", "sand", "gravel", "oak_log", "birch_log", "spruce_log",
                "oak_planks", "birch_planks", "spruce_planks", "coal_ore", "iron_ore", "gold_ore", "diamond_ore",
                "deepslate_iron_ore", "bookshelf", "crafting_table", "furnace", "chest", "wheat", "glass"})
            block(b);
        for (String i : new String[]{"book", "stick", "coal", "iron_ingot", "gold_ingot", "diamond", "emerald", "paper",
                "leather", "string", "bone", "rotten_flesh", "gunpowder", "iron_sword", "iron_pickaxe", "bucket",
                "arrow", "bow", "torch"})
            item(i, new Item.Properties().m_41487_(i.matches("iron_sword|iron_pickaxe|bow") ? 1 : i.equals("bucket") ? 16 : 64));
        for (String f : new String[]{"bread", "apple", "cooked_beef", "cooked_porkchop", "carrot", "baked_potato", "cookie"})
            item(f, new Item.Properties().food(false));
        for (String d : new String[]{"potion", "honey_bottle", "milk_bucket"})
            item(d, (d.equals("honey_bottle") ? new Item.Properties().food(true) : new Item.Properties().drinkOnly())
                    .m_41487_(d.equals("honey_bottle") ? 16 : 1));
        item("ender_pearl", new Item.Properties().m_41487_(16));
        item("water_bucket", new Item.Properties().m_41487_(1));

        ENTITY_TYPES.register(new ResourceLocation("player"), EntityType.f_20532_);
        ENTITY_TYPES.register(new ResourceLocation("item"),
                new EntityType<ItemEntity>(ItemEntity::new, MobCategory.MISC, new EntityDimensions(0.25f, 0.25f)));
        // Each mob here gets a 0.6 by 1.95 box and villager counts as a creature, while Minecraft
        // sizes each type on its own (a pig is 0.9 by 0.9) and puts villagers in MISC.
        for (String m : new String[]{"pig", "cow", "sheep", "chicken", "villager", "zombie", "skeleton", "creeper",
                "spider", "wither_skeleton", "stray", "enderman"})
            ENTITY_TYPES.register(new ResourceLocation(m), new EntityType<SimpleMob>(SimpleMob::new,
                    m.matches("pig|cow|sheep|chicken|villager") ? MobCategory.CREATURE : MobCategory.MONSTER,
                    new EntityDimensions(0.6f, 1.95f)));

        // Minecraft's logs and planks tags also hold wood, stripped and other species' entries;
        // here each holds only the three listed.
        BLOCKS.tag("minecraft:logs", blocks("oak_log", "birch_log", "spruce_log"));
        BLOCKS.tag("minecraft:planks", blocks("oak_planks", "birch_planks", "spruce_planks"));
        BLOCKS.tag("minecraft:iron_ores", blocks("iron_ore", "deepslate_iron_ore"));
        BLOCKS.tag("minecraft:coal_ores", blocks("coal_ore"));
        BLOCKS.tag("minecraft:diamond_ores", blocks("diamond_ore"));
        BLOCKS.tag("forge:ores", blocks("coal_ore", "iron_ore", "deepslate_iron_ore", "gold_ore", "diamond_ore"));
        // Minecraft's pickaxe tag also holds deepslate_iron_ore, furnace and many more, while here
        // it holds only these five.
        BLOCKS.tag("minecraft:mineable/pickaxe", blocks("stone", "coal_ore", "iron_ore", "gold_ore", "diamond_ore"));
        ITEMS.tag("minecraft:logs", items("oak_log", "birch_log", "spruce_log"));
        ITEMS.tag("minecraft:planks", items("oak_planks", "birch_planks", "spruce_planks"));
        ITEMS.tag("forge:ingots", items("iron_ingot", "gold_ingot"));
        ITEMS.tag("forge:gems", items("diamond", "emerald"));
        ENTITY_TYPES.tag("minecraft:skeletons", entities("skeleton", "wither_skeleton", "stray"));
        ENTITY_TYPES.tag("minecraft:undead", entities("zombie", "skeleton", "wither_skeleton", "stray"));
    }

    private static void block(String id) {
        Block b = new Block();
        BLOCKS.register(new ResourceLocation(id), b);
        // The wheat block gets no item, so no minecraft:wheat item exists here, while Minecraft
        // has one.
        if (!id.equals("wheat")) b.setItem(item(id, new Item.Properties()));
    }

    private static Item item(String id, Item.Properties props) {
        Item it = new Item(props);
        ITEMS.register(new ResourceLocation(id), it);
        return it;
    }

    private static Block[] blocks(String... ids) {
        return java.util.Arrays.stream(ids).map(i -> BLOCKS.getValue(new ResourceLocation(i))).toArray(Block[]::new);
    }

    private static Item[] items(String... ids) {
        return java.util.Arrays.stream(ids).map(i -> ITEMS.getValue(new ResourceLocation(i))).toArray(Item[]::new);
    }

    private static EntityType<?>[] entities(String... ids) {
        return java.util.Arrays.stream(ids).map(i -> ENTITY_TYPES.getValue(new ResourceLocation(i))).toArray(EntityType<?>[]::new);
    }
}
