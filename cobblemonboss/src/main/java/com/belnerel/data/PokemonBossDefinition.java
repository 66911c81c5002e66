/*
 * Turns one boss definition in JSON into nested records, then answers spawn and variant questions
 * from them. fromJson reads the top-level identity fields and hands each sub-object to its own
 * parser: spawn rule, reward rule, optional punish rule and the list of random configs. Each
 * parser checks its input and builds records whose compact constructors replace null lists and
 * check ranges, so bad input fails while loading as an exception. At run time, canSpawn needs both
 * the biome test and the time test of the spawn rule to pass. getRandomConfig picks one parsed
 * variant for each spawned boss.
 */
package com.belnerel.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/**
 * The punishRule component is null when the JSON has no punish_rule or when every punish entry was
 * dropped; randomConfigs holds the variants that getRandomConfig chooses between.
 */
public record PokemonBossDefinition(
        String uniqueId,
        String displayName,
        ResourceLocation speciesId,
        PokemonBossDefinition.SpawnRule spawnRule,
        PokemonBossDefinition.RewardRule rewardRule,
        PokemonBossDefinition.PunishRule punishRule,
        List<PokemonBossDefinition.RandomBossConfig> randomConfigs
) {

    /**
     * The constant names are lowercase because parseSpawnRule lowercases the JSON strings before
     * calling valueOf. all_day works as a wildcard in canSpawnAtTime.
     */
    public enum SpawnTime {
        all_day,
        early_morning,
        morning,
        noon,
        afternoon,
        dusk,
        night,
        midnight
    }

    /**
     * Found by lowercased valueOf in parseSpawnRule, so "LAND" and "land" give the same constant,
     * and an unknown name throws IllegalArgumentException.
     */
    public enum SpawnLocation {
        land,
        water_surface,
        underwater,
        cave,
        sky,
        lava
    }

    /**
     * parseEffortValues and parseEvsPenalty use these names as JSON keys through valueOf without
     * lowercasing, so keys must match exactly, for example "special_attack".
     */
    public enum EffortValueType {
        hp,
        attack,
        defense,
        special_attack,
        special_defense,
        speed
    }

    /**
     * Used as exact, case-sensitive JSON keys by parseIvsPenalty; "Speed" would throw instead of
     * matching speed.
     */
    public enum IndividualValueType {
        hp,
        attack,
        defense,
        special_attack,
        special_defense,
        speed
    }

    /**
     * Each constant fixes how many player slots face the boss; every constant shown has one boss
     * slot.
     */
    public enum BattleMode {
        one_vs_one(1, 1),
        two_vs_one(2, 1),
        three_vs_one(3, 1),
        four_vs_one(4, 1),
        five_vs_one(5, 1),
        six_vs_one(6, 1);

        private final int playerSlots;
        private final int bossSlots;

        BattleMode(int playerSlots, int bossSlots) {
            this.playerSlots = playerSlots;
            this.bossSlots = bossSlots;
        }

        public int playerSlots() {
            return playerSlots;
        }

        public int bossSlots() {
            return bossSlots;
        }

        /**
         * Sets the upper bound that RandomBossConfig puts on actions_per_turn; for example
         * three_vs_one allows at most 3. The cap of 6 equals the largest playerSlots of any
         * constant.
         */
        public int maxActionsPerTurn() {
            return Math.min(6, playerSlots);
        }

        /**
         * Null or blank input gives one_vs_one. Otherwise the input is trimmed and lowercased, and
         * both the short form ("2V1") and the constant name ("two_vs_one") are accepted. Anything
         * else throws.
         */
        public static BattleMode fromString(String raw) {
            if (raw == null || raw.isBlank()) {
                return one_vs_one;
            }
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "1v1", "one_vs_one" -> one_vs_one;
                case "2v1", "two_vs_one" -> two_vs_one;
                case "3v1", "three_vs_one" -> three_vs_one;
                case "4v1", "four_vs_one" -> four_vs_one;
                case "5v1", "five_vs_one" -> five_vs_one;
                case "6v1", "six_vs_one" -> six_vs_one;
                default -> throw new IllegalArgumentException("Unknown battle mode: " + raw);
            };
        }
    }

    /**
     * Decides how a configured battle stat combines with the Pokémon's real stat in resolve.
     */
    public enum BattleStatMode {
        exact,
        minimum,
        maximum;

        /**
         * Null or blank gives exact; matching ignores case and surrounding spaces, and unknown
         * text throws.
         */
        public static BattleStatMode fromString(String raw) {
            if (raw == null || raw.isBlank()) {
                return exact;
            }
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "exact" -> exact;
                case "minimum" -> minimum;
                case "maximum" -> maximum;
                default -> throw new IllegalArgumentException("Unknown battle stat mode: " + raw);
            };
        }

        /**
         * exact replaces the real stat; minimum is a floor and maximum is a ceiling. With a
         * configured 100: minimum turns an actual 80 into 100 but keeps 120; maximum turns an
         * actual 120 into 100 but keeps 80.
         */
        public int resolve(int actualValue, int configuredValue) {
            return switch (this) {
                case exact -> configuredValue;
                case minimum -> Math.max(actualValue, configuredValue);
                case maximum -> Math.min(actualValue, configuredValue);
            };
        }
    }

    /**
     * A single stat override. The value must be positive, and a missing mode falls back to exact.
     */
    public record BattleStatRule(
            int value,
            BattleStatMode mode
    ) {
        public BattleStatRule {
            if (value <= 0) {
                throw new IllegalArgumentException("battle stat value must be > 0");
            }
            mode = mode == null ? BattleStatMode.exact : mode;
        }

        public int resolve(int actualValue) {
            return mode.resolve(actualValue, value);
        }
    }

    /**
     * All six stats must be given together. parseCustomBattleStats already rejects a missing key
     * with its own message, so these checks matter when the record is built directly.
     */
    public record CustomBattleStats(
            BattleStatRule hp,
            BattleStatRule attack,
            BattleStatRule defense,
            BattleStatRule specialAttack,
            BattleStatRule specialDefense,
            BattleStatRule speed
    ) {
        public CustomBattleStats {
            Objects.requireNonNull(hp, "custom_battle_stats.hp cannot be null");
            Objects.requireNonNull(attack, "custom_battle_stats.attack cannot be null");
            Objects.requireNonNull(defense, "custom_battle_stats.defense cannot be null");
            Objects.requireNonNull(specialAttack, "custom_battle_stats.special_attack cannot be null");
            Objects.requireNonNull(specialDefense, "custom_battle_stats.special_defense cannot be null");
            Objects.requireNonNull(speed, "custom_battle_stats.speed cannot be null");
        }
    }

    /**
     * Biome IDs are kept as the raw configured strings and compared by string equality. Tags are
     * kept as parsed ResourceLocations.
     */
    public record SpawnRule(
            List<SpawnLocation> spawnLocations,
            List<SpawnTime> spawnTimes,
            List<String> spawnBiomeIds,          // List of specific biome IDs
            List<ResourceLocation> spawnBiomeTags,       // List of biome tags
            int spawnWeight
    ) {
        /**
         * Replacing null lists here lets parsers and callers pass null while the query methods
         * still see empty lists.
         */
        public SpawnRule {
            if (spawnLocations == null) spawnLocations = new ArrayList<>();
            if (spawnTimes == null) spawnTimes = new ArrayList<>();
            if (spawnBiomeIds == null) spawnBiomeIds = new ArrayList<>();
            if (spawnBiomeTags == null) spawnBiomeTags = new ArrayList<>();
        }

        /**
         * An empty time list means the boss never spawns, not that it spawns at any time. If
         * all_day is in the list, every time passes.
         */
        public boolean canSpawnAtTime(SpawnTime time) {
            if (spawnTimes == null || spawnTimes.isEmpty()) return false;
            return spawnTimes.contains(SpawnTime.all_day) || spawnTimes.contains(time);
        }

        /**
         * Returns false when neither IDs nor tags are configured. Otherwise it first tests an
         * exact string match of biomeId against the stored IDs, with no namespace added, and then
         * tests tag membership through the holder.
         */
        public boolean canSpawnInBiome(String biomeId, Holder<Biome> biomeHolder) {
            boolean hasBiomeIds = spawnBiomeIds != null && !spawnBiomeIds.isEmpty();
            boolean hasBiomeTags = spawnBiomeTags != null && !spawnBiomeTags.isEmpty();

            if (!hasBiomeIds && !hasBiomeTags) {
                return false;
            }

            // 先匹配具体生物群系 ID
            if (hasBiomeIds && spawnBiomeIds.contains(biomeId)) {
                return true;
            }

            // 再匹配生物群系标签（无效 tag 在解析阶段已阻断）
            if (hasBiomeTags && biomeHolder != null) {
                // A TagKey is built for each configured tag on every call. The first tag the
                // holder belongs to ends the search.
                for (ResourceLocation tagId : spawnBiomeTags) {
                    TagKey<Biome> tag = TagKey.create(Registries.BIOME, tagId);
                    if (biomeHolder.is(tag)) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Returns a new list in the configured order, so a caller can reorder or trim it without
         * changing the rule.
         */
        public List<SpawnLocation> getPrioritizedLocations() {
            return new ArrayList<>(spawnLocations);
        }
    }

    // ==================== Reward Penalty Rules ====================

    public record RewardItem(
            ResourceLocation itemId,  // optional: null for command-only rewards
            int count,                // number of items to give (1 if not specified)
            String command,           // optional: command to execute (null for item-only rewards)
            double chance             // probability 0.0~1.0 (default -1.0 = no custom chance)
    ) {
        /**
         * Item and command rewards can both be set on one entry, so isItemReward and
         * isCommandReward can both be true.
         */
        public boolean isItemReward() {
            return itemId != null;
        }

        public boolean isCommandReward() {
            return command != null && !command.isBlank();
        }

        /**
         * Only a strictly positive chance counts as custom. The unset default of -1.0 and an
         * explicit 0.0 both report false here.
         */
        public boolean useCustomChance() {
            return chance > 0.0;
        }
    }

    public record RewardRule(List<RewardItem> rewardItems) {}

    /**
     * parsePunishRule stores only positive EV and IV deductions and a level of 0 or more. An entry
     * is kept only if at least one penalty or a command is present.
     */
    public record PunishItem(
            int level,                                    // level deduction (0 = no deduction)
            Map<EffortValueType, Integer> evs,            // EV deductions
            Map<IndividualValueType, Integer> ivs,        // IV deductions
            String command,                               // optional: command to execute
            double chance                                 // probability 0.0~1.0 (default -1.0 = no custom chance)
    ) {
        public boolean hasLevelPenalty() {
            return level > 0;
        }

        public boolean hasEffortPenalty() {
            // An empty map or a map of only non-positive values counts as no penalty; one positive
            // deduction is enough.
            return evs != null && !evs.isEmpty() && evs.values().stream().anyMatch(v -> v > 0);
        }

        public boolean hasIndividualPenalty() {
            return ivs != null && !ivs.isEmpty() && ivs.values().stream().anyMatch(v -> v > 0);
        }

        public boolean isCommandPunish() {
            return command != null && !command.isBlank();
        }

        public boolean useCustomChance() {
            return chance > 0.0;
        }
    }

    public record PunishRule(List<PunishItem> punishItems) {
        /**
         * Swapping null for an empty list lets hasPunish and callers iterate without a null check.
         */
        public PunishRule {
            if (punishItems == null) punishItems = new ArrayList<>();
        }

        public boolean hasPunish() {
            return punishItems != null && !punishItems.isEmpty();
        }
    }

    // Phase skill: move set replacement at HP threshold
    public record PhaseSkillConfig(
            int hpPercent,                // HP percentage threshold (1-100)
            List<String> moves            // replacement move set (up to 4 moves)
    ) {
        /**
         * Only the 1–100 range is checked here. The rule of one to four moves and the ban on
         * duplicate thresholds are checked in parsePhaseSkills.
         */
        public PhaseSkillConfig {
            if (hpPercent < 1 || hpPercent > 100) {
                throw new IllegalArgumentException("phase_skills.hp_percent must be between 1 and 100");
            }

            if (moves == null) {
                moves = new ArrayList<>();
            }
        }
    }

    /**
     * One possible boss variant. customBattleStats may be null, and effort values are stored
     * without range checks; isEffortValuesValid tests them on demand.
     */
    public record RandomBossConfig(
            boolean shiny,
            Map<EffortValueType, Integer> effortValues,
            CustomBattleStats customBattleStats,
            List<String> moves,
            String nature,
            String ability,
            String form,  // Pokemon form/development (e.g., "alola")
            List<ResourceLocation> heldItems,  // Items Pokemon can hold
            List<PhaseSkillConfig> phaseSkills,  // Phase trigger moves
            BattleMode battleMode,
            int actionsPerTurn
    ) {
        /**
         * Checks actionsPerTurn against the fixed 1–6 range first, then against the battle mode's
         * limit. For example, two_vs_one with actions_per_turn 3 passes the first check but fails
         * the second, since the limit is 2.
         */
        public RandomBossConfig {
            if (effortValues == null) effortValues = new EnumMap<>(EffortValueType.class);
            if (moves == null) moves = new ArrayList<>();
            if (heldItems == null) heldItems = new ArrayList<>();
            if (phaseSkills == null) phaseSkills = new ArrayList<>();
            if (battleMode == null) battleMode = BattleMode.one_vs_one;
            if (actionsPerTurn < 1) throw new IllegalArgumentException("actions_per_turn must be >= 1");
            if (actionsPerTurn > 6) throw new IllegalArgumentException("actions_per_turn cannot be > 6");
            if (actionsPerTurn > battleMode.maxActionsPerTurn()) {
                throw new IllegalArgumentException("actions_per_turn (" + actionsPerTurn + ") cannot exceed battle_mode limit ("
                        + battleMode.maxActionsPerTurn() + ") for " + battleMode);
            }
            // customBattleStats is nullable (optional field)
        }

        /**
         * Valid when the sum is at most 510 and each value is within 0–252. For example 252 + 252
         * + 6 = 510 passes, while 252 + 252 + 7 fails on the total. A negative value lowers the
         * sum but is still caught by the loop.
         */
        public boolean isEffortValuesValid() {
            int total = effortValues.values().stream().mapToInt(Integer::intValue).sum();
            if (total > 510) return false;
            
            for (Map.Entry<EffortValueType, Integer> entry : effortValues.entrySet()) {
                if (entry.getValue() < 0 || entry.getValue() > 252) return false;
            }
            return true;
        }
    }

    /**
     * unique_id, display_name, species_id, spawn_rule, reward_rule and random_configs are
     * required. Gson returns null for a missing member, so leaving any of them out ends in an
     * exception, not a default.
     */
    public static PokemonBossDefinition fromJson(JsonObject json) {
        String uniqueId = json.get("unique_id").getAsString();
        if (uniqueId.isBlank()) {
            throw new IllegalArgumentException("PokemonBossDefinition unique_id cannot be blank");
        }
        String displayName = json.get("display_name").getAsString();
        // ResourceLocation.parse throws on a malformed species ID, so the whole definition is
        // rejected.
        ResourceLocation speciesId = ResourceLocation.parse(json.get("species_id").getAsString());

        SpawnRule spawnRule = parseSpawnRule(json.getAsJsonObject("spawn_rule"));
        RewardRule rewardRule = parseRewardRule(json.getAsJsonObject("reward_rule"));

        // Parse optional punish_rule (absent field → null)
        PunishRule punishRule = null;
        // An explicit JSON null is treated like a missing punish_rule. A rule left with no items
        // after filtering is stored as null, so getPunishRule gives null in both cases.
        if (json.has("punish_rule") && !json.get("punish_rule").isJsonNull()) {
            punishRule = parsePunishRule(json.getAsJsonObject("punish_rule"));
            // If parsed punish rule has no items, treat as null
            if (punishRule != null && !punishRule.hasPunish()) {
                punishRule = null;
            }
        }

        // Parsed last, after the spawn and reward rules, so an error in those rules is raised
        // before the configs are read.
        List<RandomBossConfig> randomConfigs = parseRandomConfigs(json.getAsJsonArray("random_configs"));

        return new PokemonBossDefinition(
                uniqueId,
                displayName,
                speciesId,
                spawnRule,
                rewardRule,
                punishRule,
                randomConfigs
        );
    }

    /**
     * The spawn_locations, spawn_times and spawn_biomes arrays are optional and leave empty lists
     * when absent. spawn_weight is required and has no range check here.
     */
    private static SpawnRule parseSpawnRule(JsonObject spawnRuleJson) {
        List<SpawnLocation> spawnLocations = new ArrayList<>();
        List<SpawnTime> spawnTimes = new ArrayList<>();
        List<String> spawnBiomeIds = new ArrayList<>();
        List<ResourceLocation> spawnBiomeTags = new ArrayList<>();

        // Handle spawn locations (optional)
        if (spawnRuleJson.has("spawn_locations") && !spawnRuleJson.get("spawn_locations").isJsonNull()) {
            JsonArray locationsArray = spawnRuleJson.getAsJsonArray("spawn_locations");
            for (JsonElement element : locationsArray) {
                // An unknown location name throws IllegalArgumentException from valueOf and stops
                // loading the definition.
                spawnLocations.add(SpawnLocation.valueOf(element.getAsString().toLowerCase(Locale.ROOT)));
            }
        }

        // Handle spawn times (optional)
        if (spawnRuleJson.has("spawn_times") && !spawnRuleJson.get("spawn_times").isJsonNull()) {
            JsonArray timesArray = spawnRuleJson.getAsJsonArray("spawn_times");
            for (JsonElement element : timesArray) {
                spawnTimes.add(SpawnTime.valueOf(element.getAsString().toLowerCase(Locale.ROOT)));
            }
        }

        // Handle spawn biomes (optional): entries prefixed with # are biome tags, others are biome IDs.
        if (spawnRuleJson.has("spawn_biomes") && !spawnRuleJson.get("spawn_biomes").isJsonNull()) {
            JsonArray biomesArray = spawnRuleJson.getAsJsonArray("spawn_biomes");
            for (JsonElement element : biomesArray) {
                // Entries are trimmed, and blank strings are skipped instead of rejected.
                String entry = element.getAsString().trim();
                if (entry.isBlank()) {
                    continue;
                }

                // A leading # marks a tag; for example "#minecraft:is_forest" is stored as the tag
                // minecraft:is_forest.
                if (entry.startsWith("#")) {
                    String tagPath = entry.substring(1);
                    // tryParse is used as a format check so a bad entry gives a message naming the
                    // original text, and parse then builds the value.
                    if (ResourceLocation.tryParse(tagPath) == null) {
                        throw new IllegalArgumentException("Invalid biome tag format: " + entry);
                    }
                    spawnBiomeTags.add(ResourceLocation.parse(tagPath));
                } else {
                    if (ResourceLocation.tryParse(entry) == null) {
                        throw new IllegalArgumentException("Invalid biome ID format: " + entry);
                    }
                    // The trimmed string is stored as written, not a normalised ResourceLocation,
                    // so canSpawnInBiome compares against exactly this text.
                    spawnBiomeIds.add(entry);
                }
            }
        }

        // Parse spawn weight
        int spawnWeight = spawnRuleJson.get("spawn_weight").getAsInt();

        return new SpawnRule(spawnLocations, spawnTimes, spawnBiomeIds, spawnBiomeTags, spawnWeight);
    }

    /**
     * reward_items is required. Each object may give an item, a command or both; entries with
     * neither are dropped.
     */
    private static RewardRule parseRewardRule(JsonObject rewardRuleJson) {
        List<RewardItem> rewardItems = new ArrayList<>();

        JsonArray itemsArray = rewardRuleJson.getAsJsonArray("reward_items");
        for (JsonElement itemElement : itemsArray) {
            // Entries that are not JSON objects are skipped without an error.
            if (!itemElement.isJsonObject()) continue;

            JsonObject itemJson = itemElement.getAsJsonObject();

            // Parse item reward fields
            ResourceLocation itemId = null;
            int count = 1;
            String command = null;
            double chance = -1.0;

            if (itemJson.has("item_id") && !itemJson.get("item_id").isJsonNull()) {
                String itemIdStr = itemJson.get("item_id").getAsString();
                // A malformed item_id is dropped without an error, leaving itemId null. The entry
                // then survives only if it also has a command.
                if (ResourceLocation.tryParse(itemIdStr) != null) {
                    itemId = ResourceLocation.parse(itemIdStr);
                }
                // count is read only together with a valid or invalid item_id, defaults to 1 and
                // has no range check.
                if (itemJson.has("count")) {
                    count = itemJson.get("count").getAsInt();
                }
            }

            // Parse optional command field
            if (itemJson.has("command") && !itemJson.get("command").isJsonNull()) {
                command = itemJson.get("command").getAsString().trim();
            }

            // Parse optional custom chance (default -1.0 = no custom chance)
            if (itemJson.has("chance") && !itemJson.get("chance").isJsonNull()) {
                chance = itemJson.get("chance").getAsDouble();
            }

            // Must have at least itemId or command
            if (itemId == null && (command == null || command.isBlank())) continue;
            
            // Reached only when itemId is set or command is non-blank after trimming.
            rewardItems.add(new RewardItem(itemId, count, command, chance));
        }

        return new RewardRule(rewardItems);
    }

    /**
     * An absent or null punish_items gives an empty rule, which fromJson turns into null.
     */
    private static PunishRule parsePunishRule(JsonObject punishRuleJson) {
        List<PunishItem> punishItems = new ArrayList<>();

        if (punishRuleJson.has("punish_items") && !punishRuleJson.get("punish_items").isJsonNull()) {
            JsonArray itemsArray = punishRuleJson.getAsJsonArray("punish_items");
            for (JsonElement itemElement : itemsArray) {
                if (!itemElement.isJsonObject()) continue;

                JsonObject itemJson = itemElement.getAsJsonObject();

                int level = 0;
                Map<EffortValueType, Integer> evs = new EnumMap<>(EffortValueType.class);
                Map<IndividualValueType, Integer> ivs = new EnumMap<>(IndividualValueType.class);
                String command = null;
                double chance = -1.0;

                // Parse optional level penalty
                if (itemJson.has("level") && !itemJson.get("level").isJsonNull()) {
                    // Negative levels are clamped to 0, which then counts as no level penalty.
                    level = Math.max(0, itemJson.get("level").getAsInt());
                }

                // Parse optional EV penalties
                if (itemJson.has("evs") && !itemJson.get("evs").isJsonNull()) {
                    // The helper keeps only positive deductions, so the map may come back empty.
                    evs = parseEvsPenalty(itemJson.getAsJsonObject("evs"));
                }

                // Parse optional IV penalties
                if (itemJson.has("ivs") && !itemJson.get("ivs").isJsonNull()) {
                    ivs = parseIvsPenalty(itemJson.getAsJsonObject("ivs"));
                }

                // Parse optional command field
                if (itemJson.has("command") && !itemJson.get("command").isJsonNull()) {
                    command = itemJson.get("command").getAsString().trim();
                }

                // Parse optional custom chance
                if (itemJson.has("chance") && !itemJson.get("chance").isJsonNull()) {
                    chance = itemJson.get("chance").getAsDouble();
                }

                // Must have at least one penalty type or a command
                boolean hasPenalty = level > 0
                        || (!evs.isEmpty() && evs.values().stream().anyMatch(v -> v > 0))
                        || (!ivs.isEmpty() && ivs.values().stream().anyMatch(v -> v > 0))
                        || (command != null && !command.isBlank());
                // This applies the same tests as the PunishItem has-penalty methods, so every
                // stored item reports at least one penalty or a command.
                if (hasPenalty) {
                    punishItems.add(new PunishItem(level, evs, ivs, command, chance));
                }
            }
        }

        return new PunishRule(punishItems);
    }

    /**
     * Keys must be exact EffortValueType names, and an unknown key throws. Zero and negative
     * values are dropped; for example {"hp":4,"speed":0} gives {hp=4}.
     */
    private static Map<EffortValueType, Integer> parseEvsPenalty(JsonObject evsJson) {
        Map<EffortValueType, Integer> evs = new EnumMap<>(EffortValueType.class);
        for (Map.Entry<String, JsonElement> entry : evsJson.entrySet()) {
            EffortValueType type = EffortValueType.valueOf(entry.getKey());
            int value = entry.getValue().getAsInt();
            if (value > 0) {
                evs.put(type, value);
            }
        }
        return evs;
    }

    /**
     * Same rules as parseEvsPenalty, for IndividualValueType keys.
     */
    private static Map<IndividualValueType, Integer> parseIvsPenalty(JsonObject ivsJson) {
        Map<IndividualValueType, Integer> ivs = new EnumMap<>(IndividualValueType.class);
        for (Map.Entry<String, JsonElement> entry : ivsJson.entrySet()) {
            IndividualValueType type = IndividualValueType.valueOf(entry.getKey());
            int value = entry.getValue().getAsInt();
            if (value > 0) {
                ivs.put(type, value);
            }
        }
        return ivs;
    }

    /**
     * Each element must be a JSON object; Gson's getAsJsonObject throws otherwise. An empty array
     * gives an empty list, and getRandomConfig then returns null.
     */
    private static List<RandomBossConfig> parseRandomConfigs(JsonArray configsArray) {
        List<RandomBossConfig> configs = new ArrayList<>();

        for (JsonElement configElement : configsArray) {
            JsonObject configJson = configElement.getAsJsonObject();

            // shiny is required, so a missing value fails while loading.
            boolean shiny = configJson.get("shiny").getAsBoolean();

            // Parse effort values (may be absent in minimal configs)
            Map<EffortValueType, Integer> effortValues = new EnumMap<>(EffortValueType.class);
            if (configJson.has("effort_values") && !configJson.get("effort_values").isJsonNull()) {
                effortValues = parseEffortValues(configJson.getAsJsonObject("effort_values"));
            }

            // Parse optional custom battle stats (all-or-none, validated in constructor).
            CustomBattleStats customBattleStats = null;
            if (configJson.has("custom_battle_stats") && !configJson.get("custom_battle_stats").isJsonNull()) {
                customBattleStats = parseCustomBattleStats(configJson.getAsJsonObject("custom_battle_stats"));
            }

            // Parse moves
            List<String> moves = new ArrayList<>();
            // moves is required. Unlike phase skills, there is no limit on how many moves can be
            // listed here.
            JsonArray movesArray = configJson.getAsJsonArray("moves");
            for (JsonElement moveElement : movesArray) {
                moves.add(moveElement.getAsString());
            }

            // Parse optional fields (nature, ability, form)
            String nature = configJson.has("nature") ? configJson.get("nature").getAsString() : "hardy";
            String ability = configJson.has("ability") ? configJson.get("ability").getAsString() : "";
            String form = configJson.has("form") ? configJson.get("form").getAsString() : "";

            // Parse held items (optional, defaults to empty)
            List<ResourceLocation> heldItems = new ArrayList<>();
            if (configJson.has("held_items") && !configJson.get("held_items").isJsonNull()) {
                JsonArray itemsArray = configJson.getAsJsonArray("held_items");
                for (JsonElement itemElement : itemsArray) {
                    // Malformed held item IDs throw here, unlike reward item IDs, which are
                    // dropped.
                    heldItems.add(ResourceLocation.parse(itemElement.getAsString()));
                }
            }

            // Parse phase skills (optional, defaults to empty)
            List<PhaseSkillConfig> phaseSkills = new ArrayList<>();
            if (configJson.has("phase_skills") && !configJson.get("phase_skills").isJsonNull()) {
                phaseSkills = parsePhaseSkills(configJson.getAsJsonArray("phase_skills"));
            }

            // Parse battle mode / player actions per turn (optional, defaults to 1v1 / 1 action)
            BattleMode battleMode = BattleMode.one_vs_one;
            if (configJson.has("battle_mode") && !configJson.get("battle_mode").isJsonNull()) {
                // Absent or null uses one_vs_one; unknown text throws from fromString.
                battleMode = BattleMode.fromString(configJson.get("battle_mode").getAsString());
            }
            int actionsPerTurn = 1;
            if (configJson.has("actions_per_turn") && !configJson.get("actions_per_turn").isJsonNull()) {
                // The value is not checked here; the RandomBossConfig constructor on the next step
                // rejects values outside 1–6 or above the mode's limit.
                actionsPerTurn = configJson.get("actions_per_turn").getAsInt();
            }

            configs.add(new RandomBossConfig(shiny, effortValues, customBattleStats, moves, nature, ability, form, heldItems, phaseSkills, battleMode,
                    actionsPerTurn));
        }

        return configs;
    }

    /**
     * Stats are read in a fixed order, so the first missing or invalid stat in that order decides
     * the error message.
     */
    private static CustomBattleStats parseCustomBattleStats(JsonObject obj) {
        return new CustomBattleStats(
                parseRequiredBattleStatRule(obj, "hp"),
                parseRequiredBattleStatRule(obj, "attack"),
                parseRequiredBattleStatRule(obj, "defense"),
                parseRequiredBattleStatRule(obj, "special_attack"),
                parseRequiredBattleStatRule(obj, "special_defense"),
                parseRequiredBattleStatRule(obj, "speed")
        );
    }

    /**
     * The stat must be a JSON object with a positive value. mode is optional and falls back to
     * exact.
     */
    private static BattleStatRule parseRequiredBattleStatRule(JsonObject root, String key) {
        if (!root.has(key) || root.get(key).isJsonNull() || !root.get(key).isJsonObject()) {
            throw new IllegalArgumentException("custom_battle_stats." + key + " must be an object");
        }
        JsonObject statObject = root.getAsJsonObject(key);
        int value = getRequiredPositiveInt(statObject, "value");
        BattleStatMode mode = BattleStatMode.exact;
        if (statObject.has("mode") && !statObject.get("mode").isJsonNull()) {
            mode = BattleStatMode.fromString(statObject.get("mode").getAsString());
        }
        return new BattleStatRule(value, mode);
    }

    /**
     * Missing, null and non-positive values throw with the key in the message. A value that is not
     * a number throws from Gson's getAsInt.
     */
    private static int getRequiredPositiveInt(JsonObject obj, String key) {
        if (!obj.has(key) || obj.get(key).isJsonNull()) {
            throw new IllegalArgumentException("missing required positive int field: " + key);
        }
        int value = obj.get(key).getAsInt();
        if (value <= 0) {
            throw new IllegalArgumentException(key + " must be > 0");
        }
        return value;
    }

    /**
     * Non-object entries are skipped. Each remaining entry needs hp_percent in 1–100 and one to
     * four moves. Entries keep their JSON order and are not sorted by threshold.
     */
    private static List<PhaseSkillConfig> parsePhaseSkills(JsonArray phaseArray) {
        List<PhaseSkillConfig> result = new ArrayList<>();
        for (JsonElement element : phaseArray) {
            if (!element.isJsonObject()) {
                continue;
            }

            JsonObject obj = element.getAsJsonObject();
            if (!obj.has("hp_percent") || obj.get("hp_percent").isJsonNull()) {
                throw new IllegalArgumentException("phase_skills is missing hp_percent");
            }
            int hpPercent = obj.get("hp_percent").getAsInt();
            if (hpPercent < 1 || hpPercent > 100) {
                throw new IllegalArgumentException("phase_skills.hp_percent must be between 1 and 100");
            }

            List<String> moves = new ArrayList<>();
            if (obj.has("moves") && !obj.get("moves").isJsonNull()) {
                JsonArray movesArray = obj.getAsJsonArray("moves");
                for (JsonElement moveElement : movesArray) {
                    moves.add(moveElement.getAsString());
                }
            }
            if (moves.isEmpty()) {
                throw new IllegalArgumentException("phase_skills moves cannot be empty");
            }
            if (moves.size() > 4) {
                throw new IllegalArgumentException("phase_skills moves can contain at most 4 moves");
            }

            result.add(new PhaseSkillConfig(hpPercent, moves));
        }

        // Reject duplicate thresholds.
        Set<Integer> usedPercents = new HashSet<>();
        for (PhaseSkillConfig config : result) {
            // Set.add returns false on the second sighting, so two entries that both use 50 throw
            // here. This runs only after every entry has passed its own checks.
            if (!usedPercents.add(config.hpPercent())) {
                throw new IllegalArgumentException("Duplicate hp_percent in phase_skills: " + config.hpPercent());
            }
        }

        return result;
    }

    /**
     * Unlike the penalty parsers, this keeps zero and negative values and checks no bounds. Only
     * unknown keys throw here.
     */
    private static Map<EffortValueType, Integer> parseEffortValues(JsonObject effortJson) {
        Map<EffortValueType, Integer> effortValues = new EnumMap<>(EffortValueType.class);
        
        for (Map.Entry<String, JsonElement> entry : effortJson.entrySet()) {
            EffortValueType type = EffortValueType.valueOf(entry.getKey());
            int value = entry.getValue().getAsInt();
            effortValues.put(type, value);
        }
        
        return effortValues;
    }

    /**
     * Each config is equally likely: nextInt(size) gives an index from 0 to size − 1, so with
     * three configs each has a one-in-three chance. Returns null when there are no configs.
     */
    public RandomBossConfig getRandomConfig(Random random) {
        if (randomConfigs == null || randomConfigs.isEmpty()) {
            return null;
        }
        
        int index = random.nextInt(randomConfigs.size());
        return randomConfigs.get(index);
    }

    /**
     * The biome check runs first, and the time check is skipped when the biome fails.
     */
    public boolean canSpawn(String biomeId, Holder<Biome> biomeHolder, SpawnTime time) {
        return spawnRule.canSpawnInBiome(biomeId, biomeHolder) && spawnRule.canSpawnAtTime(time);
    }

    public PunishRule getPunishRule() {
        return punishRule;
    }

    /**
     * For a definition built by fromJson, this is the same as getPunishRule() != null, because
     * empty rules are stored as null.
     */
    public boolean hasPunishRule() {
        return punishRule != null && punishRule.hasPunish();
    }
}
