// Stand-in for the server's serverbound entity interaction: a null hand is an attack, a null location a plain interaction.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

public record ServerboundInteractPacket(int entityId, boolean usingSecondaryAction, InteractionHand hand, Vec3 location) implements Packet<Void> {
    public int getEntityId() {
        return entityId;
    }

    public boolean isUsingSecondaryAction() {
        return usingSecondaryAction;
    }

    public void dispatch(Handler handler) {
        if (hand == null) handler.onAttack();
        else if (location == null) handler.onInteraction(hand);
        else handler.onInteraction(hand, location);
    }

    public interface Handler {
        void onInteraction(InteractionHand hand);

        void onInteraction(InteractionHand hand, Vec3 location);

        void onAttack();
    }
}
