package com.alreza.main.model.discovery;

import java.io.Serializable;

/** An entry of the discovery lists (notices, guides, rolls): its title and the page it opens. */
public class BaseDiscoveryInfo implements Serializable {
    private String Title;
    private String Url;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    @Override
    public String toString() {
        return "BaseDiscoveryInfo{Title='" + Title + "', Url='" + Url + "'}";
    }
}
