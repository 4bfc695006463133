// Stand-in for the WildStacker plug-in's API: a stack of mobs shown as one entity
package com.bgsoftware.wildstacker.api.objects;

public class StackedEntity {
    private final int stackAmount;
    private final boolean whitelisted;

    public StackedEntity(int stackAmount, boolean whitelisted) {
        this.stackAmount = stackAmount;
        this.whitelisted = whitelisted;
    }

    public int getStackAmount() {
        return stackAmount;
    }

    public boolean isWhitelisted() {
        return whitelisted;
    }
}
