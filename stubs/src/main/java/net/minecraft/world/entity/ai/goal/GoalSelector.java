// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    public record Wrapped(int priority, Goal goal) {}

    private final List<Wrapped> goals = new ArrayList<>();

    /** addGoal */
    public void m_25352_(int priority, Goal goal) { goals.add(new Wrapped(priority, goal)); }
}
