/*
 * Feeds PokemonBossDefinition.fromJson a minimal definition whose single random config can be
 * extended by a text fragment, and checks which fragments parse and which throw
 * IllegalArgumentException. The cases cover how battle mode bounds actions per turn and the rules
 * on phase skills. They also check that custom battle stats need all six stats and a valid mode.
 */
package com.belnerel.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class PokemonBossDefinitionTest {
    private static PokemonBossDefinition parse(String configExtra) {
        // configExtra goes in through %s right after the moves array, so each fragment must begin
        // with a comma.
        JsonObject json = JsonParser.parseString("""
                {"unique_id": "b", "display_name": "B", "species_id": "cobblemon:onix",
                 "spawn_rule": {"spawn_weight": 1}, "reward_rule": {"reward_items": []},
                 "random_configs": [{"shiny": false, "moves": ["tackle"] %s}]}""".formatted(configExtra)).getAsJsonObject();
        return PokemonBossDefinition.fromJson(json);
    }

    @Test
    void battleModeBoundsActionsPerTurn() {
        // The cases fit actions_per_turn running from 1 up to the mode's player count: 3 passes in
        // 3v1, 3 fails in 2v1 and 2 fails under the default; 0 fails, and 7v1 is not a known mode.
        PokemonBossDefinition.RandomBossConfig config = parse(", \"battle_mode\": \"3v1\", \"actions_per_turn\": 3").randomConfigs().get(0);
        assertEquals(PokemonBossDefinition.BattleMode.three_vs_one, config.battleMode());
        assertThrows(IllegalArgumentException.class, () -> parse(", \"battle_mode\": \"2v1\", \"actions_per_turn\": 3"));
        assertThrows(IllegalArgumentException.class, () -> parse(", \"actions_per_turn\": 2"), "1v1 by default");
        assertThrows(IllegalArgumentException.class, () -> parse(", \"actions_per_turn\": 0"));
        assertThrows(IllegalArgumentException.class, () -> parse(", \"battle_mode\": \"7v1\""));
    }

    @Test
    void phaseSkillsAreChecked() {
        // Two phases at 50 and 20 are kept; hp_percent must be present and unique across phases, 0
        // and 101 fail, and a phase fails with no moves or with five.
        assertEquals(2, parse(", \"phase_skills\": [{\"hp_percent\": 50, \"moves\": [\"surf\"]}, {\"hp_percent\": 20, \"moves\": [\"rest\"]}]")
                .randomConfigs().get(0).phaseSkills().size());
        assertThrows(IllegalArgumentException.class, () -> parse(", \"phase_skills\": [{\"hp_percent\": 0, \"moves\": [\"surf\"]}]"));
        assertThrows(IllegalArgumentException.class, () -> parse(", \"phase_skills\": [{\"hp_percent\": 101, \"moves\": [\"surf\"]}]"));
        assertThrows(IllegalArgumentException.class, () -> parse(", \"phase_skills\": [{\"moves\": [\"surf\"]}]"));
        assertThrows(IllegalArgumentException.class,
                () -> parse(", \"phase_skills\": [{\"hp_percent\": 50, \"moves\": [\"surf\"]}, {\"hp_percent\": 50, \"moves\": [\"rest\"]}]"));
        assertThrows(IllegalArgumentException.class, () -> parse(", \"phase_skills\": [{\"hp_percent\": 50, \"moves\": []}]"));
        assertThrows(IllegalArgumentException.class,
                () -> parse(", \"phase_skills\": [{\"hp_percent\": 50, \"moves\": [\"a\", \"b\", \"c\", \"d\", \"e\"]}]"));
    }

    @Test
    void customBattleStatsMustBeComplete() {
        // All six stats with hp at 500; attack uses mode minimum, speed uses maximum and the rest
        // give no mode.
        String all = "\"hp\": {\"value\": 500}, \"attack\": {\"value\": 90, \"mode\": \"minimum\"}, \"defense\": {\"value\": 90},"
                + " \"special_attack\": {\"value\": 90}, \"special_defense\": {\"value\": 90}, \"speed\": {\"value\": 90, \"mode\": \"maximum\"}";
        PokemonBossDefinition.CustomBattleStats stats = parse(", \"custom_battle_stats\": {" + all + "}").randomConfigs().get(0).customBattleStats();
        // resolve takes the Pokémon's own stat: under minimum the 90 acts as a floor, so 120 stays
        // 120; under maximum it acts as a ceiling, so 120 becomes 90.
        assertEquals(120, stats.attack().resolve(120));
        assertEquals(90, stats.speed().resolve(120));
        // Leaving out speed, setting hp to 0 or using an unknown mode each throw.
        assertThrows(IllegalArgumentException.class,
                () -> parse(", \"custom_battle_stats\": {" + all.replace(", \"speed\": {\"value\": 90, \"mode\": \"maximum\"}", "") + "}"));
        assertThrows(IllegalArgumentException.class,
                () -> parse(", \"custom_battle_stats\": {" + all.replace("\"hp\": {\"value\": 500}", "\"hp\": {\"value\": 0}") + "}"));
        assertThrows(IllegalArgumentException.class,
                () -> parse(", \"custom_battle_stats\": {" + all.replace("\"mode\": \"minimum\"", "\"mode\": \"median\"") + "}"));
    }
}
