/*
 * Runs as an Android Service that exposes an AudioCache by delegating to one in-memory cache
 * object, and coordinates the helper services that save it, load it and download its audio files.
 * Requests arrive through onStartCommand actions or bound calls. The service starts
 * AudioCacheSaver, AudioCacheLoader or FileDownloader with startService, and their outcome
 * broadcasts return through the three receivers registered in onCreate, which update the fields
 * here and re-broadcast under AudioCache actions. Switching cache files takes two steps: the
 * loaded file is saved first, and the requested file waits in pendingFileName until that save
 * ends.
 */
package com.mivorio.dev297912.app285378;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
   /**
    * The file whose contents the cache currently holds. It stays empty until a load succeeds, and
    * setCurrentItem uses that emptiness to choose between loading directly and saving first.
    */
   String loadedFileName = "";
   /**
    * A file requested while another was loaded; the saver receiver loads it once the save ends and
    * then empties it.
    */
   String pendingFileName = "";
   /**
    * Null until onCreate sets it to the empty string; the loader receiver accepts an outcome only
    * for the name stored here.
    */
   String loadingFileName;
   boolean loading;
   /**
    * Follows the same pattern as loadingFileName for saves; saveCache refuses a second save of the
    * name stored here.
    */
   String savingFileName;
   boolean saving;
   private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
   private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
   private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
   /**
    * Replaced wholesale by the loader receiver on each successful load, and set to null in
    * onDestroy.
    */
   AudioCache cache = new AudioCacheMap();
   /**
    * A single slot: addListener overwrites it, and it is not passed on to cache.
    */
   CacheListener listener;
   private final Handler handler = new Handler();

   private void registerInternalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
      // API level 33 added an export flag for dynamically registered receivers.
      // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching these receivers, and
      // older levels use the two-argument form.
      if (Build.VERSION.SDK_INT >= 33) {
         this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         this.registerReceiver(receiver, filter);
      }
   }

   private void saveCache(String fileName) {
      // Skips a second request for the file already being saved. The cast assumes cache is an
      // AudioCacheMap, the type sent as the parcelable extra. saving and savingFileName are set
      // before the saver starts, so its outcome broadcast finds a matching name.
      if (fileName != null && fileName.length() > 0 && this.cache != null && !fileName.equals(this.savingFileName)) {
         Intent intent = new Intent(this, AudioCacheSaver.class);
         intent.putExtra("com.mivorio.dev297912.app285378.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
         intent.putExtra("com.mivorio.dev297912.app285378.extra.FILENAME", fileName);
         this.saving = true;
         this.savingFileName = fileName;
         this.startService(intent);
      }

   }

   /**
    * Like the other AudioCache overrides below, this forwards to cache and substitutes a fallback
    * when cache is null, as it is after onDestroy.
    */
   @Override
   public final CacheItem getItem(String url) {
      CacheItem item;
      if(this.cache != null) {
         item = this.cache.getItem(url);
      } else {
         item = CacheItem.empty();
      }

      return item;
   }

   @Override
   public final String getName() {
      String name;
      if(this.cache != null) {
         name = this.cache.getName();
      } else {
         name = "";
      }

      return name;
   }

   /**
    * Stores the listener on the service only; the cache object keeps the forwarder attached in
    * onCreate or by the loader receiver.
    */
   @Override
   public final void addListener(CacheListener listener) {
      this.listener = listener;
   }

   @Override
   public final void setInt(String url, int value) {
      if(this.cache != null) {
         this.cache.setInt(url, value);
      }

   }

   @Override
   public final void setItem(String url, int value, CacheState state) {
      if(this.cache != null) {
         this.cache.setItem(url, value, state);
      }

   }

   @Override
   public final void setItem(String url, CacheState state) {
      if(this.cache != null) {
         this.cache.setItem(url, state);
      }

   }

   @Override
   public final void setString(String url, String value) {
      if(this.cache != null) {
         this.cache.setString(url, value);
      }

   }

   final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev297912.app285378.AudioCache.broadcast.DOWNLOADED");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", fromUri);
      intent.putExtra("com.mivorio.dev297912.app285378.extra.TO_PATH", toPath);
      intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", autoplay);
      this.sendBroadcast(intent);
   }

   @Override
   public final void setBoolean(String url, boolean value) {
      if(this.cache != null) {
         this.cache.setBoolean(url, value);
      }

   }

   /**
    * Returns false for a null cache, for a null or empty URL, or when the cached-file check does
    * not apply and Preferences.isEnabled() is false; otherwise it returns true. The labeled block
    * lets both successful branches jump to the shared true result, while the disabled case returns
    * false directly.
    */
   public final boolean downloadFile(String url, boolean overwrite, boolean autoplay) {
      boolean handledRequest = false;
      if(this.cache != null && url != null && url.length() > 0) {
         handled: {
            // With overwrite false, an entry whose file is still on disk is answered at once with
            // ALREADY_IN_CACHE and no download. An entry whose file was removed falls through and
            // is downloaded again. Example: overwrite false, exists true and file missing lead to
            // the download branch.
            if(!overwrite && this.cache.exists(url)) {
               String path = this.cache.getPath(url);
               if((new File(path)).exists()) {
                  this.cache.setItem(url, CacheState.READY);
                  Intent cachedIntent = new Intent();
                  cachedIntent.setAction("com.mivorio.dev297912.app285378.AudioCache.broadcast.ALREADY_IN_CACHE");
                  cachedIntent.addCategory("android.intent.category.DEFAULT");
                  cachedIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", url);
                  cachedIntent.putExtra("com.mivorio.dev297912.app285378.extra.TO_PATH", path);
                  cachedIntent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", autoplay);
                  this.sendBroadcast(cachedIntent);
                  break handled;
               }
            }

            // The entry is marked QUEUED before the downloader starts, so cancelDownload can
            // already cancel it. The directory path returned by cache.getName() is created before
            // the request goes out.
            if(Preferences.isEnabled()) {
               this.cache.setItem(url, CacheState.QUEUED);
               (new File(this.cache.getName())).mkdirs();
               String artist = this.cache.getArtist(url);
               this.cache.setString(url, artist);
               Intent downloadIntent = new Intent(this, FileDownloader.class);
               downloadIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", url);
               downloadIntent.putExtra("com.mivorio.dev297912.app285378.extra.TO_PATH", this.cache.getPath(url));
               downloadIntent.putExtra("com.mivorio.dev297912.app285378.extra.ACCEPT_HEADER", "audio/*");
               downloadIntent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", autoplay);
               // The downloader is always told not to overwrite, whatever the overwrite parameter
               // says; that parameter only decides whether the cached-file check above runs.
               downloadIntent.putExtra("com.mivorio.dev297912.app285378.extra.OVERWRITE", false);
               ArrayList<String> rejectedTypes = new ArrayList<String>();
               rejectedTypes.add("text/html");
               downloadIntent.putStringArrayListExtra("com.mivorio.dev297912.app285378.extra.UNACCEPTABLE_MIME_TYPES", rejectedTypes);
               this.startService(downloadIntent);
               break handled;
            }

            return false;
         }

         handledRequest = true;
      }

      return handledRequest;
   }

   /**
    * Shares the ERROR action with broadcastErrorMessage and broadcastFailed, but carries an empty
    * FILE extra and no message.
    */
   final void broadcastError() {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev297912.app285378.AudioCache.broadcast.ERROR");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.mivorio.dev297912.app285378.extra.FILE", "");
      this.sendBroadcast(intent);
   }

   /**
    * The state travels as its enum constant name string, not as an enum value.
    */
   final void broadcastStatusChange(String file, CacheState state) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev297912.app285378.AudioCache.broadcast.STATUS_CHANGE");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.mivorio.dev297912.app285378.extra.STATUS", state.name());
      intent.putExtra("com.mivorio.dev297912.app285378.extra.FILE", file);
      this.sendBroadcast(intent);
   }

   final void broadcastDownloading(String fromUri, String toPath) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev297912.app285378.AudioCache.broadcast.DOWNLOADING");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", fromUri);
      intent.putExtra("com.mivorio.dev297912.app285378.extra.TO_PATH", toPath);
      this.sendBroadcast(intent);
   }

   @Override
   public final boolean isReady(String url) {
      boolean ready;
      if(this.cache != null) {
         ready = this.cache.isReady(url);
      } else {
         ready = false;
      }

      return ready;
   }

   final void broadcastDeleted(String fromUri, String toPath) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev297912.app285378.AudioCache.broadcast.DELETED");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", fromUri);
      intent.putExtra("com.mivorio.dev297912.app285378.extra.TO_PATH", toPath);
      this.sendBroadcast(intent);
   }

   @Override
   public final boolean exists(String url) {
      boolean exists;
      if(this.cache != null) {
         exists = this.cache.exists(url);
      } else {
         exists = false;
      }

      return exists;
   }

   @Override
   public final CacheState getState(String url) {
      CacheState state;
      if(this.cache != null) {
         state = this.cache.getState(url);
      } else {
         state = CacheState.NONE;
      }

      return state;
   }

   final void broadcastErrorMessage(String file, String message) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev297912.app285378.AudioCache.broadcast.ERROR");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE", message);
      intent.putExtra("com.mivorio.dev297912.app285378.extra.FILE", file);
      this.sendBroadcast(intent);
   }

   @Override
   public final String getPath(String url) {
      String path;
      if(this.cache != null) {
         path = this.cache.getPath(url);
      } else {
         path = "";
      }

      return path;
   }

   @Override
   public final String getTitle(String url) {
      String title;
      if(this.cache != null) {
         title = this.cache.getTitle(url);
      } else {
         title = "";
      }

      return title;
   }

   @Override
   public final String getArtist(String url) {
      String artist;
      if(this.cache != null) {
         artist = this.cache.getArtist(url);
      } else {
         artist = "";
      }

      return artist;
   }

   final void loadCache(String fileName) {
      // Refuses an empty name and a repeat of the file already loading. The loading state is set
      // before the loader starts, so its outcome broadcast matches loadingFileName. Starting the
      // pending file here also empties pendingFileName.
      if(fileName != null && fileName.length() > 0 && this.cache != null && !fileName.equals(this.loadingFileName)) {
         Intent intent = new Intent(this, AudioCacheLoader.class);
         intent.putExtra("com.mivorio.dev297912.app285378.extra.FILENAME", fileName);
         this.loading = true;
         this.loadingFileName = fileName;
         this.startService(intent);
         if(fileName.equals(this.pendingFileName)) {
            this.pendingFileName = "";
         }
      }

   }

   /**
    * Handles three cases. With nothing loaded yet, fileName is loaded directly. With a different
    * file loaded, that file is saved first and fileName is left pending for the saver receiver.
    * With the same file, any pending request is cleared. Example: with loadedFileName a.dat, a
    * call with b.dat makes pendingFileName b.dat and saves a.dat, and then SAVED triggers
    * loadCache(b.dat).
    */
   public final void setCurrentItem(String fileName) {
      if(fileName != null && fileName.length() > 0) {
         if(this.loadedFileName != null && this.loadedFileName.length() != 0) {
            if(!fileName.equals(this.loadedFileName)) {
               // save the current cache first; the pending file is loaded once saving finishes
               this.pendingFileName = fileName;
               this.saveCache(this.loadedFileName);
            } else {
               this.pendingFileName = "";
            }
         } else {
            this.loadCache(fileName);
         }
      }

   }

   /**
    * Only entries still QUEUED or DOWNLOADING get a CANCEL request. The entry becomes CANCELLED
    * later, when the downloader's CANCELLED broadcast reaches the downloader receiver.
    */
   public final void cancelDownload(String url) {
      if(this.cache != null && url != null && url.length() > 0) {
         CacheState state = this.cache.getState(url);
         if(state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
            Intent cancelIntent = new Intent(this, FileDownloader.class).setAction("com.mivorio.dev297912.app285378.FileDownloader.action.CANCEL");
            cancelIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", url);
            this.startService(cancelIntent);
         }
      }

   }

   /**
    * Returns false only when a precondition fails: no cache, an empty URL, Preferences disabled,
    * or no entry. Once they pass it returns true, even when the stored path is empty and nothing
    * else happens.
    */
   public final boolean deleteCachedFile(String url) {
      boolean accepted = true;
      if(this.cache != null && url != null && url.length() > 0 && Preferences.isEnabled() && this.cache.exists(url)) {
         String path = this.cache.getPath(url);
         if(path != null && path.length() > 0) {
            // An existing file is handed to FileDeleteTask together with a DeleteResultCallback
            // holding the service, URL and path. A file already gone only resets the entry to a
            // false flag and the READY state.
            if((new File(path)).exists()) {
               (new FileDeleteTask(new DeleteResultCallback(this, url, path))).execute(new String[]{path});
            } else {
               this.cache.setBoolean(url, false);
               this.cache.setItem(url, CacheState.READY);
            }
         }
      } else {
         accepted = false;
      }

      return accepted;
   }

   final void broadcastSaved(String fileName) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev297912.app285378.AudioCache.broadcast.SAVED");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.mivorio.dev297912.app285378.extra.FILENAME", fileName);
      this.sendBroadcast(intent);
   }

   final void broadcastLoaded(String fileName) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev297912.app285378.AudioCache.broadcast.LOADED");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.mivorio.dev297912.app285378.extra.FILENAME", fileName);
      this.sendBroadcast(intent);
   }

   final void broadcastCancelled(String fileName) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev297912.app285378.AudioCache.broadcast.CANCELLED");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.mivorio.dev297912.app285378.extra.FILENAME", fileName);
      this.sendBroadcast(intent);
   }

   final void broadcastFailed(String file) {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev297912.app285378.AudioCache.broadcast.ERROR");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.mivorio.dev297912.app285378.extra.FILE", file);
      this.sendBroadcast(intent);
   }

   @Override
   public IBinder onBind(Intent intent) {
      // Each bind returns a new ServiceBinder wrapping this service.
      return new ServiceBinder(this);
   }

   @Override
   public void onCreate() {
      // A null cache, or the AudioCacheMap.EMPTY instance, is replaced by a new map before the
      // forwarder is attached.
      if(this.cache == null || this.cache == AudioCacheMap.EMPTY) {
         this.cache = new AudioCacheMap();
      }

      this.cache.addListener(new CacheEventForwarder(this));
      IntentFilter filter;
      // Each receiver is created and registered only when its field is null, so a repeated
      // onCreate on the same object does not register it twice. The loading and saving flags are
      // reset alongside their receivers.
      if(this.downloaderReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev297912.app285378.FileDownloader.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev297912.app285378.FileDownloader.broadcast.DOWNLOADING");
         filter.addAction("com.mivorio.dev297912.app285378.FileDownloader.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev297912.app285378.FileDownloader.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
         if(this.downloaderReceiver != null) {
            this.registerInternalReceiver(this.downloaderReceiver, filter);
         }
      }

      if(this.saverReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev297912.app285378.AudioCacheSaver.broadcast.SAVED");
         filter.addAction("com.mivorio.dev297912.app285378.AudioCacheSaver.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev297912.app285378.AudioCacheSaver.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
         if(this.saverReceiver != null) {
            this.registerInternalReceiver(this.saverReceiver, filter);
            this.saving = false;
            this.savingFileName = "";
         }
      }

      if(this.loaderReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev297912.app285378.AudioCacheLoader.broadcast.LOADED");
         filter.addAction("com.mivorio.dev297912.app285378.AudioCacheLoader.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev297912.app285378.AudioCacheLoader.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
         if(this.loaderReceiver != null) {
            this.registerInternalReceiver(this.loaderReceiver, filter);
            this.loading = false;
            this.loadingFileName = "";
         }
      }

   }

   @Override
   public void onDestroy() {
      // Unregistering also resets each receiver field to null, so a later onCreate registers fresh
      // ones.
      if(this.downloaderReceiver != null) {
         this.unregisterReceiver(this.downloaderReceiver);
         this.downloaderReceiver = null;
      }

      if(this.saverReceiver != null) {
         this.unregisterReceiver(this.saverReceiver);
         this.saverReceiver = null;
         this.saving = false;
         this.savingFileName = "";
      }

      if(this.loaderReceiver != null) {
         this.unregisterReceiver(this.loaderReceiver);
         this.loaderReceiver = null;
         this.loading = false;
         this.loadingFileName = "";
      }

      // This must run before cache is set to null, because saveCache does nothing when cache is
      // null. savingFileName was just reset above, so the duplicate guard does not block this
      // save. The saver receiver is already unregistered, so this service never sees the save's
      // outcome.
      this.saveCache(this.loadedFileName);
      if(this.cache != null) {
         // Detaches the cache's listener before the reference is dropped.
         this.cache.addListener((CacheListener)null);
      }

      this.cache = null;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // START does nothing beyond starting the service. SAVE_CACHE and LOAD_CACHE fall back to a
      // fixed default file name when FILENAME is missing or empty. SET_ITEM and unrecognised
      // actions are ignored.
      String action = intent.getAction();
      if(!action.equals("com.mivorio.dev297912.app285378.AudioCache.action.START")) {
         if(action.equals("com.mivorio.dev297912.app285378.AudioCache.action.SAVE_CACHE")) {
            String saveFileName = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FILENAME");
            if(saveFileName == null || saveFileName.length() == 0) {
               saveFileName = "com.mivorio.dev297912.app285378_cache.dat";
            }

            this.saveCache(saveFileName);
         } else if(action.equals("com.mivorio.dev297912.app285378.AudioCache.action.LOAD_CACHE")) {
            String loadFileName = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FILENAME");
            if(loadFileName == null || loadFileName.length() == 0) {
               loadFileName = "com.mivorio.dev297912.app285378_cache.dat";
            }

            this.loadCache(loadFileName);
         } else if(!action.equals("com.mivorio.dev297912.app285378.AudioCache.action.SET_ITEM")) {
            if(action.equals("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD")) {
               this.downloadFile(intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev297912.app285378.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false));
            } else if(action.equals("com.mivorio.dev297912.app285378.AudioCache.action.DELETE")) {
               this.deleteCachedFile(intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FROM_URI"));
            }
         }
      }

      // START_NOT_STICKY
      return 2;
   }

   @Override
   public boolean onUnbind(Intent intent) {
      // Returning true makes the system call onRebind rather than onBind when clients bind again
      // after all have unbound.
      return true;
   }
}
