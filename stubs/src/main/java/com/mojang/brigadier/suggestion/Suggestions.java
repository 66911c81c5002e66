// Stand-in for Brigadier's Suggestions: a sorted, duplicate-free list of completions.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) { this.list = list; }

    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(new Suggestions(List.of())); }

    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        // Keys ignore case, so "a" and "A" keep only the first; Brigadier keeps both.
        TreeMap<String, Suggestion> sorted = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        suggestions.forEach(s -> sorted.putIfAbsent(s.getText(), s));
        return new Suggestions(List.copyOf(sorted.values()));
    }

    public static Suggestions merge(String command, Collection<Suggestions> input) {
        return create(command, input.stream().flatMap(s -> s.list.stream()).toList());
    }
}
