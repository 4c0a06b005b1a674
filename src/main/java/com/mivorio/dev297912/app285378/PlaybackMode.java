/*
 * Two-value choice between streaming and download-then-play.
 */
package com.mivorio.dev297912.app285378;

enum PlaybackMode {
	STREAM,
	DOWNLOAD_AND_PLAY
}
