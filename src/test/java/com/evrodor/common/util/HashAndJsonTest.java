/*
 * Checks HashUtils against a fixed hex digest of abc, and checks a list round trip through
 * GsonUtils.
 */
package com.evrodor.common.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HashAndJsonTest {

    @Test
    public void hashIsTheMd5HexOfTheText() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.hash("abc"));
        // The array form is expected to hash the joined text, with no separator between the parts.
        assertEquals(HashUtils.hash("abc"), HashUtils.hash(new String[]{"a", "bc"}));
    }

    @Test
    public void jsonRoundTripKeepsTheList() {
        List<String> list = Arrays.asList("a", "b");
        String json = GsonUtils.toJson2(list);
        assertEquals("[\"a\",\"b\"]", json);
        // The anonymous TypeToken keeps the List<String> type that erasure would otherwise drop,
        // so Gson can rebuild the element type.
        List<String> back = GsonUtils.fromJsonType(json, new TypeToken<List<String>>() {
        }.getType());
        assertEquals(list, back);
    }
}
