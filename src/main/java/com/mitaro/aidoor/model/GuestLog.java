package com.mitaro.aidoor.model;

/**
 * One row of the guest log (the Log table): who called, the snapshot's file name, the call's
 * state (等待, 正常接听, 拒绝, 无应答, 正常) and when.
 */
public class GuestLog {
    private String title;
    private String uuid;
    private String imgurl;
    private String status;
    private String addtime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
