/*
 * Builds clickable items of a chosen PacketGUIClickableItem subclass by reflection, passing the
 * fixed arguments given at construction followed by the item's CustomItemStack. The constructor is
 * resolved once, and each get call only fills in the stack and invokes it.
 */
package cz.lorvivex.blibs.spigot.packets.gui;

import cz.lorvivex.blibs.spigot.packets.gui.items.PacketGUIClickableItem;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CustomClick {

    private final Constructor<? extends PacketGUIClickableItem> constructor;
    private final int size;
    private final Object[] init;

    public CustomClick(final Class<? extends PacketGUIClickableItem> handle, final Object... objects) {
        this.size = objects.length;
        Class<?>[] classes = new Class[this.size + 1];
        this.init = new Object[this.size + 1];
        for (int i = 0; i < this.size; i++) {
            Object o = objects[i];
            // The lookup uses each argument's exact runtime class, so the target constructor must
            // declare those same classes in order, with CustomItemStack last; a declared supertype
            // or primitive parameter does not match.
            classes[i] = o == null ? null : o.getClass();
            this.init[i] = o;
        }
        classes[this.size] = CustomItemStack.class;

        try {
            this.constructor = handle.getConstructor(classes);
        } catch (NoSuchMethodException ex) {
            // A missing constructor fails here, when the CustomClick is created, rather than at
            // the first click.
            throw new RuntimeException(ex);
        }
    }

    public PacketGUIClickableItem get(final CustomItemStack stack) {
        // The last slot of the shared init array is overwritten on every call with the stack to
        // wrap.
        this.init[this.size] = stack;
        try {
            return this.constructor.newInstance(this.init);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException ex) {
            throw new RuntimeException(ex);
        }
    }
}
