// Stand-in for the host class net.minecraft.world.scores.Scoreboard: teams by name and the team of each scoreboard name.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    @Nullable
    public PlayerTeam getPlayerTeam(String teamName) {
        return teamsByName.get(teamName);
    }

    /**
     * Replaces a team already under that name, unlike Minecraft, which never replaces an existing
     * team.
     */
    public PlayerTeam addPlayerTeam(String name) {
        PlayerTeam team = new PlayerTeam(this, name);
        teamsByName.put(name, team);
        return team;
    }

    public boolean addPlayerToTeam(String playerName, PlayerTeam team) {
        PlayerTeam current = getPlayersTeam(playerName);
        if (current != null) {
            removePlayerFromTeam(playerName, current);
        }
        teamsByPlayer.put(playerName, team);
        return team.getPlayers().add(playerName);
    }

    public void removePlayerFromTeam(String username, PlayerTeam playerTeam) {
        teamsByPlayer.remove(username);
        playerTeam.getPlayers().remove(username);
    }

    @Nullable
    public PlayerTeam getPlayersTeam(String username) {
        return teamsByPlayer.get(username);
    }
}
