package com.mivorio.dev22397.app142262;

final class PathDeleteCallback implements FileDeleter.DeleteCallback
{
	final String path;
	final AudioCacheService service;

	PathDeleteCallback(AudioCacheService service, String path)
	{
		this.service = service;
		this.path = path;
	}

	// Nothing to do once the merged cache file has been deleted
	@Override
	public final void onComplete(boolean success)
	{
	}
}
