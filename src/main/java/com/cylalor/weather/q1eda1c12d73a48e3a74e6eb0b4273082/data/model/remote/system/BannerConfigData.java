package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system;

/**
 * 运营位 Banner：jumpType 为 external 时 jumpUrl 是网页地址，否则是 AnnouncementJumpManage 的跳转类型。
 * Java, because the view-binding classes that name BannerView (which shows these) are compiled before Kotlin.
 */
public final class BannerConfigData {
    private long id;
    private String title;
    private String imageUrl;
    private String jumpType;
    private String jumpUrl;

    public long getId() { return id; }
    public String getTitle() { return title; }
    public String getImageUrl() { return imageUrl; }
    public String getJumpType() { return jumpType; }
    public String getJumpUrl() { return jumpUrl; }

    @Override
    public String toString() {
        return "BannerConfigData(id=" + id + ", title=" + title + ", jumpType=" + jumpType + ", jumpUrl=" + jumpUrl + ")";
    }
}
