/*
 * Exercises Config against a plug-in in a temporary directory. The first load copies the bundled
 * config.yml into plugins/BLibs, and the test reads values, changes several of them and saves. A
 * second load then reads the saved file back, checking the changed port, the added list entry and
 * colour-code translation.
 */
package cz.lorvivex.blibs.shared.dataholder;

import cz.lorvivex.blibs.Harness;

import net.md_5.bungee.api.plugin.Plugin;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigTest {

    @Test
    void copiesBundledResourceThenSavesAndReloadsChanges(@TempDir File dir) throws Exception {
        Plugin plugin = Harness.bungeePlugin(dir);
        // saveYaml returns the Config itself, so it can be chained right after loading to write
        // the copied file at once.
        Config cfg = Config.loadFromPlugin(plugin, "config.yml", "config.yml", "Databases", "Redises").saveYaml();
        assertEquals(new File(dir, "plugins/BLibs/config.yml").getAbsoluteFile(), cfg.getFile().getAbsoluteFile());
        assertEquals("localhost", cfg.getString("Redis.Host"));
        assertEquals(6379, cfg.getInt("Redis.Port"));
        // With a path, getKeys returns only the direct children of that section; getKeys(true)
        // also returns nested paths such as Core.Database.
        assertEquals(Set.of("Host", "Port", "Pass"), cfg.getKeys("Redis"));
        assertTrue(cfg.getKeys(true).containsAll(Set.of("Core", "Core.Database", "Data.Port")));

        // The list is changed locally and written back through set, and the reload below shows the
        // added entry was saved.
        List<String> list = cfg.getStringList("IPWhitelist.Whitelist");
        list.add("127.0.0.1");
        cfg.set("IPWhitelist.Whitelist", list).set("Msg.Hi", "&aHi {0}").set("Redis.Port", 6380).saveYaml();

        // The file exists now, so loading from the plug-in keeps it instead of copying the resource again.
        Config again = Config.loadFromPlugin(plugin, "config.yml", "config.yml");
        assertEquals(6380, again.getInt("Redis.Port"));
        assertEquals(List.of("127.0.0.1"), again.getStringList("IPWhitelist.Whitelist"));
        // getStringCC turns & colour codes into § codes, so "&aHi {0}" reads back as "§aHi {0}"
        // and the placeholder is left as it is.
        assertEquals("§aHi {0}", again.getStringCC("Msg.Hi"));
        assertEquals("core", Config.loadFromFile(plugin, "config.yml").getString("Core.Database"));
    }
}
