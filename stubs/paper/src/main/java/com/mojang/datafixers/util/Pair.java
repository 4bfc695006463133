// Stand-in for DataFixerUpper's Pair: two values.
package com.mojang.datafixers.util;

public record Pair<F, S>(F first, S second) {
    @Override
    public String toString() {
        return first + "=" + second;
    }
}
