// Stand-in for the server's hand enum.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
