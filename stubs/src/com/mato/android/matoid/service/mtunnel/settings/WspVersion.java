// Stand-in for the Mato tunnel SDK's settings enum WspVersion (native SDK, no registry serves it).
package com.mato.android.matoid.service.mtunnel.settings;

public enum WspVersion {
	DEFAULT
}
