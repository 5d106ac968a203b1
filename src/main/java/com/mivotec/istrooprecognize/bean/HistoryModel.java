/*
 * Holds one history record with public fields for an id, type, title, creation time, description,
 * link, address, picture URL and an integer pid, all set through one constructor.
 */
package com.mivotec.istrooprecognize.bean;

public class HistoryModel {

    public String wmid;

    public String Type;

    public String Title;

    public String Createtime;

    public String Desc;

    public String Link;

    public String Address;

    public String PicUrl;

    public int pid;

    /**
     * Each argument is stored in the order given, with no checks, so null strings pass through
     * unchanged.
     */
    public HistoryModel(String wmid, String type, String title, String createtime, String desc, String link, String address, String picUrl,int pid)
    {
        this.wmid = wmid;
        this.Type = type;
        this.Title = title;
        this.Createtime = createtime;
        this.Desc = desc;
        this.Link = link;
        this.Address = address;
        this.PicUrl = picUrl;
        this.pid = pid;

    }
}
