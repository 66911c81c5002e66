/*
 * Drives BossBattleAI through real boss battles. Three boss definitions go into one shared data
 * pack before a single server starts. Each case builds the player's party, starts a singles battle
 * against a freshly made boss and asks the boss's AI actor for its actions, reading the first one
 * as a Showdown string. Optional hooks adjust the boss Pokémon before the battle and the actor
 * after it, and each battle is ended before its answer is returned. The last case checks TypeChart
 * directly on battle wrappers built without any battle.
 */
package com.belnerel.battle.ai;

import static com.belnerel.BossBattleFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.belnerel.TestServer;
import com.belnerel.battle.ai.utils.TypeChart;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import kotlin.Unit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BossBattleAITest {
    /**
     * Shared by all tests in the class and built once in startServer, because the pack must be
     * written before the server is given it.
     */
    private static TestServer ts;

    @BeforeAll
    static void startServer(@TempDir Path pack) throws Exception {
        writeBoss(pack, "sparky", "pikachu", "1v1", "\"thunderbolt\", \"flamethrower\"");
        writeBoss(pack, "snorly", "snorlax", "1v1", "\"recover\", \"tackle\"");
        writeBoss(pack, "zappy", "pikachu", "1v1", "\"thunderbolt\", \"tackle\"");
        ts = new TestServer(pack);
    }

    /** The boss's answer for its turn, as the host asks its actor each turn. */
    private static String choice(String bossId, String foe, Consumer<Pokemon> bossSetup, Consumer<AIBattleActor> actorSetup) {
        // The party is cleared first so the given foe is the player's only Pokémon, which makes it
        // p1a in every answer.
        clearParty(ts.player);
        give(ts.player, foe, 50);
        Pokemon boss = boss(bossId, 50);
        bossSetup.accept(boss);
        PokemonBattle battle = battle(start(ts.player, boss, BattleFormat.Companion.getGEN_9_SINGLES(), false));
        // The boss side's first actor is cast to AIBattleActor; the assertion below fails the case
        // if its AI is not BossBattleAI.
        AIBattleActor actor = (AIBattleActor) battle.getSide2().getActors()[0];
        assertInstanceOf(BossBattleAI.class, actor.getBattleAI());
        actorSetup.accept(actor);
        // Only the first action is read, the boss's one slot in singles.
        String answer = actor.chooseActions().get(0).toShowdownString();
        battle.end();
        return answer;
    }

    private static String choice(String bossId, String foe) {
        return choice(bossId, foe, boss -> { }, actor -> { });
    }

    @Test
    void prefersSuperEffectiveDamageOverResisted() {
        // Gyarados is Water/Flying, so Electric hits it for 2 x 2 = 4 while Fire is resisted by
        // Water; thunderbolt wins and is aimed at p1a.
        assertEquals("move thunderbolt p1a", choice("sparky", "gyarados"));
    }

    @Test
    void healsWhenLow() {
        assertEquals("move tackle p1a", choice("snorly", "magikarp"), "no heal above the threshold");
        // At a fifth of max health the boss picks recover, and the answer names no target.
        assertEquals("move recover", choice("snorly", "magikarp", boss -> boss.setCurrentHealth(boss.getMaxHealth() / 5), a -> { }));
    }

    @Test
    void neverAimsADamagingMoveAtAnImmuneTarget() {
        // Onix is Rock/Ground and Ground is immune to Electric, so tackle is chosen even though
        // thunderbolt comes first in the move list.
        assertEquals("move tackle p1a", choice("zappy", "onix"));
    }

    @Test
    void forcedSwitchWithoutBenchPassesAndNoUsableMoveLeavesTheChoiceToTheEngine() {
        // A request marked as a forced switch, with no bench Pokémon to bring in, is answered with
        // pass.
        assertEquals("pass", choice("zappy", "pikachu", boss -> { },
                actor -> actor.setRequest(new ShowdownActionRequest(null, null, List.of(true), false))));
        // With every move's PP set to 0 nothing is usable, and the answer is default.
        assertEquals("default", choice("zappy", "pikachu", boss -> boss.getMoveSet().forEach(m -> m.setCurrentPp(0)), a -> { }));
    }

    @Test
    void typeEffectivenessMultipliesOverBothTypes() {
        // Ground's immunity to Electric makes the product 0 whatever Rock contributes.
        assertEquals(0.0, TypeChart.getEffectiveness(ElementalTypes.ELECTRIC, battler("onix")));
        assertEquals(2.0, TypeChart.getEffectiveness(ElementalTypes.FIRE, battler("bulbasaur")));
        // Garchomp is Dragon/Ground and both types are weak to Ice, so 2 x 2 = 4.
        assertEquals(4.0, TypeChart.getEffectiveness(ElementalTypes.ICE, battler("garchomp")));
        // Charizard is Fire/Flying and both types resist Grass, so 0.5 x 0.5 = 0.25.
        assertEquals(0.25, TypeChart.getEffectiveness(ElementalTypes.GRASS, battler("charizard")));
        assertEquals(1.0, TypeChart.getEffectiveness(ElementalTypes.WATER, battler("pikachu")));
    }

    /**
     * Wraps a bare Pokémon of the named species in a BattlePokemon with a no-op callback, which is
     * enough for a type lookup.
     */
    private static BattlePokemon battler(String species) {
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(PokemonSpecies.INSTANCE.getByName(species));
        return new BattlePokemon(pokemon, pokemon, e -> Unit.INSTANCE);
    }
}
