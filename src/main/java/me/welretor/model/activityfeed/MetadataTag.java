/*
 * A name and value pair attached to an activity.
 */
package me.welretor.model.activityfeed;

import java.io.Serializable;

public class MetadataTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
}
