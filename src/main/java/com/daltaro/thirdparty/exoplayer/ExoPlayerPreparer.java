/*
 * Builds the ExoPlayer renderers for an HLS stream and hands them to an ExoPlayerWrapper. prepare
 * creates a ManifestCallback that fetches and parses the playlist once, with results delivered on
 * the player handler's looper. On success it builds one chunk and sample source shared by the
 * video, audio and ID3 renderers, plus a text renderer, then calls prepareSources on the player
 * with the bandwidth meter. On failure it forwards the IOException to reportError. release marks
 * the pending callback canceled so that a late result is ignored.
 */
package com.daltaro.thirdparty.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSourceTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Parser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

/**
 * Util class for constructing ExoPlayerWrapper MediaSource's.
 */
public class ExoPlayerPreparer implements ExoPlayerWrapper.MediaSource {
  /**
   * The main sample source buffers 256 × 64 KiB = 16,777,216 bytes.
   */
  private static final int BUFFER_SEGMENT_COUNT = 256;
  /**
   * 65,536 bytes, used both as the allocator's unit size and as the multiplier for both buffer
   * sizes.
   */
  private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
  /**
   * The subtitle source buffers only 2 × 64 KiB = 131,072 bytes.
   */
  private static final int TEXT_BUFFER_SEGMENTS = 2;

  private final Context context;
  private final String userAgent;
  private final String url;
  private final boolean disableAudio;

  /**
   * Holds the pending manifest load so release can cancel it; it is null before prepare and after
   * release.
   */
  private ManifestCallback callback;

  public ExoPlayerPreparer(Context context, String userAgent, String url, boolean disableAudio) {
    this.context = context;
    this.userAgent = userAgent;
    this.url = url;
    this.disableAudio = disableAudio;
  }

  @Override
  public void prepare(ExoPlayerWrapper player) {
    // Each prepare call replaces the stored callback with a fresh one bound to this player.
    callback = new ManifestCallback(context, userAgent, url, player, disableAudio);
    callback.startLoading();
  }

  @Override
  public void release() {
    // The null check lets release run before prepare, or twice, without effect.
    if (callback != null) {
      callback.cancel();
      callback = null;
    }
  }

  /** Loads the manifest at the media URL and hands the built renderers to the player. */
  private static final class ManifestCallback implements ManifestFetcher.ManifestCallback<HlsPlaylist> {
    private final Context context;
    private final String userAgent;
    private final String url;
    private final ExoPlayerWrapper playerHost;
    private final ManifestFetcher<HlsPlaylist> loader;
    private final boolean disableAudio;

    /**
     * Set only by cancel and checked first in both result callbacks; the load itself is not
     * stopped, so its result is dropped.
     */
    private boolean canceled;

    public ManifestCallback(Context context, String userAgent, String url,
        ExoPlayerWrapper playerHost, boolean disableAudio) {
      this.context = context;
      this.userAgent = userAgent;
      this.url = url;
      this.playerHost = playerHost;
      this.disableAudio = disableAudio;
      HlsPlaylistParser playlistParser = new HlsPlaylistParser();
      // The manifest request uses a data source without a bandwidth meter; the media data sources
      // built later share one.
      loader = new ManifestFetcher<>(url, new DefaultUriDataSource(context, userAgent), playlistParser);
    }

    public void startLoading() {
      // singleLoad fetches once and calls back on the player handler's looper, so the renderers
      // are built on that thread.
      loader.singleLoad(playerHost.getHandler().getLooper(), this);
    }

    public void cancel() {
      canceled = true;
    }

    // Manifest load failed.
    @Override
    public void onSingleManifestError(IOException e) {
      if (canceled) {
        return;
      }

      playerHost.reportError(e);
    }

    // Manifest loaded.
    @Override
    public void onSingleManifest(HlsPlaylist manifest) {
      if (canceled) {
        return;
      }

      // The video, audio and ID3 renderers share one sample source.
      Handler mainHandler = playerHost.getHandler();
      // The allocator and load control are shared by the main and subtitle sample sources.
      DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
      DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
      // Both chunk sources use this one provider, so main media and subtitles adjust timestamps
      // through the same adjusters.
      PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();
      DefaultUriDataSource defaultLoader = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
      HlsChunkSource chunkSource = new HlsChunkSource(true,
          defaultLoader, url, manifest, DefaultHlsTrackSelector.newDefaultInstance(context), bandwidthMeter,
          timestampAdjusterProvider, 1);
      // The trailing 0 is the event source id for this source; the subtitle source uses 2.
      HlsSampleSource sampleSource = new HlsSampleSource(chunkSource,
          loadControl, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, mainHandler, playerHost, 0);
      // Video waits up to 5000 ms when joining and reports dropped frames in batches of 50.
      MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource, MediaCodecSelector.DEFAULT, 1,
          5000L, mainHandler, playerHost, 50);
      // The audio renderer is built even when audio is disabled; it is only left out of the array.
      MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true,
          playerHost.getHandler(), playerHost, AudioCapabilities.getCapabilities(context),
          AudioManager.STREAM_MUSIC);
      // Declared as SampleSourceTrackRenderer so either text renderer fits the same slot.
      SampleSourceTrackRenderer textRenderer;
      // Only a master playlist with subtitles takes this branch.
      if (manifest instanceof HlsMasterPlaylist
          && !((HlsMasterPlaylist) manifest).subtitles.isEmpty()) {

        // The stream has subtitles: give the text renderer its own sample source
        DefaultUriDataSource textDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        // Uses its own data source and a subtitle track selector, so subtitle segments load
        // independently of the video variant.
        HlsChunkSource textChunkSource = new HlsChunkSource(false,
            textDataSource, url, manifest, DefaultHlsTrackSelector.newSubtitleInstance(), bandwidthMeter,
            timestampAdjusterProvider, 1);
        HlsSampleSource textSampleSource = new HlsSampleSource(
            textChunkSource, loadControl, TEXT_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler,
            playerHost, 2);
        textRenderer = new TextTrackRenderer(textSampleSource, playerHost,
            mainHandler.getLooper());
      } else {
        // No subtitle track: the text renderer reads from the shared sample source
        textRenderer = new Eia608TrackRenderer(sampleSource, playerHost, mainHandler.getLooper());
      }

      // Slots: 0 video, 1 audio, 2 text, 3 ID3.
      TrackRenderer[] renderers = new TrackRenderer[ExoPlayerWrapper.RENDERER_COUNT];
      renderers[ExoPlayerWrapper.TYPE_VIDEO] = videoRenderer;
      // With audio disabled the audio slot stays null.
      if (!disableAudio) {
        renderers[ExoPlayerWrapper.TYPE_AUDIO] = audioRenderer;
      }
      renderers[2] = textRenderer;
      // ID3 metadata is read from the same shared sample source as video and audio.
      renderers[3] = new MetadataTrackRenderer<>(sampleSource, new Id3Parser(), playerHost,
          mainHandler.getLooper());
      playerHost.prepareSources(renderers, bandwidthMeter);
    }
  }
}
