package com.belnerel.battle.ai.utils;

import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.DefaultActionResponse;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Turns scored choices into one response. A forced switch goes to the first healthy benched team
 * member, or passes when there is none. Otherwise the pick is random among the choices within
 * margin of the best weight; with no choice at all the engine picks (default).
 */
public class ResponseBuilder {
    private final ActiveBattlePokemon active;
    private final ShowdownMoveset moveset;
    private final boolean forceSwitch;
    private final List<Choice<ShowdownActionResponse>> choices = new ArrayList<>();
    private double margin;
    private Random random = BossAICommonConstants.RNG;

    private ResponseBuilder(ActiveBattlePokemon active, ShowdownMoveset moveset, boolean forceSwitch) {
        this.active = active;
        this.moveset = moveset;
        this.forceSwitch = forceSwitch;
    }

    public static ResponseBuilder create(ActiveBattlePokemon active, ShowdownMoveset moveset, boolean forceSwitch) {
        return new ResponseBuilder(active, moveset, forceSwitch);
    }

    public ResponseBuilder margin(double margin) {
        this.margin = Math.max(0.0, margin);
        return this;
    }

    public ResponseBuilder random(Random random) {
        this.random = random;
        return this;
    }

    /**
     * Adds the supplier's choices. It is not asked on a forced switch, nor without a moveset.
     */
    public ResponseBuilder suggestMoves(Function<ResponseBuilder, Stream<Choice<ShowdownActionResponse>>> supplier) {
        if (!forceSwitch && moveset != null) {
            supplier.apply(this).forEach(choices::add);
        }
        return this;
    }

    public ShowdownActionResponse response() {
        if (forceSwitch) {
            return switchResponse();
        }
        if (choices.isEmpty()) {
            return new DefaultActionResponse();
        }
        double best = choices.stream().mapToDouble(Choice::getWeight).max().orElse(0.0);
        List<Choice<ShowdownActionResponse>> pool = choices.stream().filter(c -> c.getWeight() >= best - margin).toList();
        return pool.get(random.nextInt(pool.size())).getValue();
    }

    private ShowdownActionResponse switchResponse() {
        if (active != null && active.getActor() != null) {
            for (BattlePokemon member : active.getActor().getPokemonList()) {
                if (member.getHealth() > 0 && !member.isSentOut() && !member.getGone()) {
                    return new SwitchActionResponse(member.getUuid());
                }
            }
        }
        return PassActionResponse.INSTANCE;
    }

    public static class Pair<A, B> {
        private final A first;
        private final B second;

        public Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }

        public A getFirst() {
            return first;
        }

        public B getSecond() {
            return second;
        }
    }

    /**
     * One candidate response; the label says what it is and why it scored as it did.
     */
    public static class Choice<T> {
        private final String label;
        private final T value;
        private final double weight;

        public Choice(String label, T value, double weight) {
            this.label = label;
            this.value = value;
            this.weight = weight;
        }

        public T getValue() {
            return value;
        }

        public double getWeight() {
            return weight;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
