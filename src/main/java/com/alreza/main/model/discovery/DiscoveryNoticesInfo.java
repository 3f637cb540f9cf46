/*
 * Serializable holder for a list of notices plus a LastTime string. The nested DiscoveryNoticeInfo
 * extends BaseDiscoveryInfo with a description, a time and a share image.
 */
package com.alreza.main.model.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryNoticesInfo implements Serializable {
  /**
   * Starts empty, so callers can iterate it before any setData call.
   */
  private List<DiscoveryNoticeInfo> data = new ArrayList<>();

  public List<DiscoveryNoticeInfo> getData() {
    return data;
  }

  public void setData(List<DiscoveryNoticeInfo> data) {
    this.data = data;
  }

  private String LastTime;

  public String getLastTime() {
    return LastTime;
  }

  public void setLastTime(String lastTime) {
    LastTime = lastTime;
  }

  public static class DiscoveryNoticeInfo extends BaseDiscoveryInfo {//公告
    private String desc;
    private String time;
    private String ShareImg;

    /**
     * Prints desc and time before the parent's text and leaves ShareImg out.
     */
    @Override
    public String toString() {
      return "DiscoveryNoticeInfo{" +
          "desc='" + desc + '\'' +
          ", time='" + time + '\'' +
          "} " + super.toString();
    }

    public String getDesc() {
      return desc;
    }

    public void setDesc(String desc) {
      this.desc = desc;
    }

    public String getTime() {
      return time;
    }

    public void setTime(String time) {
      this.time = time;
    }

    public String getShareImg() {
      return ShareImg;
    }

    public void setShareImg(String shareImg) {
      ShareImg = shareImg;
    }
  }

}
