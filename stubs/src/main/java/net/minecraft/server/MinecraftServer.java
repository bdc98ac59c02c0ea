// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/** The stand-in's server: its directory, the overworld (saved under world/), the players and the task queue. */
public class MinecraftServer implements Executor {
    private final File serverDirectory;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private String singleplayerOwner;
    private int tickCount;

    public MinecraftServer(File serverDirectory) {
        this.serverDirectory = serverDirectory;
        this.overworld = new ServerLevel(this, getWorldPath().resolve("data"));
    }

    public java.nio.file.Path getWorldPath() { return serverDirectory.toPath().resolve("world"); }

    /** getServerDirectory */
    public File m_6237_() { return serverDirectory; }
    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }
    /** overworld */
    public ServerLevel m_129783_() { return overworld; }
    /** getTickCount */
    public int m_129921_() { return tickCount; }

    public void setSingleplayerOwner(String name) { singleplayerOwner = name; }
    public boolean hasSingleplayerOwner() { return singleplayerOwner != null; }

    /** isSingleplayerOwner */
    public boolean m_7779_(GameProfile profile) { return profile.getName().equals(singleplayerOwner); }

    /** Queued work runs on the server thread at the next runAllTasks. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    public void runAllTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** One tick: queued work, entities, the count. */
    public void tickServer() {
        runAllTasks();
        for (var e : java.util.List.copyOf(overworld.getAllEntities())) e.tick();
        tickCount++;
    }
}
