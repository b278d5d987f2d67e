/*
 * A new Route starts as ERROR; setType maps route words regardless of case ("Agenda" to AGENDA,
 * "http" to WEB), and an unrecognised word leaves the type null.
 */
package me.welretor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RouteTest {

    @Test
    public void setTypeMapsRouteWordsCaseInsensitively() {
        Route route = new Route();
        assertEquals(Route.RouteType.ERROR, route.getType());

        route.setType("Agenda");
        assertEquals(Route.RouteType.AGENDA, route.getType());
        route.setType("http");
        assertEquals(Route.RouteType.WEB, route.getType());
        route.setType("somewhere");
        assertNull(route.getType());
    }
}
