// Stand-in for Forge 47 (Minecraft 1.20.1): own small working code, written from the mod's calls.
package net.minecraftforge.event.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Block events (the stand-in's blocks have no position). */
public class BlockEvent extends Event {
    private final Level level;
    private final BlockState state;

    public BlockEvent(Level level, BlockState state) {
        this.level = level;
        this.state = state;
    }

    public BlockState getState() { return state; }

    /** Posted on the FORGE bus before a player breaks a block; cancelling keeps the block. */
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        public BreakEvent(Level level, BlockState state, Player player) {
            super(level, state);
            this.player = player;
        }

        public Player getPlayer() { return player; }
    }
}
