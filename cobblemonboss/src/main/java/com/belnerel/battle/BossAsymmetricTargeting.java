package com.belnerel.battle;

import com.belnerel.patch.BossAsymmetricRuntimeRegistry;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Legal targets in asymmetric boss battles, on the server and on the client, by the same lane rules as the patched
 * simulator (AsymmetricPokemonJsPatcher, AsymmetricBattleJsPatcher), so no target is sent that
 * the simulator would reject.
 */
public final class BossAsymmetricTargeting {
    private static final Set<MoveTarget> EXPLICIT_TARGETS = EnumSet.of(MoveTarget.normal, MoveTarget.randomNormal,
            MoveTarget.adjacentFoe, MoveTarget.adjacentAlly, MoveTarget.adjacentAllyOrSelf, MoveTarget.any);

    private BossAsymmetricTargeting() {
    }

    /**
     * True when a boss in the user's battle registered side slots that differ between the sides
     * or from the game type's own active count, which is when the simulator switches to its
     * asymmetric rules.
     */
    public static boolean shouldUseBossTargeting(ActiveBattlePokemon user) {
        if (user == null || user.getActor() == null || user.getActor().getBattle() == null) {
            return false;
        }
        PokemonBattle battle = user.getActor().getBattle();
        List<Integer> slots = resolveSideSlots(battle);
        if (slots == null || slots.isEmpty()) {
            return false;
        }
        int defaultCount = defaultActiveCount(battle);
        return slots.stream().anyMatch(count -> count != defaultCount);
    }

    /**
     * The live actives of both sides, the user's side first, that the move may aim at. Returns
     * null for target kinds the simulator resolves itself.
     */
    public static List<Targetable> targetList(ActiveBattlePokemon user, MoveTarget moveTarget) {
        if (user == null || !EXPLICIT_TARGETS.contains(moveTarget) || user.getSide() == null) {
            return null;
        }
        BattleSide ownSide = user.getSide();
        return new ArrayList<>(legalTargets(user, liveActives(ownSide), liveActives(ownSide.getOppositeSide()), moveTarget));
    }

    /**
     * Client side: true when the two sides of the battle the client watches hold different
     * numbers of active Pokémon, which is when the server registered asymmetric side slots.
     */
    public static boolean shouldUseBossTargeting(ActiveClientBattlePokemon user) {
        ClientBattleSide[] sides = clientSides(user);
        if (sides == null) {
            return false;
        }
        return clientActives(sides[0], false).size() != clientActives(sides[1], false).size();
    }

    /**
     * Client side: the live actives the move may aim at, the user's side first, by the same rules
     * as the server side. Returns null for target kinds the simulator resolves itself.
     */
    public static List<ActiveClientBattlePokemon> targetList(ActiveClientBattlePokemon user, MoveTarget moveTarget) {
        ClientBattleSide[] sides = user == null || !EXPLICIT_TARGETS.contains(moveTarget) ? null : clientSides(user);
        if (sides == null) {
            return null;
        }
        return legalTargets(user, clientActives(sides[0], true), clientActives(sides[1], true), moveTarget);
    }

    private static <T> List<T> legalTargets(T user, List<T> ownLive, List<T> foeLive, MoveTarget moveTarget) {
        List<T> all = new ArrayList<>(ownLive);
        all.addAll(foeLive);

        List<T> targets = new ArrayList<>();
        for (T target : all) {
            boolean isSelf = target == user;
            boolean isFoe = foeLive.contains(target);
            boolean adjacent = isAdjacent(user, target, ownLive, foeLive);
            boolean legal = switch (moveTarget) {
                case adjacentAlly -> !isSelf && !isFoe && adjacent;
                case adjacentAllyOrSelf -> isSelf || (!isFoe && adjacent);
                case any -> !isSelf;
                default -> isFoe && adjacent;
            };
            if (legal) {
                targets.add(target);
            }
        }
        return targets;
    }

    /**
     * Same side: every other live ally when one side is down to a single live Pokémon and the
     * other is not, else neighbours in the compacted live order. Across: the lanes overlap, each
     * side's live actives splitting the width evenly and the far side mirrored.
     */
    private static <T> boolean isAdjacent(T user, T other, List<T> ownLive, List<T> foeLive) {
        int userIndex = ownLive.indexOf(user);
        if (userIndex < 0) {
            return false;
        }
        if (ownLive.contains(other)) {
            boolean compress = ownLive.size() != foeLive.size() && (ownLive.size() == 1 || foeLive.size() == 1);
            if (compress) {
                return other != user;
            }
            return Math.abs(userIndex - ownLive.indexOf(other)) <= 1;
        }
        int otherIndex = foeLive.indexOf(other);
        if (otherIndex < 0) {
            return false;
        }
        double[] own = laneRange(ownLive.size(), userIndex, false);
        double[] far = laneRange(foeLive.size(), otherIndex, true);
        return own[1] >= far[0] && far[1] >= own[0];
    }

    private static double[] laneRange(int sideLength, int position, boolean mirror) {
        if (sideLength <= 1) {
            return new double[]{0.0, 1.0};
        }
        double min = (double) position / sideLength;
        double max = (double) (position + 1) / sideLength;
        return mirror ? new double[]{1.0 - max, 1.0 - min} : new double[]{min, max};
    }

    private static List<ActiveBattlePokemon> liveActives(BattleSide side) {
        List<ActiveBattlePokemon> live = new ArrayList<>();
        if (side == null) {
            return live;
        }
        for (ActiveBattlePokemon active : side.getActivePokemon()) {
            if (active.getBattlePokemon() != null && active.getBattlePokemon().getHealth() > 0) {
                live.add(active);
            }
        }
        return live;
    }

    /**
     * The user's side, then the other, of the battle the client watches; null when the user is
     * in neither.
     */
    private static ClientBattleSide[] clientSides(ActiveClientBattlePokemon user) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null || user == null) {
            return null;
        }
        if (battle.getSide1().getActors().contains(user.getActor())) {
            return new ClientBattleSide[]{battle.getSide1(), battle.getSide2()};
        }
        if (battle.getSide2().getActors().contains(user.getActor())) {
            return new ClientBattleSide[]{battle.getSide2(), battle.getSide1()};
        }
        return null;
    }

    /**
     * The slots of a side that hold a Pokémon, or only those whose Pokémon has HP left.
     */
    private static List<ActiveClientBattlePokemon> clientActives(ClientBattleSide side, boolean liveOnly) {
        List<ActiveClientBattlePokemon> actives = new ArrayList<>();
        for (ActiveClientBattlePokemon active : side.getActiveClientBattlePokemon()) {
            if (active.getBattlePokemon() != null && (!liveOnly || active.getBattlePokemon().getHpValue() > 0)) {
                actives.add(active);
            }
        }
        return actives;
    }

    /**
     * The first side slots registered for a Pokémon of the battle, side 1's teams first, as the
     * simulator reads them from the teams.
     */
    private static List<Integer> resolveSideSlots(PokemonBattle battle) {
        for (BattleActor actor : battle.getActors()) {
            for (BattlePokemon pokemon : actor.getPokemonList()) {
                BossAsymmetricRuntimeRegistry.AsymmetricData data = pokemon.getEffectedPokemon() == null ? null
                        : BossAsymmetricRuntimeRegistry.get(pokemon.getEffectedPokemon().getUuid());
                if (data != null) {
                    return data.sideSlots();
                }
            }
        }
        return null;
    }

    private static int defaultActiveCount(PokemonBattle battle) {
        String gameType = battle.getFormat() != null && battle.getFormat().getBattleType() != null
                ? battle.getFormat().getBattleType().getName() : "";
        return switch (gameType) {
            case "triples", "rotation" -> 3;
            case "doubles" -> 2;
            default -> 1;
        };
    }
}
