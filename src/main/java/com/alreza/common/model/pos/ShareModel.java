package com.alreza.common.model.pos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One share of the user's location: its page (Title, Content, Url, ImgUrl), when it runs (StartTime, EndTime,
 * "yyyy-MM-dd HH:mm:ss" GMT+8), its state (Status 0 sharing, 1 stopped) and the places the user was at while it ran.
 */
public class ShareModel implements Serializable {
    private String ShareID;
    private String Title;
    private String Content = "";
    private String Url;
    private String ImgUrl;
    private String StartTime;
    private String EndTime;
    private int Status;
    private ArrayList<ShareAddr> Poslist;

    public String getShareID() {
        return ShareID;
    }

    public void setShareID(String shareID) {
        ShareID = shareID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public ArrayList<ShareAddr> getPoslist() {
        return Poslist;
    }

    public void setPoslist(ArrayList<ShareAddr> poslist) {
        Poslist = poslist;
    }

    /** The user's shares, newest first. */
    public static class ShareList implements Serializable {
        private List<ShareModel> data;

        public List<ShareModel> getData() {
            return data;
        }

        public void setData(List<ShareModel> data) {
            this.data = data;
        }
    }

    /** A place the user was at during a share: where (Lat, Lon, Radius in metres), its address and its time (UT). */
    public static class ShareAddr implements Serializable {
        private String Lat;
        private String Lon;
        private String Radius;
        private String Addr;
        private String UT;

        public String getLat() {
            return Lat;
        }

        public void setLat(String lat) {
            Lat = lat;
        }

        public String getLon() {
            return Lon;
        }

        public void setLon(String lon) {
            Lon = lon;
        }

        public String getRadius() {
            return Radius;
        }

        public void setRadius(String radius) {
            Radius = radius;
        }

        public String getAddr() {
            return Addr;
        }

        public void setAddr(String addr) {
            Addr = addr;
        }

        public String getUT() {
            return UT;
        }

        public void setUT(String UT) {
            this.UT = UT;
        }
    }
}
