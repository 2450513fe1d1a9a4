/*
 * Keeps the app's home-screen and feature configuration in one lazily built, process-wide object.
 * The first getInstance call fills it with a fixed list of six menu options, feature flags, font
 * sizes and two typefaces loaded from the app's assets. Later calls return that same object and
 * ignore their context argument. The getters and setters read and change that shared object, so a
 * change made through one reference is seen by every caller. Its properties can also be filled
 * from JSON through Jackson.
 */
package com.jalriren.tableup;

import android.content.Context;
import android.graphics.Typeface;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalriren.tableup.models.AppOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Jackson skips JSON properties that have no matching field or setter here instead of failing the
 * whole read.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ApplicationSettings {
    /**
     * Stays null until the first getInstance call; nothing in this class resets it afterwards.
     */
    private static ApplicationSettings instance;
    /**
     * Keeps the order in which getInstance adds the options: loyalty first, website last.
     */
    private List<AppOption> applicationOptions;
    /**
     * The flags are Boolean wrappers, so any flag that was never assigned is null, and unboxing it
     * into a boolean throws a NullPointerException.
     */
    private Boolean isSkipLocationsScreen;
    private Boolean isGroupLoyalty;
    private Boolean isConnectCheck;
    private Boolean isFindBeers;
    private Boolean isFindEvents;
    /**
     * getInstance never sets the help button title or URL, so both stay null until their setters
     * are called.
     */
    private String helpButtonTitle;
    private String helpButtonURL;
    /**
     * getInstance does not set this flag, so it stays null unless setHideAllergy is called.
     */
    private Boolean isHideAllergy;
    private Boolean hasHomeBackgroundImage;
    private Typeface homeTitleFont;
    private Typeface homeDescriptionFont;
    /**
     * getInstance sets the title size to 30 and the description size to 18; an int left unset
     * would default to 0.
     */
    private int homeFontSize;
    private int homeDescriptionFontSize;
    private Boolean isHideHomeScreenPhoto;


    public List<AppOption> getApplicationOptions() {
        return this.applicationOptions;
    }

    public void setApplicationOptions(List<AppOption> applicationOptions) {
        this.applicationOptions = applicationOptions;
    }

    public Boolean getIsSkipLocationsScreen() {
        return this.isSkipLocationsScreen;
    }

    public void setIsSkipLocationsScreen(Boolean isSkipLocationsScreen) {
        this.isSkipLocationsScreen = isSkipLocationsScreen;
    }

    public Boolean getIsGroupLoyalty() {
        return this.isGroupLoyalty;
    }

    public void setIsGroupLoyalty(Boolean isGroupLoyalty) {
        this.isGroupLoyalty = isGroupLoyalty;
    }

    public Boolean getIsConnectCheck() {
        return this.isConnectCheck;
    }

    public void setIsConnectCheck(Boolean isConnectCheck) {
        this.isConnectCheck = isConnectCheck;
    }

    public Boolean getIsFindBeers() {
        return this.isFindBeers;
    }

    public void setIsFindBeers(Boolean isFindBeers) {
        this.isFindBeers = isFindBeers;
    }

    public Boolean getIsFindEvents() {
        return this.isFindEvents;
    }

    public void setFindEvents(Boolean isFindEvents) {
        this.isFindEvents = isFindEvents;
    }

    public String getHelpButtonTitle() {
        return this.helpButtonTitle;
    }

    public void setHelpButtonTitle(String helpButtonTitle) {
        this.helpButtonTitle = helpButtonTitle;
    }

    public String getHelpButtonURL() {
        return this.helpButtonURL;
    }

    public void setHelpButtonURL(String helpButtonURL) {
        this.helpButtonURL = helpButtonURL;
    }

    public Boolean getHideAllergy() {
        return this.isHideAllergy;
    }

    public void setHideAllergy(Boolean hideAllergy) { this.isHideAllergy = hideAllergy; }

    public Boolean getHasHomeBackgroundImage() {
        return this.hasHomeBackgroundImage;
    }

    public void setHasHomeBackgroundImage(Boolean hasHomeBackgroundImage) {
        this.hasHomeBackgroundImage = hasHomeBackgroundImage;
    }

    public Typeface getHomeTitleFont() {
        return homeTitleFont;
    }

    public void setHomeTitleFont(Typeface homeTitleFont) {
        this.homeTitleFont = homeTitleFont;
    }

    public Typeface getHomeDescriptionFont() {return homeDescriptionFont; }

    public void setHomeDescriptionFont(Typeface homeDescriptionFont) {
        this.homeDescriptionFont = homeDescriptionFont;
    }

    public int getHomeFontSize() {
        return homeFontSize;
    }

    public void setHomeFontSize(int homeFontSize) {
        this.homeFontSize = homeFontSize;
    }

    public int getHomeDescriptionFontSize() {
        return homeDescriptionFontSize;
    }

    public void setHomeDescriptionFontSize(int homeDescriptionFontSize) {
        this.homeDescriptionFontSize = homeDescriptionFontSize;
    }

    public Boolean getHideHomeScreenPhoto() {
        return isHideHomeScreenPhoto;
    }

    public void setHideHomeScreenPhoto(Boolean hideHomeScreenPhoto) {
        isHideHomeScreenPhoto = hideHomeScreenPhoto;
    }

    /**
     * Protected, so code outside the package and outside subclasses has to go through getInstance
     * to get an instance.
     */
    protected ApplicationSettings() { }

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and build
     * two separate instances.
     */
    public static synchronized ApplicationSettings getInstance(Context context) {

        // Only the first call builds the settings; on later calls the context passed in is not
        // used at all.
        if (instance == null) {
            instance = new ApplicationSettings();

            // The list must exist before the add calls below, or they would throw on a null list.
            instance.applicationOptions = new ArrayList<AppOption>();

            // Now create the correct app options
            AppOption loyaltyAndRewards = new AppOption("LOYALTY & REWARDS", "Earn points and redeem your rewards", AppOption.AppOptionType.AppOptionTypeLoyalty);
            AppOption storeLocations = new AppOption("STORE LOCATIONS", "Store information, menus, and more", AppOption.AppOptionType.AppOptionTypeLocation);
            // Options with a link use the four-argument constructor, while the loyalty and
            // location options pass only a type.
            AppOption onlineStore = new AppOption("ONLINE STORE", "Baskets, fresh food, collectibles, etc\u2026", AppOption.AppOptionType.AppOptionTypeWebSite, "https://shop.example/shop");
            AppOption specials = new AppOption("SPECIALS & PROMOTIONS", "", AppOption.AppOptionType.AppOptionTypeWebSite, "https://files.example/specials");
            AppOption giftCard = new AppOption("GIFT CARDS", "Purchase", AppOption.AppOptionType.AppOptionTypeWebSite, "https://shop.example/shop/gift-card-to-use-at-any-of-our-4-restaurants");
            AppOption ourWebsite = new AppOption("OUR WEBSITE", "View photos and videos", AppOption.AppOptionType.AppOptionTypeWebSite, "https://www.restaurant.example");

            // The order of these add calls sets the order of the list that getApplicationOptions
            // returns.
            instance.applicationOptions.add(loyaltyAndRewards);
            instance.applicationOptions.add(storeLocations);
            instance.applicationOptions.add(onlineStore);
            instance.applicationOptions.add(specials);
            instance.applicationOptions.add(giftCard);
            instance.applicationOptions.add(ourWebsite);

            // These defaults switch group loyalty and the connect check on, and switch beer
            // search, event search and skipping the locations screen off.
            instance.isGroupLoyalty = true;
            instance.isConnectCheck = true;
            instance.isFindBeers = false;
            instance.isFindEvents = false;
            instance.isSkipLocationsScreen = false;
            instance.hasHomeBackgroundImage=true;
            instance.isHideHomeScreenPhoto = true;
            // Fonts are read through the application context's assets, are loaded only once, and
            // are then shared by every caller.
            instance.homeTitleFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "berlin-sans-fb-demi-bold.ttf");
            instance.homeDescriptionFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "cooperlightbt.ttf");
            instance.homeFontSize = 30;
            instance.homeDescriptionFontSize = 18;
        }

        // Returns the same object on every call, whether it was just built or built earlier.
        return instance;
    }
}
