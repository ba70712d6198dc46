/*
 * Mutable statics; NetworkAPI hardcodes ROOT_POINT's path in its annotations instead of reading
 * it.
 */
package com.zalnera.network;

public class Config {
    public static String BASE_URL      = "https://app.example";
    public static String ROOT_POINT    = "/modules/appcalls";
    public static String LICENCE       = "YOUR_LICENCE";

}
