/*
 * Describes a navigation target: a RouteType plus optional item, survey, room and meeting ids that
 * callers fill through setters. Text keys become a RouteType through a fixed lowercase lookup
 * table built once in the static block, and a new Route starts as ERROR until a type is set.
 */
package me.welretor.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Route {

    /**
     * The web route is keyed by "http" rather than by a word like the other keys, so the text
     * "web" maps to nothing.
     */
    private static final String WEB = "http";
    private static final String SURVEY = "survey";
    private static final String ITEM = "item";
    private static final String ERROR = "error";
    private static final String CHECKIN = "checkin";
    private static final String PROFILE = "profile";
    private static final String AGENDA = "agenda";
    private static final String ACTIVITY_FEED = "activityfeed";
    private static final String ACTIVITY = "activity";
    private static final String TOPICINFO = "topicinfo";
    private static final String SHOWUP = "showup";
    private static final String UPDATE = "update";
    private static final String ABOUT = "about";
    private static final String LEADERBOARD = "leaderboard";
    private static final String MAP = "map";
    private static final String FRIENDS = "friends";
    private static final String LEADS = "leads";
    private static final String QRCODESCANNER = "qrcodescanner";
    private static final String USERS = "users";
    private static final String TOPIC = "topic";
    private static final String FAVORITES = "favorites";
    private static final String PHOTOFEED = "photofeed";
    private static final String HASHTAG = "hashtag";
    private static final String POLL = "poll";
    private static final String REACT = "react";
    private static final String MESSAGES = "messages";
    /**
     * Only these two keys are public, so other classes can use them when building or comparing
     * route text.
     */
    public  static final String CHANNELS = "channels";
    public  static final String MEETINGS = "meetings";

    /**
     * Each constant has exactly one matching key in routeTypeMap; a constant added here without a
     * put in the static block can be set only through setType(RouteType), never from text.
     */
    public enum RouteType {
        WEB,SURVEY,ITEM,ERROR,CHECKIN,PROFILE,AGENDA,ACTIVITY_FEED,ACTIVITY,TOPICINFO,SHOWUP,UPDATE, ABOUT, LEADERBOARD, MAP, FRIENDS,LEADS,QRCODESCANNER, USERS, TOPIC,FAVORITES,PHOTOFEED, HASHTAG, POLL, MESSAGES, CHANNELS, MEETINGS, REACT;
    }

    private static final Map<String,RouteType> routeTypeMap;
    static
    {
        // All keys are lowercase to match the lowercasing in setType(String); "activityfeed" has
        // no underscore yet maps to ACTIVITY_FEED.
        Map<String,RouteType> aMap = new HashMap<String, RouteType>();
        aMap.put(ITEM, RouteType.ITEM);
        aMap.put(SURVEY,RouteType.SURVEY);
        aMap.put(ERROR, RouteType.ERROR);
        aMap.put(WEB, RouteType.WEB);
        aMap.put(CHECKIN, RouteType.CHECKIN);
        aMap.put(PROFILE, RouteType.PROFILE);
        aMap.put(AGENDA,RouteType.AGENDA);
        aMap.put(ACTIVITY_FEED,RouteType.ACTIVITY_FEED);
        aMap.put(ACTIVITY,RouteType.ACTIVITY);
        aMap.put(TOPICINFO,RouteType.TOPICINFO);
        aMap.put(UPDATE,RouteType.UPDATE);
        aMap.put(SHOWUP,RouteType.SHOWUP);
        aMap.put(ABOUT, RouteType.ABOUT);
        aMap.put(MAP, RouteType.MAP);
        aMap.put(LEADERBOARD, RouteType.LEADERBOARD);
        aMap.put(FRIENDS, RouteType.FRIENDS);
        aMap.put(QRCODESCANNER, RouteType.QRCODESCANNER);
        aMap.put(USERS, RouteType.USERS);
        aMap.put(TOPIC, RouteType.TOPIC);
        aMap.put(LEADS, RouteType.LEADS);
        aMap.put(FAVORITES, RouteType.FAVORITES);
        aMap.put(PHOTOFEED, RouteType.PHOTOFEED);
        aMap.put(HASHTAG, RouteType.HASHTAG);
        aMap.put(POLL, RouteType.POLL);
        aMap.put(MESSAGES, RouteType.MESSAGES);
        aMap.put(CHANNELS, RouteType.CHANNELS);
        aMap.put(MEETINGS, RouteType.MEETINGS);
        aMap.put(REACT, RouteType.REACT);


        // Wrapping the map as unmodifiable keeps the shared static table from being changed after
        // class loading.
        routeTypeMap = Collections.unmodifiableMap(aMap);
    }



    private String itemId = null;
    /**
     * Defaults to ERROR so a Route that never gets a type still has one.
     */
    private RouteType type = RouteType.ERROR;
    private String surveyId = null;
    private String roomId = null;
    private String meetingId = null;


    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public RouteType getType() {
        return type;
    }

    public void setType(RouteType type) {
        this.type = type;
    }

    /**
     * Lowercases the text and looks it up, so "PhotoFeed" becomes "photofeed" and then PHOTOFEED;
     * text with no key, such as "web", sets the type to null rather than ERROR, and a null
     * argument throws NullPointerException.
     */
    public void setType(String type) {
        this.type = routeTypeMap.get(type.toLowerCase());
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }
}
