/*
 * Checks two small HTTP types. HeaderGroup keeps headers in insertion order, does not merge names
 * that differ only in case, and hands out a read-only iterator. MultipartBody requires a boundary
 * and ignores null parts.
 */
package com.quatevik.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadersTest {

    @Test
    public void headerGroupKeepsOrderAndCannotBeEdited() {
        HeaderGroup group = new HeaderGroup();
        group.add(new Header("Host", "maps.example.com"));
        group.add(new Header("Accept", "*/*"));
        // The lower-case host is added as a third entry rather than merged with Host.
        group.add(new Header("host", "backup.example.com"));
        assertEquals("[Host: maps.example.com, Accept: */*, host: backup.example.com]", group.toString());

        Iterator<Header> headers = group.iterator();
        assertEquals("Host", headers.next().getName());
        try {
            // remove through the iterator must throw UnsupportedOperationException, so the group
            // can only change through add.
            headers.remove();
            fail("removed through the iterator");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void multipartNeedsABoundaryAndSkipsNullParts() {
        try {
            // A null boundary is rejected with IllegalArgumentException at construction, before
            // any part is added.
            new MultipartBody("form-data", null, null, HttpMultipartMode.STRICT);
            fail("no boundary");
        } catch (IllegalArgumentException expected) {
        }
        MultipartBody body = new MultipartBody("form-data", null, "----boundary", HttpMultipartMode.STRICT);
        body.addPart(null);
        body.addPart(new FormBodyPart("city", new StringBody("Beijing", org.apache.http.entity.ContentType.TEXT_PLAIN)));
        // parts is private and read by reflection; only the city part was kept, so the null part
        // left no entry.
        List<FormBodyPart> parts = ReflectionHelpers.getField(body, "parts");
        assertEquals(1, parts.size());
    }
}
