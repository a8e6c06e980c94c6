// Stand-in for the host class net.minecraft.world.entity.ai.navigation.PathNavigation: records where a mob was told to walk (no pathfinding).
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class PathNavigation {
    public final List<Request> requests = new ArrayList<>(); // stand-in hook: every moveTo and stop, in order
    protected final Mob mob;
    protected final Level level;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(Entity entity, double speed) {
        requests.add(new Request(entity, entity.getX(), entity.getY(), entity.getZ(), speed));
        return true;
    }

    public void stop() {
        requests.add(new Request(null, 0.0, 0.0, 0.0, 0.0));
    }

    // nothing moves in the stand-in, so a path is never judged stuck
    public boolean isStuck() {
        return false;
    }

    // stand-in hook: one recorded request; target null = stop
    public record Request(@Nullable Entity target, double x, double y, double z, double speed) {
    }
}
