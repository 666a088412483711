// Stand-in for the Mato tunnel SDK's settings enum WebpSupport (native SDK, no registry serves it).
package com.mato.android.matoid.service.mtunnel.settings;

public enum WebpSupport {
	SUPPORTED("webp supported"), UNSUPPORTED("webp unsupported");

	private final String description;

	WebpSupport(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
