/*
 * An action an activity offers: a title to show, a route to follow, and whether the current user
 * has already done it.
 */
package me.welretor.model.activityfeed;

import java.io.Serializable;

public class CallToAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String route;
    /**
     * A primitive, so it stays false when the JSON omits it.
     */
    private boolean hasCurrentUserPerformedAction;

    public String getTitle() {
        return title;
    }

    public String getRoute() {
        return route;
    }

    public boolean isHasCurrentUserPerformedAction() {
        return hasCurrentUserPerformedAction;
    }
}
