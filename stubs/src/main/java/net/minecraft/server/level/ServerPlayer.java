// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;

/** A player on the server; what it is shown is printed with its name and kept in received. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int permissionLevel;
    /** Every line shown to this player, as printed. */
    public final List<String> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override public MinecraftServer m_20194_() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) m_9236_(); }

    public int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { permissionLevel = level; }

    /** hasPermissions */
    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }

    public void show(String kind, String text) {
        String line = "[" + m_36316_().getName() + "] " + kind + ": " + text;
        received.add(line);
        System.out.println(line);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) { show(actionBar ? "action bar" : "chat", message.getString()); }

    @Override
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        show("sound", sound + " " + source.name().toLowerCase() + " volume " + volume + " pitch " + pitch);
    }

    @Override
    public void m_6756_(int points) {
        super.m_6756_(points);
        show("xp", "+" + points + " (total " + totalExperience + ")");
    }
}
