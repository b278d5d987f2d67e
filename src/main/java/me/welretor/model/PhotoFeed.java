/*
 * Represents one photo feed entry whose fields Gson fills from JSON, with the like and comment
 * totals arriving as nested objects under the "Likes" and "Comments" keys.
 * getContentProviderOperation turns the entry into a one-operation batch addressed by its id: a
 * delete when the entry is disabled, otherwise an insert of the flattened row built by
 * getContentValues.
 */
package me.welretor.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.db.tables.PhotoFeedTable;

public class PhotoFeed extends BaseModel {
	
	private boolean isPromoted;
	private List<Image> images;
	/**
	 * Each count is a wrapper object in the JSON rather than a bare number, which is why the
	 * nested classes below exist.
	 */
	@SerializedName("Likes")
	private LikeCount likeCount;
	@SerializedName("Comments")
	private CommentCount commentCount;
	private Date created;
	
	
	public boolean isPromoted() {
		return isPromoted;
	}
	public void setIsPromoted(boolean isPromoted) {
		this.isPromoted = isPromoted;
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
	public CommentCount getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(CommentCount commentCount) {
		this.commentCount = commentCount;
	}
	public LikeCount getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(LikeCount likeCount) {
		this.likeCount = likeCount;
	}
	@Override
	public String toString() {
		return "PhotoFeed{" +
				"isPromoted=" + isPromoted +
				", images=" + images +
				", likeCount=" + likeCount +
				", commentCount=" + commentCount +
				", created=" + created +
				'}';
	}
	public static class CommentCount {
		private int numberOfComments;

		public int getNumberOfComments() {
			return numberOfComments;
		}

		public void setNumberOfComments(int numberOfComments) {
			this.numberOfComments = numberOfComments;
		}

		@Override
		public String toString() {
			return "CommentCount{" +
					"numberOfComments=" + numberOfComments +
					'}';
		}
	}
	
	public static class LikeCount {

		private int numberOfLikes;

		public int getNumberOfLikes() {
			return numberOfLikes;
		}

		public void setNumberOfLikes(int numberOfLikes) {
			this.numberOfLikes = numberOfLikes;
		}

		@Override
		public String toString() {
			return "LikeCount{" +
					"numberOfLikes=" + numberOfLikes +
					'}';
		}
	}
	
	@Override
	public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		// The batch always holds exactly one operation, and both branches target the same id-based
		// URI, so a disabled entry removes its row while any other entry is written as an insert.
		if (isDisabled()) {
			batch.add(ContentProviderOperation.newDelete(PhotoFeedTable.buildByActivityId(getId())).build());
		} else {
			ContentValues photoFeedCV = getContentValues();
			batch.add(ContentProviderOperation.newInsert(PhotoFeedTable.buildByActivityId(getId())).withValues(photoFeedCV).build());			
		}
		
		return batch;
	}
	
	/**
	 * Flattens the entry into one row: created becomes epoch milliseconds, a missing count object
	 * is stored as 0, and only the first image URL is kept, with null when the list is empty; for
	 * images [a, b] the image column gets a's URL. created and images must be set before this
	 * runs, because both are dereferenced without a null check.
	 */
	private ContentValues getContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put("activity_id", getId());
        cv.put("created", created.getTime());
        cv.put("numberOfComments", commentCount != null? commentCount.getNumberOfComments() : 0);
        cv.put("numberOfLikes", likeCount != null? likeCount.getNumberOfLikes() : 0 );
        cv.put("image", !images.isEmpty()? images.get(0).getUrl() : null);
        return cv;
    }
	

}
