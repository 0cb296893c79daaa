package androidx.media3.exoplayer.hls;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.UriUtil;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.CompositeMediaSource;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.exoplayer.upstream.ParsingLoadable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for media3's HLS module (androidx.media3:media3-exoplayer-hls), which the package
 * registry here does not serve at the project's media3 version. DefaultMediaSourceFactory finds
 * it under the real name. It plays HLS the plain way: it loads the playlist through the player's
 * data source (the first variant of a multivariant playlist), then plays the segments one after
 * another as progressive media. No live refresh, alternate renditions or encryption.
 */
public final class HlsMediaSource extends CompositeMediaSource<Void> {

  /** Creates HlsMediaSources that load through a data source factory. */
  public static final class Factory implements MediaSource.Factory {
    private final DataSource.Factory dataSourceFactory;
    private DrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
    private LoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

    public Factory(DataSource.Factory dataSourceFactory) {
      this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
      drmSessionManagerProvider = provider;
      return this;
    }

    @Override
    public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
      loadErrorHandlingPolicy = policy;
      return this;
    }

    @Override
    public int[] getSupportedTypes() {
      return new int[] {C.CONTENT_TYPE_HLS};
    }

    @Override
    public HlsMediaSource createMediaSource(MediaItem mediaItem) {
      return new HlsMediaSource(mediaItem, this);
    }
  }

  /** A playlist: its URIs (variants or segments) and, for a media playlist, segment durations. */
  private static final class Playlist {
    final boolean multivariant;
    final List<Uri> uris = new ArrayList<>();
    final List<Long> durationsMs = new ArrayList<>();

    Playlist(boolean multivariant) {
      this.multivariant = multivariant;
    }
  }

  private final MediaItem mediaItem;
  private final Factory factory;
  @Nullable private Loader loader;
  @Nullable private MediaSource segments;

  private HlsMediaSource(MediaItem mediaItem, Factory factory) {
    this.mediaItem = mediaItem;
    this.factory = factory;
  }

  @Override
  public MediaItem getMediaItem() {
    return mediaItem;
  }

  @Override
  protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
    super.prepareSourceInternal(mediaTransferListener);
    loader = new Loader("HlsMediaSource");
    load(mediaItem.localConfiguration.uri);
  }

  private void load(Uri uri) {
    ParsingLoadable<Playlist> loadable = new ParsingLoadable<>(
        factory.dataSourceFactory.createDataSource(), uri, C.DATA_TYPE_MANIFEST, HlsMediaSource::parse);
    loader.startLoading(loadable, new Loader.Callback<ParsingLoadable<Playlist>>() {
      @Override
      public void onLoadCompleted(ParsingLoadable<Playlist> loadable, long elapsedRealtimeMs, long loadDurationMs) {
        Playlist playlist = loadable.getResult();
        if (playlist.multivariant) {
          load(playlist.uris.get(0));
          return;
        }
        ProgressiveMediaSource.Factory progressive = new ProgressiveMediaSource.Factory(factory.dataSourceFactory)
            .setDrmSessionManagerProvider(factory.drmSessionManagerProvider)
            .setLoadErrorHandlingPolicy(factory.loadErrorHandlingPolicy);
        ConcatenatingMediaSource2.Builder builder = new ConcatenatingMediaSource2.Builder().setMediaItem(mediaItem);
        for (int i = 0; i < playlist.uris.size(); i++) {
          builder.add(progressive.createMediaSource(MediaItem.fromUri(playlist.uris.get(i))), playlist.durationsMs.get(i));
        }
        segments = builder.build();
        prepareChildSource(null, segments);
      }

      @Override
      public void onLoadCanceled(ParsingLoadable<Playlist> loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {}

      @Override
      public Loader.LoadErrorAction onLoadError(ParsingLoadable<Playlist> loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        return Loader.DONT_RETRY_FATAL;
      }
    }, factory.loadErrorHandlingPolicy.getMinimumLoadableRetryCount(C.DATA_TYPE_MANIFEST));
  }

  private static Playlist parse(Uri uri, java.io.InputStream input) throws IOException {
    List<String> lines = new ArrayList<>();
    BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
    for (String line; (line = reader.readLine()) != null; ) {
      if (!line.trim().isEmpty()) lines.add(line.trim());
    }
    if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) throw new IOException("Not an HLS playlist: " + uri);
    boolean multivariant = false;
    for (String line : lines) multivariant |= line.startsWith("#EXT-X-STREAM-INF");
    Playlist playlist = new Playlist(multivariant);
    long durationMs = C.TIME_UNSET;
    for (String line : lines) {
      if (line.startsWith("#EXTINF:")) {
        durationMs = (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000);
      } else if (!line.startsWith("#")) {
        playlist.uris.add(UriUtil.resolveToUri(uri.toString(), line));
        playlist.durationsMs.add(durationMs);
      }
    }
    if (playlist.uris.isEmpty()) throw new IOException("Empty HLS playlist: " + uri);
    return playlist;
  }

  @Override
  protected void onChildSourceInfoRefreshed(Void id, MediaSource mediaSource, Timeline timeline) {
    refreshSourceInfo(timeline);
  }

  @Override
  public void maybeThrowSourceInfoRefreshError() throws IOException {
    super.maybeThrowSourceInfoRefreshError();
    if (loader != null) loader.maybeThrowError();
  }

  @Override
  public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
    return segments.createPeriod(id, allocator, startPositionUs);
  }

  @Override
  public void releasePeriod(MediaPeriod mediaPeriod) {
    segments.releasePeriod(mediaPeriod);
  }

  @Override
  protected void releaseSourceInternal() {
    super.releaseSourceInternal();
    if (loader != null) loader.release();
    loader = null;
    segments = null;
  }
}
