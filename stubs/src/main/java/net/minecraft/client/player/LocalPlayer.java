// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

/** The client's own player; what it is shown is printed with its name and kept in received. */
public class LocalPlayer extends Player {
    public final List<String> received = new ArrayList<>();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** displayClientMessage */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        String line = "[" + m_36316_().getName() + "] client " + (actionBar ? "action bar" : "chat") + ": " + message.getString();
        received.add(line);
        System.out.println(line);
    }

    /** Makes this inventory a copy of another player's (the server's copy of this player), as the game syncs it. */
    public void copyInventoryFrom(Player other) {
        Inventory from = other.m_150109_(), to = m_150109_();
        copy(from.f_35974_, to.f_35974_);
        copy(from.f_35975_, to.f_35975_);
        copy(from.f_35976_, to.f_35976_);
        to.selected = from.selected;
    }

    private static void copy(NonNullList<ItemStack> from, NonNullList<ItemStack> to) {
        for (int i = 0; i < to.size(); i++) to.set(i, from.get(i).m_41777_());
    }
}
