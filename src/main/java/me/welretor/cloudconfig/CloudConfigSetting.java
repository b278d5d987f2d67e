package me.welretor.cloudconfig;

/**
 * Names of the settings in the downloaded cloud-config file.
 */
public class CloudConfigSetting {

    /**
     * These names must match the keys in the downloaded file exactly.
     */
    public static final String REACT_ACTIVITY_CARD_URL = "ReactActivityCardUrl";
    public static final String ENABLE_SEARCH_ALL_USERS = "EnableSearchAllUsers";
    public static final String ENABLE_PEOPLE_MATCHING = "EnablePeopleMatching";

    private CloudConfigSetting() {
    }
}
