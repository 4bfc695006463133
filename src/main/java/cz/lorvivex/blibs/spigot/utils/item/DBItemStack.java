/*
 * Turns item stacks into Base64 text through Bukkit's object streams and reads them back. The list
 * methods convert element by element, so the result keeps the input's order and size.
 */
package cz.lorvivex.blibs.spigot.utils.item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Item stacks as Base64 text for databases and config lists. A null stack (an empty slot) has its
 * own encoding, so lists keep their positions.
 */
public final class DBItemStack {

    public static String encodeItem(ItemStack item) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before the buffer is read, so all written bytes are flushed into
        // it.
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            out.writeObject(item);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static ItemStack decodeItem(String encoded) throws IOException, ClassNotFoundException {
        // Bad Base64 throws IllegalArgumentException. A stream holding some other object type
        // fails at the cast.
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)))) {
            return (ItemStack) in.readObject();
        }
    }

    public static List<String> encodeItemList(List<ItemStack> items) throws IOException {
        List<String> list = new ArrayList<>(items.size());
        // A single failing item aborts the whole list.
        for (ItemStack item : items)
            list.add(encodeItem(item));
        return list;
    }

    public static List<ItemStack> getItemStackList(List<String> items) throws IOException, ClassNotFoundException {
        List<ItemStack> list = new ArrayList<>(items.size());
        // Decoding stops at the first bad entry, and no partial list is returned.
        for (String item : items)
            list.add(decodeItem(item));
        return list;
    }
}
