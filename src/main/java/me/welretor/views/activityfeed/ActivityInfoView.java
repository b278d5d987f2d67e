/*
 * Subclasses can replace the layout by overriding getLayoutResourceId and change how each activity
 * is drawn by overriding renderSingleItem. setInfo drives both: it clears the text, then calls
 * renderSingleItem once per activity in the group's order. Each call appends to the same TextView.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;

import org.apache.commons.lang3.StringUtils;

/**
 * The body of a feed card, made from getLayoutResourceId(); by default one line per item of the
 * group saying who did what to which target.
 */
public class ActivityInfoView extends FrameLayout {

    protected Context mContext;

    public ActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // This runs inside the constructor, before a subclass's own field initialisers, so an
        // override of getLayoutResourceId must not depend on subclass fields.
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
    }

    protected int getLayoutResourceId() {
        return R.layout.activity_info_view;
    }

    public void setInfo(ActivityFeedGroup activityGroup, String source) {
        TextView info = (TextView) findViewById(R.id.activity_info_text);
        if (info != null) {
            // Clearing is needed because renderSingleItem only appends; without it, a reused view
            // would keep the previous group's lines.
            info.setText(null);
        }
        for (ActivityFeedItem item : activityGroup.getActivities()) {
            renderSingleItem(item);
        }
    }

    protected void renderSingleItem(ActivityFeedItem feedItem) {
        List<String> words = new ArrayList<>();
        User who = feedItem.getSource();
        if (who != null) {
            addWord(words, who.getFirstName());
            addWord(words, who.getLastName());
        }
        addWord(words, feedItem.getVerb());
        if (feedItem.getTarget() != null) {
            addWord(words, feedItem.getTarget().getName());
        }

        TextView info = (TextView) findViewById(R.id.activity_info_text);
        // A newline goes only between lines, so two items give "A\nB" with no leading or trailing
        // break.
        if (info.length() > 0) {
            info.append("\n");
        }
        info.append(StringUtils.join(words, ' '));
    }

    /**
     * Null and blank words are skipped, so a missing last name leaves no double space in the
     * joined line.
     */
    private static void addWord(List<String> words, String word) {
        if (StringUtils.isNotBlank(word)) {
            words.add(word);
        }
    }
}
