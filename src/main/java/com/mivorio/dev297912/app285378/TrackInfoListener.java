package com.mivorio.dev297912.app285378;

/**
 * Receives the tags of an asset (MetadataLoadTask) or a remote file (RemoteInfoTask); a failed
 * read delivers TrackMetadata.empty().
 */
public interface TrackInfoListener {
    void onMetadataLoaded(TrackMetadata metadata);
}
