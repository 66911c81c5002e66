// Stand-in for Brigadier's ParseResults: the deepest parse of a command line, its unread rest and its errors.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    record Parsed<S>(CommandNode<S> node, int start, int end) {}

    private final CommandContext<S> context;
    private final StringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;
    final List<Parsed<S>> nodes;

    ParseResults(CommandContext<S> context, StringReader reader, Map<CommandNode<S>, CommandSyntaxException> exceptions, List<Parsed<S>> nodes) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
        this.nodes = nodes;
    }

    public CommandContext<S> getContext() { return context; }
    public StringReader getReader() { return reader; }
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() { return exceptions; }

    /** Lower is better: fully read first, then error-free. */
    int rank() { return (reader.canRead() ? 2 : 0) + (exceptions.isEmpty() ? 0 : 1); }
}
