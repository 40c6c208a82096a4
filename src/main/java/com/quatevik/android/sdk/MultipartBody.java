/*
 * Collects the FormBodyPart entries of a multipart form body in insertion order, and requires a
 * non-null boundary at construction.
 */
package com.quatevik.android.sdk;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.util.ByteArrayBuffer;

public class MultipartBody {
	private final List<FormBodyPart> parts;

	static {
		encodeString(MIME.DEFAULT_CHARSET, ": ");
		encodeString(MIME.DEFAULT_CHARSET, "\r\n");
		encodeString(MIME.DEFAULT_CHARSET, "--");
	}

	/**
	 * Copies exactly the encoded bytes, starting at position and running for remaining(), into a
	 * buffer sized to fit; this relies on Charset.encode returning a heap buffer with an
	 * accessible array.
	 */
	private static ByteArrayBuffer encodeString(final Charset charset, final String string) {
		ByteBuffer encoded = charset.encode(CharBuffer.wrap(string));
		ByteArrayBuffer bab = new ByteArrayBuffer(encoded.remaining());
		bab.append(encoded.array(), encoded.position(), encoded.remaining());
		return bab;
	}
	
	public MultipartBody(
			final String subtype, 
			Charset charset, 
			final String boundary,
			final HttpMultipartMode mode) {
		// A boundary is required. A null charset falls back to MIME.DEFAULT_CHARSET.
		if (boundary == null) {
			// Thrown before any field is set, so no instance is ever built without a boundary.
			throw new IllegalArgumentException("Multipart boundary may not be null");
		} else {    	
			if (charset == null) {
				charset = MIME.DEFAULT_CHARSET;
			}
		}
		this.parts = new ArrayList<FormBodyPart>();
	}
	
	public final void addPart(final FormBodyPart bodyPart) {
        // Null parts are skipped without error.
        if (bodyPart == null) {
            return;
        }
		parts.add(bodyPart);
	}
}
