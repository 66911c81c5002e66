// Stand-in for Brigadier's CommandDispatcher: a command tree that parses, executes and completes command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            // When more than one child failed, this stub throws the first recorded error, while
            // Brigadier throws a child's error only when exactly one failed and otherwise throws
            // an unknown command or unknown argument error.
            if (!parse.getExceptions().isEmpty()) throw parse.getExceptions().values().iterator().next();
            throw CommandSyntaxException.at(parse.nodes.isEmpty() ? "Unknown command" : "Incorrect argument for command", reader);
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) throw CommandSyntaxException.at("Unknown or incomplete command", reader);
        // Runs just this one command, while Brigadier also follows redirects and forks and can run
        // the command once for each of several sources.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        return parse(root, new StringReader(input), source, List.of(), Map.of());
    }

    private ParseResults<S> parse(CommandNode<S> node, StringReader in, S source, List<ParseResults.Parsed<S>> nodes, Map<String, Object> args) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : relevant(node, in)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(in);
            Map<String, Object> parsedArgs = new LinkedHashMap<>(args);
            try {
                if (child instanceof ArgumentCommandNode<S, ?> argument) parsedArgs.put(argument.getName(), argument.getType().parse(reader));
                else reader.setCursor(reader.getCursor() + child.getName().length());
                if (reader.canRead() && reader.peek() != ' ') throw CommandSyntaxException.at("Expected whitespace to end one argument, but found trailing data", reader);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            List<ParseResults.Parsed<S>> parsed = new ArrayList<>(nodes);
            parsed.add(new ParseResults.Parsed<>(child, in.getCursor(), reader.getCursor()));
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parse(child, reader, source, parsed, parsedArgs);
            } else {
                result = new ParseResults<>(new CommandContext<>(source, in.getString(), parsedArgs, child.getCommand()), reader, Map.of(), parsed);
            }
            if (best == null || result.rank() < best.rank()) best = result;
        }
        return best != null ? best : new ParseResults<>(new CommandContext<>(source, in.getString(), args, node.getCommand()), in, errors, nodes);
    }

    /** A literal matching the next word is the only candidate; otherwise every argument child is. */
    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader in) {
        String text = in.getString();
        int end = text.indexOf(' ', in.getCursor());
        CommandNode<S> literal = node.getChild(text.substring(in.getCursor(), end < 0 ? text.length() : end));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        return node.getChildren().stream().filter(c -> c instanceof ArgumentCommandNode).toList();
    }

    /** Completes the last (possibly partial) word: asks each usable child of the last complete node. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> context = parse.getContext();
        String input = context.getInput();
        List<ParseResults.Parsed<S>> nodes = parse.nodes;
        boolean partial = !nodes.isEmpty() && !parse.getReader().canRead() && nodes.get(nodes.size() - 1).end() == input.length();
        int complete = partial ? nodes.size() - 1 : nodes.size();
        CommandNode<S> parent = complete == 0 ? root : nodes.get(complete - 1).node();
        int start = partial ? nodes.get(complete).start() : complete == 0 ? 0 : Math.min(input.length(), nodes.get(complete - 1).end() + 1);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)));
            } catch (CommandSyntaxException ignored) {
            }
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new))
                .thenApply(v -> Suggestions.merge(input, futures.stream().map(CompletableFuture::join).toList()));
    }
}
