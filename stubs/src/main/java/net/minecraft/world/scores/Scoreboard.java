// Stand-in for Minecraft's Scoreboard: teams by name and each member's team.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no way to remove a team or a member, both of which Minecraft's Scoreboard provides.
 */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>(), teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam old = teamsByPlayer.put(player, team);
        if (old != null && old != team) old.getPlayers().remove(player);
        team.getPlayers().add(player);
        return true;
    }

    public PlayerTeam getPlayersTeam(String player) { return teamsByPlayer.get(player); }
}
