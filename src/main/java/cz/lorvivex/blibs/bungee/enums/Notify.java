/*
 * Short codes for kinds of notifications, each tied to a longer name that getLong returns
 * unchanged.
 */
package cz.lorvivex.blibs.bungee.enums;

public enum Notify {
    BJ("BannedJoin"),
    TS("TeamSpeakJoin"),
    BR("BanRequest"),
    R("Report"),
    SC("StaffChat"),
    U("Unregister"),
    V("Verify"),
    B("Ban"),
    ACB("AntiCheatBan"),
    C("Cracked"),
    E("EventAnnounce"),
    CHA("ChatAnnounce");

    private final String longName;

    Notify(String longName) {
        this.longName = longName;
    }

    public String getLong() {
        return longName;
    }
}
