package com.quatevik.android.sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A class for combining a set of headers.
 * This class allows for multiple headers with the same name and
 * keeps track of the order in which headers were added.
 */
public class HeaderGroup implements Iterable<Header> {

    /** The list of headers for this group, in the order in which they were added. */
    private final List<Header> headers;

    public HeaderGroup() {
        super();
        this.headers = new LinkedList<Header>();
    }

    /**
     * Adds a header to this group. The order in which this and other headers are added is
     * preserved.
     *
     * @param header    the header to add
     */
    public final void add(final Header header) {
        // Lower-casing with Locale.US keys names case-insensitively, independent of the device
        // locale.
        String name = header.getName().toLowerCase(Locale.US);
		List<Header> valueList = this.headersByName.get(name);
		if (valueList == null) {
			valueList = new LinkedList<Header>();
			this.headersByName.put(name, valueList);
		}
		valueList.add(header);
        this.headers.add(header);
    }

	/**
     * Returns an iterator over this group's headers.
     *
     * @return  an unmodifiable iterator over the headers in this group
     */
	@Override
	public Iterator<Header> iterator() {
		// The view is unmodifiable, so remove() on this iterator throws.
		return Collections.unmodifiableList(this.headers).iterator();
	}

	@Override
	public String toString() {
		return this.headers.toString();
	}

	/**
	 * Field initializers run before the constructor body, so this map exists before any add() even
	 * though it is declared last.
	 */
	private final Map<String, List<Header>> headersByName = new HashMap<String, List<Header>>();

}
