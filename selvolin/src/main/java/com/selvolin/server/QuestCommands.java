/*
 * Defines the /selvolin command tree for admins: export, reset, community reset and complete. A
 * player may use it if QuestAdmin.isAdmin approves them. Any other source, such as the console, is
 * judged by m_6761_ against the configured ADMIN_LEVEL. Each subcommand checks its arguments and
 * reports failure with a translated error and result 0. It then calls QuestExporter, PlayerQuests,
 * CommunityData, PlayerQuestStore or QuestManager and returns the number of items or players
 * affected.
 */
package com.selvolin.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.selvolin.QuestServerConfig;
import com.selvolin.data.CommunityData;
import com.selvolin.data.PlayerQuestStore;
import com.selvolin.data.PlayerQuests;
import com.selvolin.data.Quest;
import com.selvolin.data.QuestData;
import com.selvolin.data.QuestScope;

import java.io.IOException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Comandos admin de SelvoLin. Requieren permisos de administrador de SelvoLin. */
public final class QuestCommands {
    private QuestCommands() {}

    /**
     * Suggests the ids of every quest in QuestData.all() while the user types a quest argument.
     */
    private static final SuggestionProvider<CommandSourceStack> QUEST_IDS = (ctx, builder) -> {
        var server = ctx.getSource().m_81377_();
        return SharedSuggestionProvider.m_82981_(
                QuestData.get(server).all().stream().map(q -> q.id), builder);
    };

    /**
     * The quest arguments use greedyString, so an id may contain spaces, but that argument must
     * come last in its command.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("selvolin")
                .requires(s -> {
                    Entity e = s.m_81373_();
                    return e instanceof ServerPlayer sp
                            ? QuestAdmin.isAdmin(sp)
                            : s.m_6761_(QuestServerConfig.ADMIN_LEVEL.get());
                })
                // /selvolin export <namespace> → escribe selvolin_export/<namespace>/ (datapack listo)
                .then(Commands.m_82127_("export")
                        .then(Commands.m_82129_("namespace", StringArgumentType.word())
                                .executes(QuestCommands::export)))
                // /selvolin reset <players> [quest]
                .then(Commands.m_82127_("reset")
                        .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                .executes(c -> reset(c, null))
                                .then(Commands.m_82129_("quest", StringArgumentType.greedyString())
                                        .suggests(QUEST_IDS)
                                        .executes(c -> reset(c, StringArgumentType.getString(c, "quest"))))))
                // /selvolin community reset <quest>   → borra el progreso compartido (todos)
                .then(Commands.m_82127_("community")
                        .then(Commands.m_82127_("reset")
                                .then(Commands.m_82129_("quest", StringArgumentType.greedyString())
                                        .suggests(QUEST_IDS)
                                        .executes(QuestCommands::resetCommunity))))
                // /selvolin complete <players> <quest> → completa al instante
                .then(Commands.m_82127_("complete")
                        .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("quest", StringArgumentType.greedyString())
                                        .suggests(QUEST_IDS)
                                        .executes(QuestCommands::complete)))));
    }

    /**
     * Returns the number of quests exported. Zero is returned on a bad namespace or an IO error.
     */
    private static int export(CommandContext<CommandSourceStack> c) {
        String ns = StringArgumentType.getString(c, "namespace");
        // Limits the namespace to resource-namespace characters. It becomes a directory name, so
        // any '/' or '\' is rejected.
        if (!ns.matches("[a-z0-9_.-]+")) {
            c.getSource().m_81352_(Component.m_237115_("selvolin.cmd.bad_namespace"));
            return 0;
        }
        // QuestExporter creates directories and writes files, and any IOException it throws is
        // reported to the sender rather than escaping the command.
        try {
            QuestExporter.Result r = QuestExporter.export(c.getSource().m_81377_(), ns);
            c.getSource().m_288197_(() -> Component.m_237110_(
                    "selvolin.cmd.exported", r.count(), r.path().toString()), true);
            return r.count();
        } catch (IOException e) {
            c.getSource().m_81352_(Component.m_237110_(
                    "selvolin.cmd.export_failed", e.getMessage()));
            return 0;
        }
    }

    /**
     * A null questId means every quest of each selected player is cleared. Otherwise only that
     * quest is cleared.
     */
    private static int reset(CommandContext<CommandSourceStack> c, String questId)
            throws CommandSyntaxException {
        var players = EntityArgument.m_91477_(c, "players");
        MinecraftServer server = c.getSource().m_81377_();
        QuestData data = QuestData.get(server);

        // An unknown quest id stops the command before any player is touched.
        if (questId != null && data.get(questId) == null) {
            c.getSource().m_81352_(Component.m_237110_(
                    "selvolin.cmd.unknown_quest", questId));
            return 0;
        }
        for (ServerPlayer sp : players) {
            if (questId == null) PlayerQuests.clearAll(sp);
            else PlayerQuests.clearQuest(sp, questId);
            // Refreshing after each clear pushes the new state to that player.
            QuestManager.refresh(sp);
        }
        // The result is the number of selected players. For example, resetting @a with three
        // players online gives 3.
        int n = players.size();
        c.getSource().m_288197_(() -> Component.m_237110_(
                "selvolin.cmd.reset", n), true);
        return n;
    }

    /** Borra el progreso compartido de una misión comunitaria y la quita de todos los que la habían
     *  empezado. */
    private static int resetCommunity(CommandContext<CommandSourceStack> c) {
        String questId = StringArgumentType.getString(c, "quest");
        MinecraftServer server = c.getSource().m_81377_();
        Quest q = QuestData.get(server).get(questId);
        if (q == null) {
            c.getSource().m_81352_(Component.m_237110_(
                    "selvolin.cmd.unknown_quest", questId));
            return 0;
        }
        // Only quests whose scope is COMMUNITY have shared progress to reset.
        if (q.scope != QuestScope.COMMUNITY) {
            c.getSource().m_81352_(Component.m_237115_("selvolin.cmd.not_community"));
            return 0;
        }
        CommunityData.get(server).reset(questId);
        PlayerQuestStore.get(server).removeQuestEverywhere(questId);
        QuestManager.broadcastRefresh(server);
        c.getSource().m_288197_(() -> Component.m_237110_(
                "selvolin.cmd.community_reset", q.name), true);
        return 1;
    }

    /** Completa al instante la misión para los jugadores indicados. */
    private static int complete(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        var players = EntityArgument.m_91477_(c, "players");
        String questId = StringArgumentType.getString(c, "quest");
        Quest q = QuestData.get(c.getSource().m_81377_()).get(questId);
        if (q == null) {
            c.getSource().m_81352_(Component.m_237110_(
                    "selvolin.cmd.unknown_quest", questId));
            return 0;
        }
        for (ServerPlayer sp : players) QuestManager.forceComplete(sp, q);
        int n = players.size();
        c.getSource().m_288197_(() -> Component.m_237110_(
                "selvolin.cmd.complete", n), true);
        return n;
    }
}
