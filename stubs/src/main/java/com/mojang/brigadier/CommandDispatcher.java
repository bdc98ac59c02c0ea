// Stand-in for Mojang's brigadier (com.mojang.brigadier): own small working code, written from its callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the command tree, parses input against it (words separated by single spaces),
 * runs commands and completes the last, partially typed word.
 */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    public static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
    public static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    public static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            new SimpleCommandExceptionType(new LiteralMessage(
                    "Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** Adds the built literal to the root (merging with a same-named one) and returns the node in the tree. */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node already in the tree, which may be an earlier node the new one was
        // merged into. Brigadier returns the freshly built node instead.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        Map<String, Object> arguments = new LinkedHashMap<>();
        List<CommandNode<S>> nodes = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            int before = reader.getCursor();
            if (node != root) {
                reader.skip(); // the separator; a matched node is always followed by one or the end
            }
            int start = reader.getCursor();
            errors = new LinkedHashMap<>();
            CommandNode<S> next = matchChild(node, reader, source, arguments, errors);
            if (next == null) {
                reader.setCursor(before);
                break;
            }
            nodes.add(next);
            starts.add(start);
            node = next;
        }
        return new ParseResults<>(new CommandContext<>(source, command, arguments), reader, errors, nodes, starts,
                arguments);
    }

    /** Moves the reader past the first usable child matching at its cursor, or returns null. */
    private CommandNode<S> matchChild(CommandNode<S> node, StringReader reader, S source,
                                      Map<String, Object> arguments,
                                      Map<CommandNode<S>, CommandSyntaxException> errors) {
        String input = reader.getString();
        int start = reader.getCursor();
        int end = input.indexOf(ARGUMENT_SEPARATOR_CHAR, start);
        String word = input.substring(start, end < 0 ? input.length() : end);
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && literal.getLiteral().equals(word)
                    && child.canUse(source)) {
                reader.setCursor(start + word.length());
                return child;
            }
        }
        if (word.isEmpty()) {
            return null;
        }
        // Returns the first argument child that parses, in child order. Brigadier parses every
        // candidate child and keeps the best-ranked result, preferring one that consumed all
        // input.
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) {
                continue;
            }
            StringReader copy = new StringReader(reader);
            try {
                Object value = argument.getType().parse(copy);
                if (copy.canRead() && copy.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw EXPECTED_SEPARATOR.createWithContext(copy);
                }
                if (copy.getCursor() == start) {
                    throw UNKNOWN_ARGUMENT.createWithContext(copy);
                }
                arguments.put(argument.getName(), value);
                reader.setCursor(copy.getCursor());
                return child;
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
            } catch (RuntimeException e) {
                errors.put(child, UNKNOWN_ARGUMENT.createWithContext(reader));
            }
        }
        return null;
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }

    /** Runs the command of the last node reached; the whole input must have been consumed. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            Map<CommandNode<S>, CommandSyntaxException> errors = parse.getExceptions();
            if (errors.size() == 1) {
                throw errors.values().iterator().next();
            }
            throw (errors.isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
        }
        Command<S> command = parse.nodes.isEmpty() ? null : parse.nodes.get(parse.nodes.size() - 1).getCommand();
        if (command == null) {
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        return command.run(parse.getContext());
    }

    /**
     * Completions for the last word: when the input was fully consumed, the alternatives to the
     * last matched node from its start; otherwise the children of the last node after the space.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        StringReader reader = parse.getReader();
        String input = reader.getString();
        CommandContext<S> context = parse.getContext();
        int count = parse.nodes.size();
        CommandNode<S> parent;
        int start;
        if (!reader.canRead() && count > 0) {
            CommandNode<S> last = parse.nodes.get(count - 1);
            parent = count > 1 ? parse.nodes.get(count - 2) : root;
            start = parse.starts.get(count - 1);
            if (last instanceof ArgumentCommandNode) {
                Map<String, Object> earlier = new LinkedHashMap<>(parse.arguments);
                earlier.remove(last.getName());
                context = new CommandContext<>(context.getSource(), input, earlier);
            }
        } else {
            parent = count > 0 ? parse.nodes.get(count - 1) : root;
            start = reader.getCursor();
            if (parent != root && start < input.length() && input.charAt(start) == ARGUMENT_SEPARATOR_CHAR) {
                start++;
            }
        }

        S source = context.getSource();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                    builder.suggest(literal.getLiteral());
                }
                futures.add(builder.buildFuture());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                try {
                    futures.add(argument.getCustomSuggestions() != null
                            ? argument.getCustomSuggestions().getSuggestions(context, builder)
                            : argument.getType().listSuggestions(context, builder));
                } catch (CommandSyntaxException ignored) {
                    // an argument that cannot suggest simply contributes nothing
                }
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(v -> {
            Map<String, Suggestion> merged = new LinkedHashMap<>();
            for (CompletableFuture<Suggestions> future : futures) {
                for (Suggestion s : future.join().getList()) {
                    merged.putIfAbsent(s.getText(), s);
                }
            }
            List<Suggestion> list = new ArrayList<>(merged.values());
            list.sort(Comparator.comparing(s -> s.getText().toLowerCase(Locale.ROOT)));
            return new Suggestions(list);
        });
    }
}
