/*
 * Plain JUnit tests for AData. They cover typed getters over one JSON object, a round trip through
 * toString, nested objects and lists, and what happens with missing keys, JSON null and text that
 * is not JSON.
 */
package cloud.melvono.api.entity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ADataTest {
    /**
     * Covers escaped quotes and a newline, 12345678901 (beyond the int maximum 2147483647), a
     * boolean, a date in the default pattern, a nested object with id and key_name, an array of
     * objects and an array of numbers.
     */
    private static final String JSON = "{\"id\":3,\"name\":\"say \\\"hi\\\"\\nthere\",\"price\":2.5,"
            + "\"big\":12345678901,\"ok\":true,\"when\":\"2026-12-17 10:20:30\","
            + "\"owner\":{\"id\":9,\"key_name\":\"Ann\"},"
            + "\"items\":[{\"id\":1,\"key_name\":\"a\"},{\"id\":2,\"key_name\":\"b\"}],\"nums\":[4,5]}";

    @Test
    public void parsesReadsAndWritesBack() throws Exception {
        AData data = new AData(JSON);
        assertValues(data);
        // Reparsing the toString output must give the same values, so toString has to escape the
        // quotes and the newline.
        assertValues(new AData(data.toString()));
    }

    private void assertValues(AData data) throws Exception {
        assertEquals(Integer.valueOf(3), data.getInteger("id"));
        assertEquals("say \"hi\"\nthere", data.getString("name"));
        assertEquals(2.5, data.getDouble("price"), 0);
        assertEquals(12345678901L, data.getLong("big", 0));
        assertTrue(data.getBoolean("ok", false));
        // The expected date is parsed with the same pattern in the same default time zone, so the
        // comparison holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 10:20:30"), data.getDate("when"));
        assertEquals("2026/12/17", data.getDate("when", "yyyy/MM/dd"));
        assertEquals("Ann", data.getData("owner").getString("key_name"));
        AList items = data.getList("items");
        // IntegerList and StringList each collect one key from every element, in list order.
        assertEquals(Arrays.asList(1, 2), AData.IntegerList(items, "id"));
        assertEquals(Arrays.asList("a", "b"), AData.StringList(items, "key_name"));
        // List2Map keys each element by id and maps it to key_name, so 1 maps to a and 2 maps to
        // b.
        Map<Object, Object> map = AData.List2Map(items.getList(), "id", "key_name");
        assertEquals("a", map.get(1));
        assertEquals("b", map.get(2));
        assertEquals("[4,5]", data.getList("nums").toString());
    }

    @Test
    public void nestedObjectReadsAsItsIdAndName() {
        AData data = new AData("{\"owner\":{\"id\":9,\"key_name\":\"Ann\"}}");
        // The owner object {"id":9,"key_name":"Ann"} reads as 9 through getInteger and as Ann
        // through getString.
        assertEquals(Integer.valueOf(9), data.getInteger("owner"));
        assertEquals("Ann", data.getString("owner"));
    }

    @Test
    public void missingAndMalformed() {
        // Malformed input does not throw; it produces an empty AData.
        assertEquals(0, new AData("{not json").length());
        AData data = new AData("{\"gone\":null,\"flag\":\"1\"}");
        assertNull(data.getString("missing"));
        assertNull(data.getInteger("gone"));
        // For a missing key, the supplied default 7 is returned.
        assertEquals(7L, data.getLong("missing", 7));
        // The text "1" counts as true.
        assertTrue(data.getBoolean("flag", false));
        // "1" is not in the yyyy-MM-dd HH:mm:ss form, so the date is null.
        assertNull(data.getDate("flag"));
    }
}
