/*
 * Sorts the running server into three tiers by substring matches on the NMS version string.
 * Versions 1.4 to 1.7 are LOW, 1.8 to 1.12 are MEDIUM, and anything else is High. Callers get the
 * tier from getType() and test it with the is helpers.
 */
package pers.tany.yukinoaapi.realizationpart.server;

import pers.tany.yukinoaapi.util.NMSUtil;

public enum Version {
    //枚举对象
    LOW,
    MEDIUM,
    High;

    public static Version getType() {
        // NMSUtil.getVersion() is read again for each test, and nothing is cached. A string
        // matching no pattern, such as v1_13 or v1_20, falls through to High.
        if (NMSUtil.getVersion().contains("v1_4")
                || NMSUtil.getVersion().contains("v1_5")
                || NMSUtil.getVersion().contains("v1_6")
                || NMSUtil.getVersion().contains("v1_7")) {
            return Version.LOW;
        } else if (NMSUtil.getVersion().contains("v1_8")
                || NMSUtil.getVersion().contains("v1_9")
                || NMSUtil.getVersion().contains("v1_10")
                || NMSUtil.getVersion().contains("v1_11")
                || NMSUtil.getVersion().contains("v1_12")) {
            return Version.MEDIUM;
        } else {
            return Version.High;
        }
    }

    public boolean isHigh() {
        return this == Version.High;
    }

    public boolean isMedium() {
        return this == Version.MEDIUM;
    }

    public boolean isLOW() {
        return this == Version.LOW;
    }
}
