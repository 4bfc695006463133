// Stand-in for the ProtocolLib plug-in's API: the order packet listeners run in
package com.comphenix.protocol.events;

public enum ListenerPriority {
    NORMAL
}
