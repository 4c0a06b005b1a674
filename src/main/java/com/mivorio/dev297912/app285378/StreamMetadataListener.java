package com.mivorio.dev297912.app285378;

/**
 * Receives the status of a live stream from StreamInfoTask; a failed lookup delivers
 * StreamMetadata.empty().
 */
public interface StreamMetadataListener {
    void onStreamMetadata(StreamMetadata metadata);
}
