/*
 * Keeps the user's avatar as a single PNG named avatar.png in the app's files directory and
 * memoizes its file URI. cacheAvatar hands the source URI to the shared image loader, and the
 * loader's post-processor writes each decoded bitmap to that file. hasAvatar and getAvatarUri
 * report on the file, and deleteAvatar removes both the file and the memo.
 */
package com.daltaro.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.daltaro.AppToolkit;
import com.daltaro.application.VictoriousApp;
import com.daltaro.AppUtils;
import com.sileria.util.IO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class AvatarManager
{
	/**
	 * Set the first time getAvatarUri finds the file and cleared only by deleteAvatar; while it is
	 * set, hasAvatar returns true without checking the disk.
	 */
	private static Uri cachedAvatarUri = null;

	private static void saveAvatarBitmap(Bitmap bitmap)
	{
		// Write the bitmap out to the avatar file
		if (bitmap != null)
		{
			File outFile = new File(AppToolkit.getInstance().getContext().getFilesDir(), "avatar.png");
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(outFile);
				// PNG is lossless, so the quality argument of 100 has no effect; if the file
				// cannot be opened, the error is reported and the finally still closes the stream.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			catch (FileNotFoundException fnf)
			{
				AppUtils.handleError(fnf);
			}
			finally
			{
				IO.close(out);
			}
		}
	}

	public static void cacheAvatar(Uri uri)
	{
		// Read before the load so the old avatar's cached copies can be evicted: every avatar has
		// the same file URI, so stale loader entries would otherwise be served for it.
		boolean hasOldAvatar = hasAvatar();

		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.postProcessor(new AvatarPostProcessor())
				.build();
		ImageLoader.getInstance().loadImage(uri.toString(), options, null);

		if (hasOldAvatar)
		{
			// Remove old cached avatar from ImageLoader
			MemoryCacheUtils.removeFromCache(getAvatarUri().toString(), ImageLoader.getInstance().getMemoryCache());
			DiskCacheUtils.removeFromCache(getAvatarUri().toString(), ImageLoader.getInstance().getDiskCache());
		}
	}

	public static Uri getAvatarUri()
	{
		if (cachedAvatarUri != null)
		{
			return cachedAvatarUri;
		}
		if (!hasAvatar())
		{
			return null;
		}

		cachedAvatarUri = Uri.fromFile(
				new File(VictoriousApp.getAppContext().getFilesDir(), "avatar.png"));
		return cachedAvatarUri;
	}

	public static void deleteAvatar()
	{
		File file = new File(VictoriousApp.getAppContext().getFilesDir(), "avatar.png");
		file.delete();
		cachedAvatarUri = null;
	}

	public static boolean hasAvatar()
	{
		if (cachedAvatarUri != null)
		{
			return true;
		}

		File file = new File(VictoriousApp.getAppContext().getFilesDir(), "avatar.png");
		return file.exists();
	}

	private static class AvatarPostProcessor implements BitmapProcessor
	{
		@Override
		public Bitmap process(Bitmap bitmap)
		{
			saveAvatarBitmap(bitmap);
			return bitmap;
		}
	}
}
