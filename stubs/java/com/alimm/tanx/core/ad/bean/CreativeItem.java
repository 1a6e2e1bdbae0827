// Stand-in for the Tanx SDK's creative of one ad (not the real SDK).
package com.alimm.tanx.core.ad.bean;

public class CreativeItem {
    private final String title;
    private final String description;
    private final String advName;
    private final String advLogo;
    private final String imageUrl;
    private final String imgSm;

    public CreativeItem(String title, String description, String advName, String advLogo, String imageUrl, String imgSm) {
        this.title = title;
        this.description = description;
        this.advName = advName;
        this.advLogo = advLogo;
        this.imageUrl = imageUrl;
        this.imgSm = imgSm;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAdvName() {
        return advName;
    }

    public String getAdvLogo() {
        return advLogo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImgSm() {
        return imgSm;
    }
}
