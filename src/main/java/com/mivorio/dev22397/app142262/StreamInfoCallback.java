/*
 * Passes stream metadata for one item back to the outer screen. On an HTTP-status or no-connection
 * error, it keeps the returned HTML on the outer screen.
 */
package com.mivorio.dev22397.app142262;

final class StreamInfoCallback
  implements MetadataTask.Listener
{
  final Podcast_1607890149_e08a92e6e6 outer;
  final AudioItem item;

  StreamInfoCallback(Podcast_1607890149_e08a92e6e6 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    this.outer.onTrackInfoReady(this.item, streamInfo);
  }

  @Override
  public final void onError(String html, int code)
  {
    // Any other error code leaves lastBadHtml untouched.
    if ((code == MetadataTask.ERROR_HTTP_STATUS) || (code == MetadataTask.ERROR_NO_CONNECTION))
      this.outer.lastBadHtml = html;
  }
}
