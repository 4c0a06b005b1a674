/*
 * Kinds of data source recorded by MediaPlayerWrapper; NONE while none is set.
 */
package com.mivorio.dev297912.app285378;

public enum DataSourceType {
	NONE,
	FILE_DESCRIPTOR,
	PATH_OR_URL,
	CONTENT_URI
}
