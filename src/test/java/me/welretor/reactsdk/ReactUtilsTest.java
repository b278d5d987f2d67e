/*
 * Checks the static helpers of ReactUtils under Robolectric. The tests cover file and module names
 * derived from plugin URLs, placeholder filling in URLs, colour parsing with a resource fallback,
 * and conversion of org.json objects and arrays into React writable maps and arrays.
 */
package me.welretor.reactsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.R;

@RunWith(RobolectricTestRunner.class)
public class ReactUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileAndModuleNamesComeFromTheUrl() {
        // When a module query is present, the expected file name is the lowercased module plus
        // .android.bundle, e.g. Agenda gives agenda.android.bundle. Without a query it is the last
        // path segment, index.bundle.
        assertEquals("agenda.android.bundle", ReactUtils.getFileName("http://127.0.0.1/p/index.bundle?module=Agenda"));
        assertEquals("Agenda", ReactUtils.getModuleName("http://127.0.0.1/p/index.bundle?module=Agenda"));
        assertEquals("index.bundle", ReactUtils.getFileName("http://127.0.0.1/p/index.bundle"));
        // {platform} is expected to become android and {baseBundle} 0.46.4.
        assertEquals("http://127.0.0.1/cards.android.0.46.4.bundle",
                ReactUtils.configurePluginUrl(context.getResources(), "http://127.0.0.1/cards.{platform}.{baseBundle}.bundle"));
        // A blank URL is expected back unchanged.
        assertEquals(" ", ReactUtils.configurePluginUrl(context.getResources(), " "));
    }

    @Test
    public void customColorParsesOrFallsBack() {
        assertEquals(Color.parseColor("#336699"), ReactUtils.getCustomColor("#336699", R.color.primary, context));
        // Both an empty string and an unparseable one fall back to the given colour resource.
        assertEquals(context.getResources().getColor(R.color.primary), ReactUtils.getCustomColor("", R.color.primary, context));
        assertEquals(context.getResources().getColor(R.color.primary), ReactUtils.getCustomColor("not-a-colour", R.color.primary, context));
    }

    @Test
    public void jsonBecomesWritableMapsAndArrays() throws Exception {
        JSONObject json = new JSONObject("{\"name\":\"Ann\",\"age\":30,\"score\":1.5,\"ok\":true,"
                + "\"tags\":[\"a\",null,12345678901,2],\"nested\":{\"x\":\"y\"},\"empty\":{},\"none\":null,\"big\":12345678901}");
        HashMap<String, Object> map = ReactUtils.jsonToWritableMap(json).toHashMap();
        assertEquals("Ann", map.get("name"));
        // 30 stays an Integer, but 12345678901 exceeds the int range and comes back as a Double,
        // both alone and inside the array. A JSON null is kept as a present key with a null value.
        assertEquals(30, map.get("age"));
        assertEquals(1.5, map.get("score"));
        assertEquals(true, map.get("ok"));
        assertEquals(Arrays.asList("a", null, 12345678901.0, 2), map.get("tags"));
        assertTrue(map.containsKey("none"));
        assertNull(map.get("none"));
        assertEquals(12345678901.0, map.get("big"));
        assertEquals("y", ((HashMap<?, ?>) map.get("nested")).get("x"));
        // A nested empty object becomes null, matching the top-level empty case below.
        assertNull(map.get("empty"));

        // Null input and empty input both give null, for maps and arrays alike.
        assertNull(ReactUtils.jsonToWritableMap(null));
        assertNull(ReactUtils.jsonToWritableMap(new JSONObject()));
        assertNull(ReactUtils.jsonArrayToWritableArray(new JSONArray()));
        assertNull(ReactUtils.jsonArrayToWritableArray(null));
    }
}
