/*
 * Serializable holder for a list of discovery entries. The list starts empty, so getData returns
 * null only after setData(null).
 */
package com.alreza.main.model.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryGuidesInfo implements Serializable {
  private List<BaseDiscoveryInfo> data = new ArrayList<>();

  public List<BaseDiscoveryInfo> getData() {
    return data;
  }

  public void setData(List<BaseDiscoveryInfo> data) {
    this.data = data;
  }
}
