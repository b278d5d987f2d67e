/*
 * Models a group of activity feed items sharing a group type, verb and update time, read back from
 * database cursor rows and written out as content values. One cursor constructor reads summary
 * columns, the other decodes the items from JSON and stamps each with the group id.
 * prioritizeFeedList reorders the items so entries with a real profile image come first.
 */
package me.welretor.model.activityfeed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welretor.model.BaseModel;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class ActivityFeedGroup extends BaseModel{

    private static final String NOFACE_IMAGE = "noface";
    private static final long serialVersionUID = 1L;
	private ActivityGroupType type;
	private String verb;
	private List<ActivityFeedItem> activities;
	/**
	 * Transient, so Java serialization and Gson both skip these two; they are filled only by the
	 * summary cursor constructor or the setters.
	 */
	private transient int numberGroupedAcivity;
	private transient ActivityType activityType;
    private boolean isFeedSorted = false;

	public ActivityFeedGroup() { }

	/**
	 * Reads a summary row: column 1 id, 3 group type ordinal, 4 verb, 5 update time in
	 * milliseconds, 6 grouped count, 7 first activity type ordinal. An activity type outside the
	 * enum's range becomes UNKNOWN, a group type at or past its length becomes NONE, and
	 * activities stays null.
	 */
	public ActivityFeedGroup(Cursor cursor) {
		this.id = cursor.getString(1);
        this.verb = cursor.getString(4);
        this.updated = new Date(cursor.getLong(5));
        int typeInt = cursor.getInt(3);
        this.type = (typeInt < ActivityGroupType.values().length) ? ActivityGroupType.values()[typeInt] : ActivityGroupType.NONE;
        this.setNumberGroupedAcivity(cursor.getInt(6));
        int activityTypeInt = cursor.getInt(7);
        this.activityType = (activityTypeInt >= 0 && activityTypeInt < ActivityType.values().length) ? ActivityType.values()[activityTypeInt] : ActivityType.UNKNOWN;
	}

	/**
	 * Reads the same id, type, verb and time columns but decodes the items from column 2 instead
	 * of reading columns 6 and 7, so numberGroupedAcivity stays 0 and activityType stays null.
	 */
	public ActivityFeedGroup(Cursor cursor, Gson gson) {
		this.id = cursor.getString(1);
        this.activities = gson.fromJson( cursor.getString(2)
                , new TypeToken<List<ActivityFeedItem>>(){}.getType());
        this.verb = cursor.getString(4);
        this.updated = new Date(cursor.getLong(5));
        int typeInt = cursor.getInt(3);
        this.type = (typeInt < ActivityGroupType.values().length) ? ActivityGroupType.values()[typeInt] : ActivityGroupType.NONE;
        // Gson returns null for a null column, hence the guard; each decoded item is given this
        // group's id so it can be tied back to the group.
        if (activities != null) {
            for (ActivityFeedItem activity : activities) {
                activity.setActivityGroupId(this.id);
            }
        }
	}

	/**
	 * Builds an in-memory group holding a single REACT_VIEW item for the given component, video
	 * and payload; the item's random six-letter id doubles as its mapping id, and every timestamp
	 * is the current time.
	 */
	public static ActivityFeedGroup generateReactTestdata(String componentName, String id,String videoURL,String payload){
		ActivityFeedGroup activityFeedGroup = new ActivityFeedGroup();
		activityFeedGroup.setType(ActivityGroupType.NONE );
		List<ActivityFeedItem> activityFeedItems= new ArrayList<ActivityFeedItem>();
		activityFeedGroup.setId(id);
		ActivityFeedItem activityFeedItem = new ActivityFeedItem();
		final String activityFeedItemId = RandomStringUtils.randomAlphabetic(6);
		activityFeedItem.setId(activityFeedItemId);
		activityFeedItem.setType(ActivityType.REACT_VIEW);
		activityFeedItem.setComponent(componentName);
		activityFeedItem.setVideoUrl(videoURL);
		activityFeedItem.setPayload(payload);
		activityFeedItem.setUpdated(new Date());
		activityFeedItem.setCreated(new Date());
		activityFeedItem.setMappingId(activityFeedItemId);
		activityFeedItems.add(activityFeedItem);

		activityFeedGroup.setActivities(activityFeedItems);

		activityFeedGroup.setUpdated(new Date());

		return activityFeedGroup;
	}

	/**
	 * Walks every row and keeps those whose group id matches this group's, so one cursor holding
	 * several groups' items can be shared; a null or empty cursor yields an empty list, and the
	 * cursor is left on the last row visited.
	 */
	public List<ActivityFeedItem> getFeedItemList(Cursor cursor, Gson gson) {
		List<ActivityFeedItem> activities = new ArrayList<ActivityFeedItem>();
		if (cursor != null && cursor.moveToFirst()) {
			for (int i=0; i < cursor.getCount(); i++) {
		        if (!cursor.moveToPosition(i)) {
		        	break;
		        }
		        // column 22 holds the activity's group id
		        if (cursor.getString(22).equals(id)){
		            activities.add(new ActivityFeedItem(cursor, gson));
		        }
			}
		}
		return activities;
	}

    public void initFeedItemList(Cursor cursor, Gson gson) {
        setActivities(getFeedItemList(cursor, gson));
    }
	/**
	 * @return the id
	 */
	public String getActivityGroupId() {
		return id;
	}

	/**
	 * @param activityGroupId
	 *            the id to set
	 */
	public void setActivityGroupId(String activityGroupId) {
		this.id = activityGroupId;
	}

	/**
	 * @return the activities
	 */
	public List<ActivityFeedItem> getActivities() {
		return activities;
	}

	/**
	 * @param activities
	 *            the activities to set
	 */
	public void setActivities(List<ActivityFeedItem> activities) {
		this.activities = activities;
	}

	/**
	 * @return the type
	 */
	public ActivityGroupType getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(ActivityGroupType type) {
		this.type = type;
	}

	/**
	 * @return the verb
	 */
	public String getVerb() {
		return verb;
	}

	/**
	 * @param verb
	 *            the verb to set
	 */
	public void setVerb(String verb) {
		this.verb = verb;
	}

	/**
	 * When this group's id is blank the user id stands in, so id "" with userId "u1" writes "u1"
	 * to both activity_group_id and grouping_id. type, activities and updated must be set;
	 * activity_type and component come from the first item only and are omitted for an empty list.
	 */
	public ContentValues getContentValues(String userId) {
		final ContentValues cv = new ContentValues();
		
		String groupId = getActivityGroupId();
		if(StringUtils.isBlank(groupId)) {
			groupId = userId;
		}
		cv.put("activity_group_id", groupId);
		cv.put("type", getType().ordinal());
		cv.put("verb", getVerb());
        cv.put("number_activity_grouped", getActivities().size());			
		if (StringUtils.isNotBlank(userId)) {
			cv.put("grouping_id", userId);
		}
        if (!getActivities().isEmpty()) {
            cv.put("activity_type", getActivities().get(0).getType().ordinal());
            String component = getActivities().get(0).getComponent();
            cv.put("component", component);
        }
		cv.put("updated", updated.getTime());

		return cv;
	}


    public int getNumberGroupedAcivity() {
        return numberGroupedAcivity;
    }

    public void setNumberGroupedAcivity(int numberGroupedAcivity) {
        this.numberGroupedAcivity = numberGroupedAcivity;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

	public boolean isFeedSorted() {
		return isFeedSorted;
	}

	public void setFeedSorted(boolean isFeedSorted) {
		this.isFeedSorted = isFeedSorted;
	}
	
	/**
	 * Sorts in place, so activities must be set; Collections.sort is stable, so items of equal
	 * rank keep their existing order.
	 */
	public void prioritizeFeedList(){
		Collections.sort(activities, new ProfileImagePrioritizer());
		isFeedSorted = true;
	}
	
	// Orders items with a real profile image before those without one
	private class ProfileImagePrioritizer implements Comparator<ActivityFeedItem>{
		@Override
		public int compare(ActivityFeedItem item1, ActivityFeedItem item2) {
			String imageUrl1 = null;
			String imageUrl2 = null;
			if (item1 != null && item1.getSource() != null)
				imageUrl1 = item1.getSource().getImageUrl();
			if (item2 != null && item2.getSource() != null)
				imageUrl2 = item2.getSource().getImageUrl();
			boolean noImage2 = StringUtils.isBlank(imageUrl2) || imageUrl2.toLowerCase(Locale.US).contains(NOFACE_IMAGE);
			if (StringUtils.isBlank(imageUrl1) || imageUrl1.toLowerCase(Locale.US).contains(NOFACE_IMAGE)){
				return noImage2 ? 0 : 1;
			} else if (noImage2){
				return -1;
			}
			return 0;
		}
		
	}
}
