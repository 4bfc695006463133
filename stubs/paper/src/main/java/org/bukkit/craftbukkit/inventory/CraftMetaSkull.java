// Stand-in for the server's skull item meta: the owner is kept as an account-library profile in the private field
// "profile" (read and set by reflection, as libraries do); the Paper profile methods convert to and from it
package org.bukkit.craftbukkit.inventory;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.inventory.meta.SkullMeta;
import standin.paper.Metas;
import standin.paper.ProfileImpl;

public class CraftMetaSkull extends Metas.Base implements SkullMeta {
    private GameProfile profile;

    private void setProfile(GameProfile profile) {
        this.profile = profile;
    }

    @Override
    protected List<Object> state() {
        List<Object> s = super.state();
        s.add(profile);
        return s;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        if (profile == null) return null;
        PlayerProfile p = new ProfileImpl(profile.getId(), profile.getName());
        profile.getProperties().values().forEach(v -> p.setProperty(new ProfileProperty(v.name(), v.value(), v.signature())));
        return p;
    }

    @Override
    public void setPlayerProfile(PlayerProfile p) {
        setProfile(p == null ? null : new GameProfile(p.getId(), p.getName()));
        if (p != null) p.getProperties().forEach(v -> profile.getProperties().put(v.getName(), new Property(v.getName(), v.getValue(), v.getSignature())));
    }

    @Override
    public boolean setOwner(String owner) {
        setPlayerProfile(owner == null ? null : Bukkit.createProfile(owner));
        return true;
    }
}
