// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

/** Who runs a command: a player (its permission level) or the server console (level 4). */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    @Nullable private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public static CommandSourceStack of(ServerPlayer player) {
        return new CommandSourceStack(player.m_20194_(), player, player.getPermissionLevel());
    }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }
    /** getEntity */
    @Nullable public Entity m_81373_() { return entity; }

    @Override public boolean m_6761_(int level) { return permissionLevel >= level; }

    /**
     * Both sendSuccess and sendFailure end here, so allowLogging is ignored; the game also reports
     * a logged success to operators.
     */
    private void show(String kind, Component text) {
        if (entity instanceof ServerPlayer sp) sp.show(kind, text.getString());
        else System.out.println("[console] " + kind + ": " + text.getString());
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) { show("chat", message.get()); }

    /** sendFailure */
    public void m_81352_(Component message) { show("error", message); }
}
