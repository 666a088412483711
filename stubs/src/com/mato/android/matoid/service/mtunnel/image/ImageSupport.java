// Stand-in for the Mato tunnel SDK's ImageSupport (native SDK, no registry serves it): which
// wsg images the device decodes. all()[v.getValue()] == v.
package com.mato.android.matoid.service.mtunnel.image;

public enum ImageSupport {
	NONE, ALPHA, NO_ALPHA;

	public int getValue() {
		return ordinal();
	}

	public static ImageSupport[] all() {
		return values();
	}
}
