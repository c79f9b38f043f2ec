package com.elmevia.model;

/**
 * App settings. The server address comes from the "campus.server" system property (the start command and the
 * tests point it at the campus server on this machine).
 */
public class Configs {

    public static String ServerUrl = System.getProperty("campus.server", "http://localhost:8080");

    /** The school's web server, which serves its H5 pages under /h5. */
    public static String XGUrl = ServerUrl;

    public static String ClientCode = "bhys_android";

    /** 24-character key of the 3DES data that the pay pages send. */
    public static String Des3Key = "bhys2026enrollmentdes3ky";

    public static void setServerUrl(String url) {
        ServerUrl = url;
        XGUrl = url;
    }
}
