// Stand-in for Cobblemon's BattleRegistry object: starts battles (pre-event may cancel), tracks the running ones, packs teams.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;

public final class BattleRegistry {
    public static final BattleRegistry INSTANCE = new BattleRegistry();
    private static final Map<UUID, PokemonBattle> battles = new ConcurrentHashMap<>();
    private BattleRegistry() {}

    /** Builds the battle, posts BATTLE_STARTED_PRE (a cancel refuses the start and tells the players the reason),
     *  then registers it and posts BATTLE_STARTED_POST. */
    public static BattleStartResult startBattle(BattleFormat format, BattleSide side1, BattleSide side2, boolean silent) {
        // Nothing is sent to a battle engine here, unlike Cobblemon, which starts the battle in
        // its Showdown service.
        PokemonBattle battle = new PokemonBattle(format, side1, side2);
        BattleStartedEvent.Pre pre = new BattleStartedEvent.Pre(battle);
        CobblemonEvents.BATTLE_STARTED_PRE.post(pre);
        if (pre.isCanceled()) {
            if (pre.getReason() != null) for (ServerPlayer p : battle.getPlayers()) p.sendSystemMessage(pre.getReason());
            return new ErroredBattleStart(pre.getReason());
        }
        battles.put(battle.getBattleId(), battle);
        CobblemonEvents.BATTLE_STARTED_POST.post(new BattleStartedEvent.Post(battle));
        return new SuccessfulBattleStart(battle);
    }

    public static PokemonBattle getBattle(UUID battleId) { return battles.get(battleId); }

    public static PokemonBattle getBattleByParticipatingPlayer(ServerPlayer player) {
        for (PokemonBattle battle : battles.values()) if (battle.getActor(player) != null) return battle;
        return null;
    }

    /** Stand-in only: forgets an ended battle (called by PokemonBattle.end()). */
    public static void closeBattle(PokemonBattle battle) { battles.remove(battle.getBattleId()); }

    /** Sets joined by ']', 17 '|' fields each: uuid|species|level|currentHealth|maxHealth|moves|(10 empty)|misc. */
    public String packTeam(List<BattlePokemon> team) {
        List<String> sets = new ArrayList<>();
        for (BattlePokemon bp : team) {
            Pokemon p = bp.getEffectedPokemon();
            List<String> moves = new ArrayList<>();
            for (Move move : p.getMoveSet()) moves.add(move.getTemplate().getName());
            // Only uuid, species, level, health and moves are written, unlike Cobblemon, whose
            // packed sets also carry ability, nature, EVs, IVs and item.
            String[] f = new String[17];
            java.util.Arrays.fill(f, "");
            f[0] = p.getUuid().toString(); f[1] = p.getSpecies().getName(); f[2] = String.valueOf(p.getLevel());
            f[3] = String.valueOf(p.getCurrentHealth()); f[4] = String.valueOf(p.getMaxHealth()); f[5] = String.join(",", moves);
            sets.add(String.join("|", f));
        }
        return String.join("]", sets);
    }
}
