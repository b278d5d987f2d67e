/*
 * Backs a list of activity-feed cards with a cursor of activity groups, choosing a layout per row
 * and filling it with that group's items. Each row's view type comes from its group type and
 * activity type columns, and unknown values get the generic card. Binding builds a group from the
 * row, then either reuses a cached group with the same id or loads its items from a separate item
 * cursor and caches non-empty results. EventBus events collect the ids of changed groups and, when
 * item data changes, evict those ids or the whole cache.
 */
package me.welretor.cache.cursoradaptors;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.LruCache;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityGroupType;
import me.welretor.model.activityfeed.ActivityType;
import me.welretor.util.DDLog;
import me.welretor.views.activityfeed.ActivityGroupModifiedEvent;
import me.welretor.views.activityfeed.ActivityInfoView;
import me.welretor.views.activityfeed.ActivityItemCursorDataChangedEvent;
import me.welretor.views.activityfeed.ReactActivityCard;

public class ActivityCursorAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    private Gson mGson;
    /**
     * bindView passes this to each group so it can load that group's items; it is separate from
     * the adapter's row cursor.
     */
    private Cursor mItemCursor;

    /**
     * LruCache counts each entry as one unless sizeOf is overridden, so this caps the cache at 400
     * groups.
     */
    private final static int LRU_CACHE_SIZE = 400;
    /**
     * Ids of groups reported modified since the last item-data change; duplicates are harmless
     * because removal simply repeats.
     */
    private List<String> changedGroupIdList = new ArrayList<>();

    public ActivityCursorAdapter(Context context) {
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
        mGson = new GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();
        // Registration makes both onEvent methods receive posted events.
        EventBus.getDefault().register(this);
    }

    public Cursor getItemCursor() {
        return mItemCursor;
    }

    public void setItemCursor(Cursor itemCursor) {
        mItemCursor = itemCursor;
    }

    public void onEvent(final ActivityGroupModifiedEvent activityGroupModifiedEvent) {
        changedGroupIdList.add(activityGroupModifiedEvent.getActivityGroupId());
    }

    public void onEvent(final ActivityItemCursorDataChangedEvent activityItemCursorDataChangedEvent) {
        // A change with no modified-before value drops the whole cache; otherwise only the groups
        // reported since the last change are dropped, e.g. ids g1 and g2 collected earlier are
        // removed and other cached groups stay.
        if (activityItemCursorDataChangedEvent.getModifiedBefore() == null) {
            activityGroupCache.evictAll();
        } else {
            for (final String activityGroupId : changedGroupIdList) {
                activityGroupCache.remove(activityGroupId);
            }
        }

        // Cleared in both cases, so each collected id is evicted once per data change.
        changedGroupIdList.clear();
    }


    // Recycled React Native cards are replaced when they show a different activity
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Same checks as the base CursorAdapter.getView; the cursor is left at position so newView
        // and bindView read this row.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        if (convertView == null) {
            v = newView(mContext, mCursor, parent);
        } else {
            //recycled react card
            v = convertView;
            // getItemViewType moves the cursor to the same position, so the current row does not
            // change.
            int viewType = getItemViewType(mCursor.getPosition());
            ActivityType activityType = ActivityType.values()[viewType];
            switch (activityType) {
                case REACT_VIEW:
                    // Column 1 is compared with the id of the card already in the recycled view.
                    String id = mCursor.getString(1);
                    // A React card layout is expected to hold the card as the first child of a
                    // LinearLayout.
                    ReactActivityCard card = (ReactActivityCard)((LinearLayout)convertView).getChildAt(0);
                    if (!id.equals(card.getActivityId())) {
                        //if the card being shown is not the same as needed by the target adapter
                        //create a new card and return it
                        v = newView(mContext, mCursor, parent);
                    }
                    break;
                default:
                    break;
            }

        }
        // Every returned view, new or recycled, is bound to the current row.
        bindView(v, mContext, mCursor);
        return v;

    }


    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {

        View view = null;
        // The bound check keeps values() indexing in range; getItemViewType already maps
        // out-of-range values to UNKNOWN.
        int viewType = getItemViewType(cursor.getPosition());
        if (viewType >= ActivityType.values().length) {
            viewType = ActivityType.UNKNOWN.ordinal();
        }
        ActivityType activityType = ActivityType.values()[viewType];



        switch (activityType) {
            case ITEM_CHECKEDIN:
                view = mInflater.inflate(R.layout.checkin_list_item, viewGroup, false);
                break;
            case ITEM_FAVORITED:
                view = mInflater.inflate(R.layout.favorite_activity_list_item, viewGroup, false);
                break;
            case USER_FOLLOWED:
                view = mInflater.inflate(R.layout.following_activity_list_item, viewGroup, false);
                break;
            case ITEM_RATED:
                view = mInflater.inflate(R.layout.rating_activity_list_item, viewGroup, false);
                break;
            case USER_GROUP_JOINED:
                view = mInflater.inflate(R.layout.user_group_activity_list_item, viewGroup, false);
                break;
            case SESSION_ADDED_TO_AGENDA:
                view = mInflater.inflate(R.layout.session_added_activity_list_item, viewGroup, false);
                break;
            case PROMOTED_POST:
                view = mInflater.inflate(R.layout.promoted_post_activity_list_item, viewGroup, false);
                break;
            case TREND:
                view = mInflater.inflate(R.layout.trending_activity_list_item, viewGroup, false);
                break;
            case POLL:
                view = mInflater.inflate(R.layout.poll_card_activity_list_item, viewGroup, false);
                break;
            case UPCOMING_SESSIONS:
                view = mInflater.inflate(R.layout.upcoming_session_card_activity_list_item, viewGroup, false);
                break;
            case SURVEYS_TO_COMPLETE:
                view = mInflater.inflate(R.layout.surveys_to_complete_activity_list_item, viewGroup, false);
                break;
            case RATINGS_TO_COMPLETE:
                view = mInflater.inflate(R.layout.ratings_to_complete_card_activity_list_item, viewGroup, false);
                break;
            case SATISFACTION:
                view = mInflater.inflate(R.layout.satisfaction_card_activity_list_item, viewGroup, false);
                break;
            case TARGETED_OFFER:
                view = mInflater.inflate(R.layout.targeted_offer_activity_list_item, viewGroup, false);
                break;
            case REACT_VIEW:
                view = mInflater.inflate(R.layout.react_card_actvity_info_view, viewGroup, false);
                break;
            default:
                // UNKNOWN and any type without a layout above fall back to the generic list item
                // and log an error.
                DDLog.e("Unknown activity card!");
                view = mInflater.inflate(R.layout.activity_list_item, viewGroup, false);
        }

        return view;
    }

    /**
     * Groups keyed by group id, cached so that rebinding a row does not reload its items from the
     * item cursor.
     */
    private final LruCache<String, ActivityFeedGroup> activityGroupCache = new LruCache<>(LRU_CACHE_SIZE);

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        // Get the item for this card
        ActivityFeedGroup activityGroup = new ActivityFeedGroup(cursor);

        // See if this feed item exists in LRU Cache
        ActivityFeedGroup activityFeedGroupCached = activityGroupCache.get(activityGroup.getActivityGroupId());
        if (activityFeedGroupCached == null) {
            // Otherwise populate with details
            List<ActivityFeedItem> activityFeedItems = activityGroup.getFeedItemList(getItemCursor(), mGson);
            activityGroup.setActivities(activityFeedItems);

            // Then place in cache
            if (activityFeedItems != null && !activityFeedItems.isEmpty()) {
                activityGroupCache.put(activityGroup.getActivityGroupId(), activityGroup);
            }

        } else {
            // If it does, re-use details of cached value
            activityGroup = activityFeedGroupCached;
        }

        // On a cache hit these are the cached group's items, not anything read from the current
        // row.
        List<ActivityFeedItem> activities = activityGroup.getActivities();

        // With no activities the info view is still set, so a recycled view drops what it last
        // showed.
        if (activities != null) {
            ActivityInfoView activityInfoView = (ActivityInfoView) view.findViewById(R.id.activity_list_item_info);
            activityInfoView.setInfo(activityGroup, "statusUpdate");
        }

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        Cursor cursor = getCursor();
        // A closed cursor yields UNKNOWN instead of reading columns.
        if (!cursor.isClosed()) {
            cursor.moveToPosition(position);
            // Column 3 is the group type and column 7 is the activity type; both are read as enum
            // ordinals.
            int groupType = cursor.getInt(3); //The GroupType

            // A TARGET group uses the TREND layout whatever its activity type, e.g. a TARGET row
            // with activity type 0 still gets TREND.
            if (groupType == ActivityGroupType.TARGET.ordinal()) { //Special case
                type = ActivityType.TREND.ordinal();
            } else {
                type = cursor.getInt(7);
                // A type this app does not know (e.g. a newer server type) shows as UNKNOWN.
                if (type < 0 || type >= ActivityType.values().length) {
                    type = ActivityType.UNKNOWN.ordinal();
                }
            }
        } else {
            type = ActivityType.UNKNOWN.ordinal();
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ActivityType, matching the range getItemViewType returns, so recycled
        // views only come from rows of the same type.
        return ActivityType.values().length;
    }
}
