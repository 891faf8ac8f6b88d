/*
 * Holds fixed constants: a market details URL and three Boolean flags, of which only GPLAY is
 * true.
 */
package fr.lorvazo.arithmetis.helpers;

public class Flavor {

    public static final String urlMarket = "market://details?id=fr.lorvazo.arithmetis";

    public static final Boolean GPLAY = true;
    public static final Boolean AMZ = false;
    public static final Boolean FAMILY = false;

}
