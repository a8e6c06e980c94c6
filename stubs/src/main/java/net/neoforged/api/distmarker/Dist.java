// Stand-in for the host class net.neoforged.api.distmarker.Dist: the two sides a game can run as (client or dedicated server).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
