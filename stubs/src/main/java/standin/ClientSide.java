// Stand-in game (host for Minecraft 1.20.1 with Forge 47): the client of the first player joined,
// and the console lines that use it.
package standin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ClientSide {
    private final Game game;
    private ServerPlayer player;

    ClientSide(Game game) { this.game = game; }

    /** After the mods are constructed: the client's registrations on the mod buses. */
    void start() {}

    boolean hasPlayer() { return player != null; }
    boolean isPlayer(ServerPlayer p) { return player == p; }

    void attach(ServerPlayer p) {
        player = p;
        SimpleChannel.clientPlayer = p;
    }

    void detach() {
        player = null;
        SimpleChannel.clientPlayer = null;
    }

    void tick() {}

    void reload() {}

    /** A client console line; false when the line is not one. */
    boolean play(String[] a, String line) { return false; }
}
