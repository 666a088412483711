// Stand-in for the Mato tunnel SDK's settings enum ServiceType (native SDK, no registry serves it).
package com.mato.android.matoid.service.mtunnel.settings;

public enum ServiceType {
	DEFAULT
}
