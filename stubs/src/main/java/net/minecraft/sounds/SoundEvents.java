// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** ITEM_PICKUP */
    public static final SoundEvent f_12019_ = of("entity.item.pickup");
    /** PLAYER_LEVELUP */
    public static final SoundEvent f_12275_ = of("entity.player.levelup");
    /** UI_BUTTON_CLICK */
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(of("ui.button.click"));
    /** UI_TOAST_CHALLENGE_COMPLETE */
    public static final SoundEvent f_12496_ = of("ui.toast.challenge_complete");

    private SoundEvents() {}

    private static SoundEvent of(String id) { return new SoundEvent(new ResourceLocation(id)); }
}
