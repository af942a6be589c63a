/*
 * Carries one configured ad slot's source code, id, cpm text and HWRate, and derives the
 * IsMultiple or IsBidding flag from the cpm marker.
 */
package com.zenbedor.base.config.interad.model;

public class InterAdInfo {
    public int Src;
    public String Id ;
    public String  Cpm ; //cpm 或者是 "M"或者是"B"表示多价或竞价 ;如果是多价或竞价，这就是cpm的起价，客户端自己要记录广告的cpm
    public boolean IsMultiple ;
    public boolean IsBidding ;
    public double HWRate;

    public InterAdInfo(int src, String id, String cpm,double hwRate ){
        Src = src ;
        Id = id ;
        Cpm = cpm ;
        // At most one flag is set; any other cpm text leaves both false.
        if("M".equals(cpm)){
            IsMultiple = true ;
        }else if("B".equals(Cpm)){
            IsBidding = true ;
        }
        HWRate = hwRate;
    }

    /**
     * "120" gives 120; "M", "B", null or other non-numeric text gives -1.
     */
    public int getCpmValue(){
        try {
            return Integer.parseInt(Cpm);
        }catch (Exception ex){
            return -1 ;
        }
    }
}
