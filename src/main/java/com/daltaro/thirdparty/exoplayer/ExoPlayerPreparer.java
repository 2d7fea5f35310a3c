package com.daltaro.thirdparty.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.google.android.exoplayer.e.e;
import com.google.android.exoplayer.e.h;
import com.google.android.exoplayer.e.i;
import com.google.android.exoplayer.f.a.d_2;
import com.google.android.exoplayer.f_2;
import com.google.android.exoplayer.g.a.f;
import com.google.android.exoplayer.h.j;
import com.google.android.exoplayer.h.l;
import com.google.android.exoplayer.i.g;
import com.google.android.exoplayer.n;
import com.google.android.exoplayer.o;
import com.google.android.exoplayer.r;
import com.google.android.exoplayer.x;
import com.google.android.exoplayer.z;

import java.io.IOException;

/**
 * Util class for constructing ExoPlayerWrapper MediaSource's.
 */
public class ExoPlayerPreparer implements ExoPlayerWrapper.MediaSource {
  /**
   * The main sample source buffers BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE = 256 * 65536 bytes,
   * which is 16 MiB. The subtitle source gets TEXT_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE = 128
   * KiB.
   */
  private static final int BUFFER_SEGMENT_COUNT = 256;
  private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
  private static final int TEXT_BUFFER_SEGMENTS = 2;

  private final Context context;
  private final String userAgent;
  private final String url;
  private final boolean disableAudio;

  private ManifestCallback callback;

  public ExoPlayerPreparer(Context context, String userAgent, String url, boolean disableAudio) {
    this.context = context;
    this.userAgent = userAgent;
    this.url = url;
    this.disableAudio = disableAudio;
  }

  @Override
  public void prepare(ExoPlayerWrapper player) {
    // Each call builds a new callback and starts a new manifest load.
    callback = new ManifestCallback(context, userAgent, url, player, disableAudio);
    callback.startLoading();
  }

  @Override
  public void release() {
    // Does nothing when prepare was never called or release already ran.
    if (callback != null) {
      callback.cancel();
      callback = null;
    }
  }

  /** Loads the manifest at the media URL and hands the built renderers to the player. */
  private static final class ManifestCallback implements g.b_2<h> {
    private final Context context;
    private final String userAgent;
    private final String url;
    private final ExoPlayerWrapper playerHost;
    private final g<h> loader;
    private final boolean disableAudio;

    private boolean canceled;

    public ManifestCallback(Context context, String userAgent, String url,
        ExoPlayerWrapper playerHost, boolean disableAudio) {
      this.context = context;
      this.userAgent = userAgent;
      this.url = url;
      this.playerHost = playerHost;
      this.disableAudio = disableAudio;
      i playlistParser = new i();
      loader = new g<>(url, new l(context, userAgent), playlistParser);
    }

    public void startLoading() {
      // Loader callbacks arrive on the looper of the player's handler. That handler is also the
      // one the renderers report through.
      loader.a(playerHost.getHandler().getLooper(), this);
    }

    public void cancel() {
      // This only sets a flag and does not stop the load here. Both callbacks drop their result
      // once the flag is set, so no error or renderer reaches a released player.
      canceled = true;
    }

    // Manifest load failed.
    @Override
    public void a(IOException e) {
      if (canceled) {
        return;
      }

      playerHost.reportError(e);
    }

    // Manifest loaded.
    @Override
    public void a(h manifest) {
      if (canceled) {
        return;
      }

      // The video, audio and ID3 renderers share one sample source.
      Handler mainHandler = playerHost.getHandler();
      f_2 loadControl = new f_2(new com.google.android.exoplayer.h.i(BUFFER_SEGMENT_SIZE));
      j bandwidthMeter = new j();
      com.google.android.exoplayer.e.l extractorFactory = new com.google.android.exoplayer.e.l();
      l defaultLoader = new l(context, bandwidthMeter, userAgent);
      com.google.android.exoplayer.e.c_2 chunkSource = new com.google.android.exoplayer.e.c_2(true,
          defaultLoader, url, manifest, com.google.android.exoplayer.e.b_2.a(context), bandwidthMeter,
          extractorFactory, 1);
      com.google.android.exoplayer.e.j sampleSource = new com.google.android.exoplayer.e.j(chunkSource,
          loadControl, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, mainHandler, playerHost, 0);
      r videoRenderer = new r(context, sampleSource, o.a, 1,
          5000L, mainHandler, playerHost, 50);
      n audioRenderer = new n(sampleSource, o.a, null, true,
          playerHost.getHandler(), playerHost, com.google.android.exoplayer.a.a_2.a(context),
          AudioManager.STREAM_MUSIC);
      x textRenderer;
      // Only a manifest of type e with a non-empty b takes this branch.
      if (manifest instanceof e
          && !((e) manifest).b.isEmpty()) {

        // The stream has subtitles: give the text renderer its own sample source
        l textDataSource = new l(context, bandwidthMeter, userAgent);
        com.google.android.exoplayer.e.c_2 textChunkSource = new com.google.android.exoplayer.e.c_2(false,
            textDataSource, url, manifest, com.google.android.exoplayer.e.b_2.a(), bandwidthMeter,
            extractorFactory, 1);
        // This shares loadControl with the main sample source, so both sources are governed by the
        // same load control.
        com.google.android.exoplayer.e.j textSampleSource = new com.google.android.exoplayer.e.j(
            textChunkSource, loadControl, TEXT_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler,
            playerHost, 2);
        textRenderer = new com.google.android.exoplayer.g.g(textSampleSource, playerHost,
            mainHandler.getLooper());
      } else {
        // No subtitle track: the text renderer reads from the shared sample source
        textRenderer = new f(sampleSource, playerHost, mainHandler.getLooper());
      }

      // Slots: 0 video, 1 audio, 2 text, 3 ID3.
      z[] renderers = new z[4];
      renderers[0] = videoRenderer;
      // With audio disabled, slot 1 stays null. The audio renderer is still built but is never
      // handed to the player.
      if (!disableAudio) {
        renderers[1] = audioRenderer;
      }
      renderers[2] = textRenderer;
      renderers[3] = new com.google.android.exoplayer.f.b_2<>(sampleSource, new d_2(), playerHost,
          mainHandler.getLooper());
      // The bandwidth meter given to the player is the same one both chunk sources measure with.
      playerHost.prepareSources(renderers, bandwidthMeter);
    }
  }
}
