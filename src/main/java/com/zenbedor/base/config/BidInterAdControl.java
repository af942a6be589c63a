/*
 * Keeps package-visible ad slot id strings in name pairs whose values are equal, plus one lazily
 * created instance. getInstance builds it on the first call without locking and returns it
 * afterwards.
 */
package com.zenbedor.base.config;

public class BidInterAdControl {

	static final String GDT_BID_AD_ID =  "31039522";
	static final String JH_BID_AD_ID =  "31039522";

	static final String GDT_LIT_AD_ID_7 = "31039537";
	static final String JH_LIT_AD_ID_7 = "31039537";

	static final String GDT_LIT_AD_ID_9 = "31039538";
	static final String JH_LIT_AD_ID_9 = "31039538";

	private static BidInterAdControl g_instance = null;
	public static BidInterAdControl getInstance(){
		if(g_instance == null){
			g_instance = new BidInterAdControl();
		}
		return g_instance;
	}
}
