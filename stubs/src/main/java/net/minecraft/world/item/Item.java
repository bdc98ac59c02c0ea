// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final boolean edible;
    private final UseAnim useAnim;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.edible = properties.edible;
        this.useAnim = properties.drink ? UseAnim.DRINK : properties.edible ? UseAnim.EAT : UseAnim.NONE;
    }

    @Override public Item m_5456_() { return this; }

    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }

    public boolean isEdible() { return edible; }

    public UseAnim getUseAnimation(ItemStack stack) { return useAnim; }

    public String getDescriptionId() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.m_135815_().replace('/', '.');
    }

    /** getDescription */
    public Component m_41466_() { return Component.m_237115_(getDescriptionId()); }

    public Component getName(ItemStack stack) { return m_41466_(); }

    /** use */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // This always passes, even for edible items, which Minecraft starts eating when the player
        // can eat.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** useOn an entity: spawn eggs override it; the rest pass. */
    public net.minecraft.world.InteractionResult interactLivingEntity(ItemStack stack, Player player,
            net.minecraft.world.entity.LivingEntity target, InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** appendHoverText */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** isFoil */
    public boolean m_5812_(ItemStack stack) { return false; }

    @Override public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "unregistered item" : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        boolean edible;
        boolean drink;

        /** stacksTo */
        public Properties m_41487_(int size) {
            maxStackSize = size;
            return this;
        }

        /** A food (eat) or a drink (drink), as the stand-in's content needs. */
        public Properties food(boolean drink) {
            edible = true;
            this.drink = drink;
            return this;
        }

        /** Drunk but not a food (potions, milk): no food properties, the drink animation. */
        public Properties drinkOnly() {
            drink = true;
            return this;
        }
    }
}
