// Stand-in for the CMI plug-in's API: teleport kinds
package com.Zrips.CMI.Modules.tp;

public class TpManager {
    public enum TpAction {
        tp
    }
}
