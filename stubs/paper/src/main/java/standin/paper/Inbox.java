// Stand-in server internals: what a command sender received, printed as "[name] plain text" and kept for tests
package standin.paper;

import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public final class Inbox {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();
    private final String label;
    private final List<String> lines = new ArrayList<>();

    public Inbox(String label) {
        this.label = label;
    }

    /** Plain text of a component: its legacy form without colour codes. */
    public static String plain(Component component) {
        return LEGACY.serialize(component).replaceAll("§[0-9a-fk-orx]", "");
    }

    /** Commands run on click are shown after the text as "[click: /command]", so the host can type them. */
    public void receive(Component message) {
        StringBuilder clicks = new StringBuilder();
        collectClicks(message, clicks);
        receive(plain(message) + clicks);
    }

    private static void collectClicks(Component component, StringBuilder clicks) {
        ClickEvent click = component.clickEvent();
        if (click != null && click.action() == ClickEvent.Action.RUN_COMMAND) clicks.append(" [click: ").append(click.value()).append(']');
        component.children().forEach(child -> collectClicks(child, clicks));
    }

    public void receive(String legacyText) {
        String text = legacyText.replaceAll("§[0-9a-fk-orx]", "");
        for (String line : text.split("\n", -1)) {
            synchronized (lines) {
                lines.add(line);
            }
            System.out.println("[" + label + "] " + line);
        }
    }

    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    public void clear() {
        synchronized (lines) {
            lines.clear();
        }
    }
}
