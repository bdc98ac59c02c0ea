// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** @a, @p, @s or a player's name, resolved against the players online. */
public record EntitySelector(String text) {
    public static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> online = source.m_81377_().m_6846_().m_11314_();
        List<ServerPlayer> found = new ArrayList<>();
        switch (text) {
            case "@a" -> found.addAll(online);
            case "@s" -> { if (source.m_81373_() instanceof ServerPlayer sp) found.add(sp); }
            case "@p" -> {
                // Without a source entity this takes the first player online; the game takes the
                // one nearest the source's position.
                if (source.m_81373_() == null) online.stream().findFirst().ifPresent(found::add);
                else online.stream().min(Comparator.comparingDouble(p -> p.m_20280_(source.m_81373_()))).ifPresent(found::add);
            }
            default -> { ServerPlayer p = source.m_81377_().m_6846_().getPlayerByName(text); if (p != null) found.add(p); }
        }
        if (found.isEmpty()) throw NO_PLAYERS.create();
        return found;
    }
}
