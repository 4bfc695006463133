/*
 * Short codes for kinds of pings, each tied to a longer name that getLong returns.
 */
package cz.lorvivex.blibs.bungee.enums;

public enum Ping {
    A("Announce"),
    BR("BanRequest"),
    R("Report"),
    E("Event"),
    PM("PrivateMessage"),
    CHA("ChatAnnouncer"),
    CHP("ChatPing");

    private final String longName;

    Ping(String longName) {
        this.longName = longName;
    }

    public String getLong() {
        return longName;
    }
}
