package com.jalriren.tableup.models;

/**
 * One row of the home screen: a title, a description and what tapping it does; a website option
 * also carries the address that it opens.
 */
public class AppOption {

    /**
     * Loyalty fetches offers, WebSite opens its url, and Location does nothing on the home screen.
     */
    public enum AppOptionType {
        AppOptionTypeLoyalty,
        AppOptionTypeLocation,
        AppOptionTypeWebSite
    }

    private String title;
    private String description;
    private AppOptionType type;
    private String url;

    /**
     * Leaves url null. Only WebSite options need one.
     */
    public AppOption(String title, String description, AppOptionType type) {
        this.title = title;
        this.description = description;
        this.type = type;
    }

    public AppOption(String title, String description, AppOptionType type, String url) {
        this(title, description, type);
        this.url = url;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public AppOptionType getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }
}
