package me.welretor.ui.itemlists;

/**
 * Column lists of the list queries; the fragments read the columns by these indexes.
 */
public class UtilCursor {

    /**
     * Holds only constants; no instances.
     */
    private UtilCursor() {
    }

    public interface IFileQuery {
        String[] PROJECTION = {"_id", "file_id", "file_name", "url", "list_id", "updated", "download_id", "is_downloaded"};
    }

    public interface IItemFileQuery {
        String[] PROJECTION = {"_id", "file_id", "file_name", "url", "item_id", "item_file_display_order", "download_id", "is_downloaded"};
    }

    public interface IUserDetailsQuery {
        /**
         * Readers use fixed indexes (2 is first_name, 3 is last_name), so reorder only together
         * with them.
         */
        String[] PROJECTION = {"_id", "user_id", "first_name", "last_name", "image_url"};
    }

    /**
     * Implemented by lists whose rows may be grouped into sections.
     */
    public interface IGroupsQuery {
    }
}
