/*
 * Event keys for three interstitial sources and the integer source codes returned by each InterAd
 * subclass's getSrc.
 */
package com.zenbedor.base.config.interad.model;

public class AdConstants {
    public final static String GDT_INTERACTION_EVENT = "gdtinter";
    public final static String KS_INTERACTION_EVENT = "ksinter";
    public final static String TT_INTERACTION_EVENT = "ttinter";

    public  final static int JUHE_SOURCE = 1 ;
    public final static int GDT_SOURCE = 0;
    public final static int KUAISHOU_SOURCE = 2;
    public final static int TOUTIAO_SOURCE = 3;

}
