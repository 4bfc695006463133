// Stand-in server internals: UnsafeValues; modifyItemStack understands the SkullOwner tag (Id and textures Value) of a player head
package standin.paper;

import com.destroystokyo.paper.profile.ProfileProperty;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.UnsafeValues;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class UnsafeImpl implements UnsafeValues {
    private static final Pattern ID = Pattern.compile("SkullOwner:\\{[^}]*?Id:\"([0-9a-fA-F-]{36})\"");
    private static final Pattern NAME = Pattern.compile("SkullOwner:\\{[^}]*?Name:\"([^\"]*)\"");
    private static final Pattern TEXTURE = Pattern.compile("textures:\\[\\{Value:\"([^\"]*)\"");

    @Override
    public ItemStack modifyItemStack(ItemStack stack, String arguments) {
        // Unlike the server, which applies the whole string as item data, this reads only a head's
        // SkullOwner Id, Name and texture, ignoring the rest.
        if (stack.getItemMeta() instanceof SkullMeta meta && arguments.contains("SkullOwner:")) {
            Matcher id = ID.matcher(arguments);
            Matcher name = NAME.matcher(arguments);
            ProfileImpl profile = new ProfileImpl(id.find() ? UUID.fromString(id.group(1)) : null, name.find() ? name.group(1) : null);
            Matcher texture = TEXTURE.matcher(arguments);
            if (texture.find()) profile.setProperty(new ProfileProperty("textures", texture.group(1)));
            meta.setPlayerProfile(profile);
            stack.setItemMeta(meta);
        }
        return stack;
    }
}
