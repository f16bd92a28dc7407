/*
 * Checks the small JSON reader against one fixed text. It isolates a named object or the first
 * object of a named array, then reads doubles, ints, strings and arrays from the isolated text,
 * including missing keys and null input.
 */
package com.dalnelor.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MiniJsonTest {

    private static final String JSON = "{\"current_units\":{\"temperature_2m\":\"°C\"},"
            + "\"current\":{\"temperature_2m\":-3.5,\"weather_code\":2.5,\"x\":{\"y\":1},\"after\":4},"
            + "\"daily\":{\"time\":[\"2026-12-18\",\"2026-12-19\"],\"temperature_2m_max\":[1.5,-2,3],"
            + "\"mixed\":[\"a\",1,\"b\"],\"empty\":[]},"
            + "\"results\":[{\"name\":\"Genève\",\"admin1\":\"Genève\"},{\"name\":\"Autre\"}]}";

    @Test
    void objectsStopAtTheFirstClosingBraceAndMatchTheExactKey() {
        String current = MiniJson.isolateObject(JSON, "current");
        // The isolated text ends at the first closing brace, which is inside the nested x object.
        // Because of that, the after key that follows it is not found.
        assertEquals("\"temperature_2m\":-3.5,\"weather_code\":2.5,\"x\":{\"y\":1", current);
        assertEquals(-3.5, MiniJson.getDouble(current, "temperature_2m"));
        // The value 2.5 read as an int gives 3, so the value is rounded, not truncated.
        assertEquals(3, MiniJson.getInt(current, "weather_code"));
        assertNull(MiniJson.getDouble(current, "after"));
        assertEquals("\"name\":\"Genève\",\"admin1\":\"Genève\"", MiniJson.isolateFirstArrayObject(JSON, "results"));
        assertNull(MiniJson.isolateObject(JSON, "hourly"));
        // With a space between the colon and the brace, the object is not found, so the key must
        // be followed directly by the brace.
        assertNull(MiniJson.isolateObject("{\"current\": {\"t\":1}}", "current"));
        assertNull(MiniJson.isolateFirstArrayObject(JSON, "missing"));
    }

    @Test
    void arraysOfNumbersAndStringsAndMissingKeys() {
        String daily = MiniJson.isolateObject(JSON, "daily");
        assertArrayEquals(new double[] { 1.5, -2, 3 }, MiniJson.getDoubleArray(daily, "temperature_2m_max"));
        // As with getInt, 1.5 becomes 2 and -2 stays -2.
        assertArrayEquals(new int[] { 2, -2, 3 }, MiniJson.getIntArray(daily, "temperature_2m_max"));
        assertEquals(Arrays.asList("2026-12-18", "2026-12-19"), MiniJson.getStringArray(daily, "time"));
        // getStringArray skips the number in a mixed array and keeps only the quoted items.
        assertEquals(Arrays.asList("a", "b"), MiniJson.getStringArray(daily, "mixed"));
        assertEquals(0, MiniJson.getDoubleArray(daily, "empty").length);
        // weather_code is not a key of the daily object, so a missing array gives an empty array,
        // not null.
        assertEquals(0, MiniJson.getIntArray(daily, "weather_code").length);
        assertTrue(MiniJson.getStringArray(null, "time").isEmpty());
        // A key whose value is an array gives null from getString.
        assertNull(MiniJson.getString(daily, "time"));
        assertNull(MiniJson.getDouble(null, "t"));
        assertNull(MiniJson.getInt(daily, "missing"));
    }
}
