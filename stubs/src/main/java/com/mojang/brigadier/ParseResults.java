// Stand-in for Mojang's brigadier (com.mojang.brigadier): own small working code, written from its callers.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

/**
 * Outcome of {@link CommandDispatcher#parse}: the context (source, input, parsed arguments),
 * the reader left where parsing stopped, and the errors of the children tried at that point.
 */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;
    final List<CommandNode<S>> nodes;
    final List<Integer> starts;
    final Map<String, Object> arguments;

    ParseResults(CommandContext<S> context, StringReader reader,
                 Map<CommandNode<S>, CommandSyntaxException> exceptions,
                 List<CommandNode<S>> nodes, List<Integer> starts, Map<String, Object> arguments) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
        this.nodes = nodes;
        this.starts = starts;
        this.arguments = arguments;
    }

    public CommandContext<S> getContext() {
        return context;
    }

    public StringReader getReader() {
        return reader;
    }

    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }
}
