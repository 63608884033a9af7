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
  public final void onStreamInfo(StreamInfo result)
  {
    this.outer.onTrackInfoReady(this.item, result);
  }

  @Override
  public final void onError(String html, int status)
  {
    // Only statuses -3 and -1 store the HTML in lastBadHtml; other statuses leave it unchanged.
    if ((status == -3) || (status == -1))
      this.outer.lastBadHtml = html;
  }
}
