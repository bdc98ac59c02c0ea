// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;

/** Players by selector (@a, @p, @s) or by name. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType BAD_SELECTOR = new SimpleCommandExceptionType(new LiteralMessage("Unknown selector type"));

    private EntityArgument() {}

    /** players */
    public static EntityArgument m_91470_() { return new EntityArgument(); }

    /** getPlayers */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findPlayers(ctx.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only @a, @p and @s are read, with no bracketed options; the game's selector parser also
        // takes @r, @e, options in brackets and UUIDs.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.readUnquotedString();
            if (!kind.matches("[aps]")) {
                reader.setCursor(start);
                throw BAD_SELECTOR.createWithContext(reader);
            }
            return new EntitySelector("@" + kind);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw BAD_SELECTOR.createWithContext(reader);
        return new EntitySelector(name);
    }
}
