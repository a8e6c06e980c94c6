// Stand-in for the host class net.minecraft.world.entity.ai.navigation.GroundPathNavigation: walking navigation, with the door flags a pathfinder would use.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors = true;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    // stand-in hook: the flags as set
    public boolean canOpenDoorsStandin() {
        return canOpenDoors;
    }
}
