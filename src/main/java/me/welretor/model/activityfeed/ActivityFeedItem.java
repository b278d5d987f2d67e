/*
 * Holds one activity feed entry and moves it between a database cursor row and ContentValues. It
 * also builds the like and comment summary text shown with the entry. The cursor constructor reads
 * most columns by fixed position and turns JSON text columns into lists through Gson and helper
 * parsers. getContentValues does the reverse, writing the type as its enum ordinal and nested
 * lists as JSON. save passes the item to RemoteContentHandler to build a batch, applies it through
 * the content provider named by the provider_authority resource, then notifies observers of the
 * item's URI.
 */
package me.welretor.model.activityfeed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.model.BaseModel;
import me.welretor.model.CheckInAssociation;
import me.welretor.model.CheckInAssociations;
import me.welretor.model.CheckinComment;
import me.welretor.model.Image;
import me.welretor.model.LikeCheckIn;
import me.welretor.model.TargetedOffer;
import me.welretor.model.User;
import me.welretor.util.DDLog;
import me.welretor.util.MetadataTagListHelper;

import org.apache.commons.lang3.StringUtils;

public class ActivityFeedItem extends BaseModel {

	private static final long serialVersionUID = 1L;
	
	private String mappingId;
    /**
     * Written to the activity_group_id column; when blank, getContentValues writes the activity id
     * there instead.
     */
    private String activityGroupId;
    
    private String component;

    private User source;
    private ActivityType type;
    private ActivityTarget target;
    private String verb;
    private List<CallToAction> callToAction;
    private List<CheckinComment> comments;
    private List<LikeCheckIn> likes;
    private List<Image> images;
    private List<CheckInAssociation> associations;
    private ActivityContext activityContext;
    private List<MetadataTag> metadataTags;
    private List<TargetedOffer> offers;
    private Date created;
    private String notes;
    
    /**
     * Read from the cursor as true only when the stored column equals 1; together with the id
     * prefix it decides isTargetedAd.
     */
    private boolean isPromoted;
    private String videoUrl;
    private String payload;
    
    public ActivityFeedItem() {
    }

    /**
     * Constructs an ActivityFeedItem from the database row the cursor
     * points to.
     * 
     * @param cursor
     * @param gson
     */
    public ActivityFeedItem(Cursor cursor, Gson gson) {
        // Columns are read by fixed position, so these indexes must match the column order of the
        // query that produced the cursor; only target_id is looked up by name. A JSON or SQL error
        // is logged and ends the read early, leaving later fields at their defaults instead of
        // failing construction.
        try {
            this.id = cursor.getString(1);
            this.mappingId = cursor.getString(8);
            this.activityGroupId = cursor.getString(22);
            this.component = cursor.getString(33);

            // Builds only a partial user from the joined columns: id, first and last name, and
            // image URL.
            User u = new User();
            u.setId(cursor.getString(25));
            u.setFirstName(cursor.getString(26));
            u.setLastName(cursor.getString(28));
            u.setImageUrl(cursor.getString(27));
            this.source = u;

            int typeInt = cursor.getInt(18);
            // Maps the stored ordinal back to the enum; values at or past the enum's size, such as
            // 25 with twenty constants, become UNKNOWN.
            this.type = typeInt < ActivityType.values().length ? ActivityType.values()[typeInt] : ActivityType.UNKNOWN;
            String targetId = cursor.getString(cursor.getColumnIndex("target_id"));
            // The target is built only when the row has a non-blank target id, so rows without one
            // leave target null.
            if (StringUtils.isNotBlank(targetId)) {
                this.target = new ActivityTarget(cursor);
            }
            this.verb = cursor.getString(19);
            String callToActionDb = cursor.getString(2);

            // An empty or null JSON column leaves the list null rather than empty; the other JSON
            // columns below follow the same rule.
            if (!StringUtils.isEmpty(callToActionDb)) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // CallToAction objects rather than untyped maps.
                this.callToAction = gson.fromJson(callToActionDb, new TypeToken<List<CallToAction>>() {
                }.getType());
            }
            String commentsDb = cursor.getString(4);
            if (!StringUtils.isEmpty(commentsDb)) {
                this.comments = CheckinComment.createCommentList(commentsDb, gson);
            }

            String likesDb = cursor.getString(7);
            if (!StringUtils.isEmpty(likesDb)) {
                this.likes = LikeCheckIn.createLikeList(likesDb, gson);
            }

            String imagesDb = cursor.getString(6);
            if (!StringUtils.isEmpty(imagesDb)) {
                this.images = Image.createImageList(imagesDb, gson);
            }

            String associationDb = cursor.getString(3);
            if (!StringUtils.isEmpty(associationDb)) {
                this.associations = CheckInAssociations.createLikeList(associationDb, gson);
            }
            
            String activityContextDb = cursor.getString(20);
            if(!StringUtils.isEmpty(activityContextDb)) {
            	this.activityContext = gson.fromJson(activityContextDb, new TypeToken<ActivityContext>() {}.getType());
            }
            
            String metadataTagsDb = cursor.getString(31);
            if(!StringUtils.isEmpty(metadataTagsDb)) {
                this.metadataTags = MetadataTagListHelper.createMetadataTagList(metadataTagsDb, gson);
            }
            String offersDB = cursor.getString(32);
            if(!StringUtils.isEmpty(offersDB)) {
            	this.offers = TargetedOffer.createTargetedOfferList(offersDB, gson);
            }
            // Stored as epoch milliseconds, matching the getTime value written by
            // getContentValues.
            this.created = new Date(cursor.getLong(5));
            this.notes = cursor.getString(21);

            this.isPromoted = cursor.getInt(24) == 1;
            this.component = cursor.getString(33);
            this.videoUrl = cursor.getString(34);
            this.payload = cursor.getString(35);
        } catch (JsonSyntaxException e) {
            DDLog.e("Problems parsing json", e);
        } catch (SQLException e) {
            DDLog.e("Problems with feed", e);
        }
    }

    /**
     * Without the Soep flag the id is the check-in id with a "CHK-" prefix, so "42" becomes
     * "CHK-42"; with it, the check-in id is used unchanged.
     */
    public static String createActivityIdFromCheckinId(String checkinId) {
        String activityId;
        if (!Utils.isSoepEnabled()) {
            activityId = "CHK-" + checkinId;
        } else {
            activityId = checkinId;
        }
        
        return activityId;
    }

    public List<CheckInAssociation> getAssociations() {
		return associations;
	}

	public void setAssociations(List<CheckInAssociation> associations) {
		this.associations = associations;
	}

	public String getActivityId() {
        return id;
    }

    public void setActivityId(String activityId) {
        this.id = activityId;
    }

    public String getMappingId() {
        return mappingId;
    }

    public void setMappingId(String mappingId) {
        this.mappingId = mappingId;
    }

    public User getSource() {
        return source;
    }

    public void setSource(User source) {
        this.source = source;
    }

    public ActivityType getType() {
        return type;
    }

    public void setType(ActivityType type) {
        this.type = type;
    }

    public ActivityTarget getTarget() {
        return target;
    }

    public void setTarget(ActivityTarget target) {
        this.target = target;
    }

    public String getVerb() {
        return verb;
    }

    public void setVerb(String verb) {
        this.verb = verb;
    }

    public List<CallToAction> getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(List<CallToAction> callToAction) {
        this.callToAction = callToAction;
    }

    public List<CheckinComment> getComments() {
        return comments;
    }

    public void setComments(List<CheckinComment> comments) {
        this.comments = comments;
    }

    public List<LikeCheckIn> getLikes() {
        return likes;
    }

    public void setLikes(List<LikeCheckIn> likes) {
        this.likes = likes;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public ActivityContext getActivityContext() {
        return activityContext;
    }

    public void setActivityContext(ActivityContext activityContext) {
        this.activityContext = activityContext;
    }

	public String getActivityGroupId() {
		return activityGroupId;
	}

	public void setActivityGroupId(String activityGroupId) {
		this.activityGroupId = activityGroupId;
	}

	public List<MetadataTag> getMetadataTags() {
		return metadataTags;
	}

	public void setMetadataTags(List<MetadataTag> metadataTags) {
		this.metadataTags = metadataTags;
	}
	
	 public boolean isCheckinAssociationsVisible() {
	        return associations != null && !associations.isEmpty();
	    }
    
    public boolean hasCommentsOrLikes() {
        return likes != null && !likes.isEmpty() || comments != null && !comments.isEmpty();
    }
    
    /**
     * Visible whenever the summary text is non-empty, so it is false with no likes and two
     * comments, because two comments produce no comment text.
     */
    public boolean isLikesAndCommentPanelVisible(){
    	return getLikesandCommentDisplayText().length()>0;
    }
    
   
    
    /**
     * Joins the like part and the comment part, putting the localized "and" string between them
     * only when both exist. A null part is simply dropped, so the result can be the empty string.
     */
    public String getLikesandCommentDisplayText() {
        StringBuilder likeAndCommentTextBuilder = new StringBuilder();
        String likeNumberDisplay = getLikesNumberDisplay();
        String commentNumberDisplay = getCommentNumberDisplay();
        boolean hasLikes = false;
        if (likeNumberDisplay != null) {
            hasLikes = true;
            likeAndCommentTextBuilder.append(likeNumberDisplay);
        }
        if (commentNumberDisplay != null) {
            if (hasLikes) {
                likeAndCommentTextBuilder.append(" ").append(WelreTorApplication.getInstance().getString(R.string.and)).append(" ");
            }
            likeAndCommentTextBuilder.append(commentNumberDisplay);
        }

        return likeAndCommentTextBuilder.toString();
    }
    
    /**
     * Counts only comments beyond the first two. Two or fewer give null, three give the
     * one-more-comment string padded with spaces, and five give "3 " followed by the more-comments
     * string.
     */
    private String getCommentNumberDisplay() {
        String comment = null;
        if (comments != null && !comments.isEmpty()) {
            if (comments.size() > 2) {
                if (comments.size() == 3) {
                     comment = " " + WelreTorApplication.getInstance().getString(R.string._1_more_comment) + " ";
                } else {
                    comment = (comments.size() - 2) + " " + WelreTorApplication.getInstance().getString(R.string.more_comments);
                }
            }
        }
        return comment;
    }

    /**
     * Returns null when there are no likes, a space plus the single-like string for one like, and
     * otherwise the count and the plural string, such as "4 " plus the likes string.
     */
    private String getLikesNumberDisplay() {
        String likeNumberDisplay = null;
        if (likes != null && !likes.isEmpty()) {
            if (likes.size() == 1) {
                likeNumberDisplay = " " + WelreTorApplication.getInstance().getString(R.string._1_like);
            } else {
                likeNumberDisplay = likes.size() + " " + WelreTorApplication.getInstance().getString(R.string.likes);
            }
        }
        return likeNumberDisplay;
    }

    /**
     * Requires created and type to be set, since their getTime and ordinal are read without null
     * checks. The lock is held on this item. Gson turns a null call-to-action list or context into
     * the text "null", which the cursor constructor reads back as null.
     */
    public synchronized ContentValues getContentValues(Gson gson) {
        ContentValues cv = new ContentValues();

        cv.put("activity_id", this.getActivityId());
        // A blank group id falls back to the activity id, so every written row gets a group id.
        if (StringUtils.isNotBlank(this.getActivityGroupId())) {
            cv.put("activity_group_id", this.getActivityGroupId());
        } else {
            cv.put("activity_group_id", this.getActivityId());
        }
        
        cv.put("call_to_action", gson.toJson(this.getCallToAction()));
        cv.put("created", this.getCreated().getTime());
        cv.put("mapping_id", this.getMappingId());
        cv.put("component", this.getComponent());
        cv.put("video_url", this.getVideoUrl());
        cv.put("payload", this.getPayload());
        
        ActivityTarget target = this.getTarget();
        // Target columns are written only when a target exists; the cursor constructor rebuilds
        // the target only when target_id is non-blank.
        if (target != null) {
            cv.put("target_description", target.getDescription());
            cv.put("target_id", target.getId());

            cv.put("target_image_url", target.getImageUrl());
            cv.put("target_name", target.getName());
            cv.put("target_data_type", target.getDataType());
            cv.put("target_fact", target.getFact());
            cv.put("target_fact_type", target.getFactType());
            cv.put("target_item_type", target.getItemType());
        }

        // Stores the ordinal, which the cursor constructor maps back by index, so the order of the
        // enum's constants is part of the stored format.
        cv.put("type", this.getType().ordinal());
        cv.put("verb", this.getVerb());
        cv.put("activity_context", gson.toJson(this.getActivityContext()));
        cv.put("notes", this.getNotes());
        cv.put("is_promoted", this.isPromoted());
        cv.put("video_url", this.getVideoUrl());
        
        
        // The flag comes from the first call to action only; an empty list or a null first entry
        // writes 0.
        int performedAction = 0;
        if (this.getCallToAction() != null && !this.getCallToAction().isEmpty()) {
	        CallToAction cta = this.getCallToAction().get(0);
	        if (cta != null) {
	            performedAction = cta.isHasCurrentUserPerformedAction() ? 1 : 0;
	        }
        }
        cv.put("has_user_performed_current_action", performedAction);
        // A null or empty list adds no key for its column, unlike call_to_action and
        // activity_context, which are always written.
        if (this.getImages() != null && !this.getImages().isEmpty()) {
            cv.put("images", Image.createImageListJson(this.getImages(), gson));
        }
        if (this.getComments() != null && !this.getComments().isEmpty()) {
            cv.put("comments", CheckinComment.createCommentListJson(this.getComments(), gson));
        }
        if (this.getLikes() != null && !this.getLikes().isEmpty()) {
            cv.put("likes", LikeCheckIn.createLikeListJson(this.getLikes(), gson));
        }
        
        if (this.getAssociations() != null && !this.getAssociations().isEmpty()) {
        	cv.put("checkin_associations", CheckInAssociations.createCheckinAssociationListJson(this.getAssociations(), gson));
        }

        // Only the source's id is written; the name and image columns read by the cursor
        // constructor are not set here.
        if(this.getSource() != null) {
            cv.put("source_user_id", this.getSource().getId());
        }
        
        if(this.getMetadataTags() != null && !this.getMetadataTags().isEmpty()) {
            cv.put("metadatatags", MetadataTagListHelper.createMetadataTagListJson(this.getMetadataTags(), gson));
        }
        
        if (this.getTargetedOffers() != null && !this.getTargetedOffers().isEmpty()) {
        	cv.put("offers", TargetedOffer.createTargetedOfferListJson(this.getTargetedOffers(), gson));
        }
        
        return cv;
    }

    public boolean isPromoted() {
        return this.isPromoted;
    }

    public void setPromoted(boolean isPromoted) {
        this.isPromoted = isPromoted;
    }
    
    /**
     * A promoted item counts as a targeted ad only when its id is non-blank and lacks the "PRM"
     * prefix, so a promoted "PRM-7" is not one while a promoted "A1" is.
     */
    public boolean isTargetedAd() {
    	return isPromoted && StringUtils.isNotBlank(id) && !id.startsWith("PRM");
    }

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
	
	/**
	 * Needs at least one image and non-blank notes.
	 */
	public boolean hasPhotoComment() {
	    return this.getImages() != null && !this.getImages().isEmpty() && StringUtils.isNotBlank(this.getNotes());
	}

	
	/**
	 * Writes first and notifies second, so observers of the item's activity URI re-query only
	 * after the batch is applied. A failure in applyBatch throws before any notification is sent.
	 */
	public void save(Context applicationContext) throws IOException, RemoteException, OperationApplicationException {
	    ContentResolver contentResolver = applicationContext.getContentResolver();
	    RemoteContentHandler remoteContentHandler = new RemoteContentHandler();
	    String authority = applicationContext.getResources().getString(R.string.provider_authority);
        contentResolver.applyBatch(authority, remoteContentHandler.parseActivityFeedItem(this));
        contentResolver.notifyChange(ActivityTable.buildbyActivityId(this.getActivityId()), null);
	}

    public List<TargetedOffer> getTargetedOffers() {
        return offers;
    }

    public void setTargetedOffers(List<TargetedOffer> offers) {
        this.offers = offers;
    }

}
