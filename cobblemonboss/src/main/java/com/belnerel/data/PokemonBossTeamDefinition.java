/*
 * Holds one boss team read from JSON: its id, the unique ids of its Pokémon, the structures it may
 * spawn in, its defeat rewards and an optional punish rule. The static fromJson reads snake_case
 * keys and hands nested objects to RewardDefinition.fromJson, RewardItem.fromJson and
 * parsePunishRule, which in turn calls parseEvsPenalty and parseIvsPenalty. Absent optional fields
 * become empty lists or defaults. defeatRewards always comes out non-null, while punishRule stays
 * null unless at least one valid punish item survives parsing. The instance methods answer
 * membership, structure and reward-count queries against that parsed state.
 */
package com.belnerel.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Pokemon Boss队伍定义数据模型
 * 对应JSON配置文件结构
 */
public record PokemonBossTeamDefinition(
        ResourceLocation teamId,
        List<String> pokemonUniqueIds,
        List<ResourceLocation> spawnStructures,
        RewardDefinition defeatRewards,
        PunishRule punishRule
) {
    /**
     * parseEvsPenalty looks up JSON keys with valueOf, which matches these constant names exactly,
     * so keys under evs must be these lowercase names and any other key throws
     * IllegalArgumentException.
     */
    public enum EffortValueType {
        hp, attack, defense, special_attack, special_defense, speed
    }

    /**
     * parseIvsPenalty resolves keys under ivs against these names in the same exact way.
     */
    public enum IndividualValueType {
        hp, attack, defense, special_attack, special_defense, speed
    }

    /**
     * One reward entry that may carry an item stack, a command, or both; chance is stored as
     * given, with -1.0 marking that the JSON had none.
     */
    public static class RewardItem {
        private final ResourceLocation itemId;
        private final int count;
        private final String command;
        private final double chance;

        public RewardItem(ResourceLocation itemId, int count, String command, double chance) {
            this.itemId = itemId;
            // Counts below one are raised to one, e.g. a JSON count of 0 or -3 is stored as 1.
            this.count = Math.max(1, count);
            this.command = command;
            this.chance = chance;
        }

        public ResourceLocation getItemId() { return itemId; }
        public int getCount() { return count; }
        public String getCommand() { return command; }
        public double getChance() { return chance; }
        public boolean isItemReward() { return itemId != null; }
        /**
         * A whitespace-only command counts as no command, so an entry can report neither an item
         * reward nor a command reward.
         */
        public boolean isCommandReward() { return command != null && !command.isBlank(); }
        
        public static RewardItem fromJson(JsonObject json) {
            ResourceLocation itemId = null;
            int count = 1;
            // count is read only alongside item_id; a count given next to a command alone is
            // ignored and stays 1.
            if (json.has("item_id") && !json.get("item_id").isJsonNull()) {
                itemId = ResourceLocation.parse(json.get("item_id").getAsString());
                count = json.has("count") ? json.get("count").getAsInt() : 1;
            }

            String command = null;
            if (json.has("command") && !json.get("command").isJsonNull()) {
                // Trimming turns a whitespace-only command into an empty string, which
                // isCommandReward then rejects.
                command = json.get("command").getAsString().trim();
            }

            double chance = json.has("chance") && !json.get("chance").isJsonNull()
                    ? json.get("chance").getAsDouble()
                    : -1.0;

            return new RewardItem(itemId, count, command, chance);
        }
    }

    public static class RewardDefinition {
        private final List<RewardItem> rewardItems;
        
        public RewardDefinition(List<RewardItem> rewardItems) {
            // The incoming list is copied before wrapping, so later edits to the caller's list do
            // not show through getRewardItems, and the returned view rejects modification.
            this.rewardItems = Collections.unmodifiableList(new ArrayList<>(rewardItems));
        }
        
        public List<RewardItem> getRewardItems() {
            return rewardItems;
        }
        
        public static RewardDefinition fromJson(JsonObject json) {
            List<RewardItem> rewardItems = new ArrayList<>();

            if (json.has("reward_items") && !json.get("reward_items").isJsonNull()) {
                JsonArray array = json.getAsJsonArray("reward_items");
                for (JsonElement element : array) {
                    // Elements of reward_items that are not objects are skipped instead of failing
                    // the whole team.
                    if (element.isJsonObject()) {
                        rewardItems.add(RewardItem.fromJson(element.getAsJsonObject()));
                    }
                }
            }

            return new RewardDefinition(rewardItems);
        }
    }

    public record PunishItem(
            int level,
            Map<EffortValueType, Integer> evs,
            Map<IndividualValueType, Integer> ivs,
            String command,
            double chance
    ) {
        public boolean hasLevelPenalty() { return level > 0; }
        public boolean hasEffortPenalty() {
            // Maps from parseEvsPenalty hold only positive values, so for parsed items this is
            // true exactly when the map is non-empty.
            return evs != null && !evs.isEmpty() && evs.values().stream().anyMatch(v -> v > 0);
        }
        public boolean hasIndividualPenalty() {
            return ivs != null && !ivs.isEmpty() && ivs.values().stream().anyMatch(v -> v > 0);
        }
        public boolean isCommandPunish() { return command != null && !command.isBlank(); }
        /**
         * Only a strictly positive chance counts as custom, so both the parser's -1.0 default and
         * an explicit 0.0 report false.
         */
        public boolean useCustomChance() { return chance > 0.0; }
    }

    public record PunishRule(List<PunishItem> punishItems) {
        /**
         * The compact constructor replaces a null list with an empty one, so the null test in
         * hasPunish never fires for instances built through it.
         */
        public PunishRule {
            if (punishItems == null) {
                punishItems = new ArrayList<>();
            }
        }
        public boolean hasPunish() { return punishItems != null && !punishItems.isEmpty(); }
    }

    /**
     * 从小写+下划线的JSON格式反序列化
     */
    public static PokemonBossTeamDefinition fromJson(JsonObject json) {
        // team_id is the one required key; every other top-level key has a fallback when it is
        // absent or null.
        if (!json.has("team_id") || json.get("team_id").isJsonNull()) {
            throw new IllegalArgumentException("Boss team config missing required field: team_id");
        }
        String teamIdStr = json.get("team_id").getAsString();
        ResourceLocation teamId;
        // Ids without a colon get the cobblemonboss namespace, e.g. "fire_trio" becomes
        // cobblemonboss:fire_trio, while "mymod:fire_trio" is parsed as written.
        if (teamIdStr.contains(":")) {
            teamId = ResourceLocation.parse(teamIdStr);
        } else {
            teamId = ResourceLocation.fromNamespaceAndPath("cobblemonboss", teamIdStr);
        }

        List<String> pokemonUniqueIds = parseStringList(json, "pokemon_unique_ids");
        List<ResourceLocation> spawnStructures = parseResourceLocationList(json, "spawn_structures");

        RewardDefinition defeatRewards = null;
        if (json.has("defeat_rewards") && !json.get("defeat_rewards").isJsonNull()) {
            defeatRewards = RewardDefinition.fromJson(json.getAsJsonObject("defeat_rewards"));
        } else {
            // Missing rewards yield an empty definition rather than null.
            defeatRewards = new RewardDefinition(Collections.emptyList());
        }

        PunishRule punishRule = null;
        if (json.has("punish_rule") && !json.get("punish_rule").isJsonNull()) {
            punishRule = parsePunishRule(json.getAsJsonObject("punish_rule"));
            // A punish_rule whose items were all rejected collapses to null, so callers see the
            // same state as when punish_rule is absent.
            if (punishRule != null && !punishRule.hasPunish()) {
                punishRule = null;
            }
        }

        return new PokemonBossTeamDefinition(
                teamId, pokemonUniqueIds, spawnStructures, defeatRewards, punishRule
        );
    }

    private static List<String> parseStringList(JsonObject json, String key) {
        List<String> list = new ArrayList<>();
        if (json.has(key) && !json.get(key).isJsonNull()) {
            JsonArray array = json.getAsJsonArray(key);
            for (JsonElement element : array) {
                // Each element must be readable by getAsString; an object element throws and
                // aborts the whole team parse.
                list.add(element.getAsString());
            }
        }
        return list;
    }

    private static List<ResourceLocation> parseResourceLocationList(JsonObject json, String key) {
        List<ResourceLocation> list = new ArrayList<>();
        if (json.has(key) && !json.get(key).isJsonNull()) {
            JsonArray array = json.getAsJsonArray(key);
            for (JsonElement element : array) {
                // ResourceLocation.parse falls back to the minecraft namespace for ids without a
                // colon, unlike team_id, which falls back to cobblemonboss.
                list.add(ResourceLocation.parse(element.getAsString()));
            }
        }
        return list;
    }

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

                if (itemJson.has("level") && !itemJson.get("level").isJsonNull()) {
                    // Negative levels are clamped to 0, which hasLevelPenalty treats as no level
                    // penalty.
                    level = Math.max(0, itemJson.get("level").getAsInt());
                }

                if (itemJson.has("evs") && !itemJson.get("evs").isJsonNull()) {
                    evs = parseEvsPenalty(itemJson.getAsJsonObject("evs"));
                }

                if (itemJson.has("ivs") && !itemJson.get("ivs").isJsonNull()) {
                    ivs = parseIvsPenalty(itemJson.getAsJsonObject("ivs"));
                }

                if (itemJson.has("command") && !itemJson.get("command").isJsonNull()) {
                    command = itemJson.get("command").getAsString().trim();
                }

                if (itemJson.has("chance") && !itemJson.get("chance").isJsonNull()) {
                    chance = itemJson.get("chance").getAsDouble();
                }

                // An item is kept only if it has a positive level, a positive EV or IV entry, or a
                // non-blank command; an item that carries only a chance, e.g. {"chance":0.5}, is
                // dropped.
                boolean valid = level > 0 || (evs != null && !evs.isEmpty())
                                || (ivs != null && !ivs.isEmpty()) || (command != null && !command.isBlank());
                if (valid) {
                    punishItems.add(new PunishItem(level, evs, ivs, command, chance));
                }
            }
        }

        return new PunishRule(punishItems);
    }

    private static Map<EffortValueType, Integer> parseEvsPenalty(JsonObject evsJson) {
        Map<EffortValueType, Integer> evs = new EnumMap<>(EffortValueType.class);
        for (Map.Entry<String, JsonElement> entry : evsJson.entrySet()) {
            EffortValueType type = EffortValueType.valueOf(entry.getKey());
            int value = entry.getValue().getAsInt();
            // Zero and negative values are left out, so a key set to 0 neither penalises nor makes
            // the item count as valid in parsePunishRule.
            if (value > 0) evs.put(type, value);
        }
        return evs;
    }

    private static Map<IndividualValueType, Integer> parseIvsPenalty(JsonObject ivsJson) {
        Map<IndividualValueType, Integer> ivs = new EnumMap<>(IndividualValueType.class);
        for (Map.Entry<String, JsonElement> entry : ivsJson.entrySet()) {
            IndividualValueType type = IndividualValueType.valueOf(entry.getKey());
            int value = entry.getValue().getAsInt();
            if (value > 0) ivs.put(type, value);
        }
        return ivs;
    }

    /** 按宝可梦 unique_id 判断是否属于该队伍 */
    public boolean containsPokemonByUniqueId(String uniqueId) {
        // Matching uses String.equals, so it is exact and case-sensitive.
        return pokemonUniqueIds.contains(uniqueId);
    }

    public int getPokemonCount() {
        // This counts list entries, so a repeated unique id is counted twice.
        return pokemonUniqueIds.size();
    }

    public boolean canSpawnInStructure(ResourceLocation structureId) {
        // An empty spawn_structures list lets the team appear in any structure; otherwise the id
        // must equal one of the listed entries.
        return spawnStructures.isEmpty() || spawnStructures.contains(structureId);
    }

    public List<String> getPokemonUniqueIds() {
        // Returns a fresh copy on each call that callers can change freely, whereas the record
        // accessor pokemonUniqueIds() returns the stored list itself.
        return new ArrayList<>(pokemonUniqueIds);
    }

    public int getRewardCountForItem(ResourceLocation itemId) {
        if (defeatRewards == null || defeatRewards.getRewardItems() == null) {
            return 0;
        }
        // Only the first reward entry with a matching item id counts, and no match yields 0; e.g.
        // entries minecraft:diamond x2 then minecraft:diamond x5 give 2.
        return defeatRewards.getRewardItems().stream()
                .filter(rewardItem -> rewardItem.getItemId() != null && rewardItem.getItemId().equals(itemId))
                .findFirst()
                .map(RewardItem::getCount)
                .orElse(0);
    }

    public PunishRule getPunishRule() {
        return punishRule;
    }

    public boolean hasPunishRule() {
        // Also returns false for a record built directly with a rule that has no items, a case
        // fromJson never produces.
        return punishRule != null && punishRule.hasPunish();
    }

    public String getTeamIdPath() {
        // Only the path is returned, without the namespace, so cobblemonboss:a and other:a give
        // the same result.
        return teamId.getPath();
    }
}
