// Stand-in for the Mato tunnel SDK's settings enum LogLevel (native SDK, no registry serves it).
package com.mato.android.matoid.service.mtunnel.settings;

public enum LogLevel {
	DEFAULT, DEBUG
}
