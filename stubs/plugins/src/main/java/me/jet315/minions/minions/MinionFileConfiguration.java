// Stand-in for the JetsMinions plug-in's API: the file settings of one minion type
package me.jet315.minions.minions;

public class MinionFileConfiguration {
    private final int maxMinionLevel;

    public MinionFileConfiguration(int maxMinionLevel) {
        this.maxMinionLevel = maxMinionLevel;
    }

    public int getMaxMinionLevel() {
        return maxMinionLevel;
    }
}
