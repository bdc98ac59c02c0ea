/*
 * Registers the "selvolin" command tree with export, reset and complete branches, all behind one
 * permission gate. Player sources are judged by QuestAdmin.isAdmin, and other sources by a level-2
 * check. Reset and complete look the quest id up in QuestData before touching any player, so an
 * unknown id changes nothing. Errors go back to the source and return 0. Success returns the
 * number of players affected, or, for export, the number of quests written.
 */
package com.selvolin.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.selvolin.data.PlayerQuests;
import com.selvolin.data.Quest;
import com.selvolin.data.QuestData;

import java.io.IOException;
import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /selvolin export <namespace>            Exporta las misiones del mundo a datapack
 * /selvolin reset <players> [quest]       Reinicia las misiones
 * /selvolin complete <players> <quest>    Completa una misión
 */
public final class QuestCommands {
    private QuestCommands() {}

    /**
     * Suggests the id of every quest QuestData returns, read again each time suggestions are
     * requested, so newly added quests show up without re-registering.
     */
    private static final SuggestionProvider<CommandSourceStack> QUEST_IDS = (ctx, builder) ->
            SharedSuggestionProvider.m_82981_(
                    QuestData.get(ctx.getSource().m_81377_()).all().stream().map(q -> q.id),
                    builder);

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("selvolin")
                .requires(s -> {
                    if (s.m_81373_() instanceof ServerPlayer sp) return QuestAdmin.isAdmin(sp);
                    return s.m_6761_(2);
                })
                .then(Commands.m_82127_("export")
                        .then(Commands.m_82129_("namespace", StringArgumentType.word())
                                .executes(QuestCommands::export)))
                .then(Commands.m_82127_("reset")
                        .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                .executes(c -> reset(c, null))
                                .then(Commands.m_82129_("quest", StringArgumentType.greedyString())
                                        .suggests(QUEST_IDS)
                                        .executes(c -> reset(c, StringArgumentType.getString(c, "quest"))))))
                .then(Commands.m_82127_("complete")
                        .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("quest", StringArgumentType.greedyString())
                                        .suggests(QUEST_IDS)
                                        .executes(QuestCommands::complete)))));
    }

    private static int export(CommandContext<CommandSourceStack> c) {
        String ns = StringArgumentType.getString(c, "namespace");
        // The namespace becomes both a folder name and a resource namespace, so only lowercase
        // letters, digits, underscore, dot and hyphen pass; "MyPack" fails here.
        if (!ns.matches("[a-z0-9_.-]+")) {
            c.getSource().m_81352_(Component.m_237115_("selvolin.cmd.bad_namespace"));
            return 0;
        }
        try {
            QuestExporter.Result r = QuestExporter.export(c.getSource().m_81377_(), ns);
            c.getSource().m_288197_(() -> Component.m_237110_(
                    "selvolin.cmd.exported", r.count(), r.path().toString()), true);
            // Returns the count of quest files written, so exporting a world with no quests
            // returns 0 just like a failure.
            return r.count();
        } catch (IOException e) {
            c.getSource().m_81352_(Component.m_237110_("selvolin.cmd.export_failed", e.getMessage()));
            return 0;
        }
    }

    private static int reset(CommandContext<CommandSourceStack> c, String questId)
            throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.m_91477_(c, "players");
        QuestData data = QuestData.get(c.getSource().m_81377_());
        // The id is validated once, before the loop, so a typo leaves every selected player
        // untouched; a null id skips the check and means clear everything.
        if (questId != null && data.get(questId) == null) {
            c.getSource().m_81352_(Component.m_237110_("selvolin.cmd.unknown_quest", questId));
            return 0;
        }
        for (ServerPlayer sp : players) {
            if (questId == null) PlayerQuests.clearAll(sp);
            else PlayerQuests.clearQuest(sp, questId);
            // Each player is refreshed right after their own quests are cleared, before the next
            // player is handled.
            QuestManager.refresh(sp);
        }
        // Counts selected players, not quests actually cleared; a player with nothing to clear
        // still counts.
        int n = players.size();
        c.getSource().m_288197_(() -> Component.m_237110_("selvolin.cmd.reset", n), true);
        return n;
    }

    private static int complete(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.m_91477_(c, "players");
        String questId = StringArgumentType.getString(c, "quest");
        Quest q = QuestData.get(c.getSource().m_81377_()).get(questId);
        if (q == null) {
            c.getSource().m_81352_(Component.m_237110_("selvolin.cmd.unknown_quest", questId));
            return 0;
        }
        // No check is made here whether a player already finished the quest; that case is left to
        // forceComplete.
        for (ServerPlayer sp : players) QuestManager.forceComplete(sp, q);
        int n = players.size();
        c.getSource().m_288197_(() -> Component.m_237110_("selvolin.cmd.complete", n), true);
        return n;
    }
}
