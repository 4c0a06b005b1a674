package com.mivorio.dev297912.app285378;

/**
 * Fallback that shows dialog 2 with only the item's title and description; every other field is
 * blanked.
 */
final class AssetErrorRunnable
  implements Runnable
{
  final AudioItem item;
  final Radio39316 radio;

  AssetErrorRunnable(Radio39316 paramRadio39316, AudioItem paramAudioItem)
  {
    this.radio = paramRadio39316;
    this.item = paramAudioItem;
  }

  public final void run()
  {
    this.radio.removeDialog(3);
    Radio39316.access$4200(this.radio);
    // Unlike the metadata listeners, access$5000 runs here before the fields are set.
    Radio39316.access$5000(this.radio);
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio39316.access$4600(this.radio);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
