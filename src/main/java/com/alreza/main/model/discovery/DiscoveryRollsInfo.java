/*
 * Serializable holder for a list of discovery entries and an integer stay value. The list starts
 * empty, so it is non-null until setData(null).
 */
package com.alreza.main.model.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryRollsInfo implements Serializable {
  private int stay;
  private List<BaseDiscoveryInfo> data = new ArrayList<>();

  public int getStay() {
    return stay;
  }

  public void setStay(int stay) {
    this.stay = stay;
  }

  public List<BaseDiscoveryInfo> getData() {
    return data;
  }

  public void setData(List<BaseDiscoveryInfo> data) {
    this.data = data;
  }
}
