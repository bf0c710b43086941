/*
 * Static helpers for the music screens: checking whether a service class is running, reading the
 * device's music library from MediaStore into MediaItem objects, loading album art bitmaps,
 * formatting millisecond durations as clock text, and comparing the SDK level with API thresholds.
 * The methods do not depend on one another, and the only shared field is a log tag string.
 */
package com.daltetia.aware.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.daltetia.aware.R;

import java.util.ArrayList;

public class UtilFunctions {

	static String LOG_CLASS = "UtilFunctions";

	/**
	 * Compares the full class name with each running service. Integer.MAX_VALUE puts no cap on the
	 * count; from API 26 the platform returns only the caller's own services.
	 */
	public static boolean isServiceRunning(String ServiceName, Context con) {
		boolean isLive = false;
		ActivityManager manager =
				(ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service :
				manager.getRunningServices(Integer.MAX_VALUE)) {
			if (ServiceName.equals(service.service.getClassName())) {
				isLive = true;
				break;
			}
		}
		return isLive;
	}

	/**
	 * Queries external audio rows where IS_MUSIC is not 0, with all columns and no sort order, so
	 * the list follows the provider's order; each row becomes one MediaItem, and an empty library
	 * gives an empty list.
	 */
	public static ArrayList<MediaItem> listOfSongs(Context con) {
		Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		ContentResolver musicResolver = con.getContentResolver();
		Cursor musicCursor = musicResolver.query(uri, null, android.provider.MediaStore
				.Audio.Media.IS_MUSIC + " != 0", null, null);
		ArrayList<MediaItem> mSongsList = new ArrayList<>();

		while(musicCursor.moveToNext()) {


			MediaItem songsInfo = new MediaItem();
			String title = musicCursor.getString(musicCursor.getColumnIndex
					(android.provider.MediaStore.Audio.Media.TITLE));
			String artist = musicCursor.getString(musicCursor.getColumnIndex
					(android.provider.MediaStore.Audio.Media.ARTIST));
			String album = musicCursor.getString(musicCursor.getColumnIndex
					(android.provider.MediaStore.Audio.Media.ALBUM));

			long duration = musicCursor.getLong(musicCursor.getColumnIndex
					(android.provider.MediaStore.Audio.Media.DURATION));
			String location = musicCursor.getString(musicCursor.getColumnIndex
					(android.provider.MediaStore.Audio.Media.DATA));
			long album_id = musicCursor.getLong(musicCursor.getColumnIndex
					(android.provider.MediaStore.Audio.Media.ALBUM_ID));
			String composer = musicCursor.getString(musicCursor.getColumnIndex
					(android.provider.MediaStore.Audio.Media.COMPOSER));
			songsInfo.setTitle(title);
			songsInfo.setAlbum(album);
			songsInfo.setArtist(artist);
			songsInfo.setDuration(duration);
			songsInfo.setPath(location);
			songsInfo.setAlbumId(album_id);
			songsInfo.setComposer(composer);
			mSongsList.add(songsInfo);


		}
		musicCursor.close();
		Log.d("SIZE","SIZE: "+mSongsList.size());
		return mSongsList;
	}
	public static Bitmap getAlbumart(Context context, Long album_id) {
		Bitmap bm = null;
		BitmapFactory.Options options =  new BitmapFactory.Options();
		try {
			final Uri sArtworkUri = Uri
					.parse("content://media/external/audio/albumart");

			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

			ParcelFileDescriptor pfd = context.getContentResolver()
					.openFileDescriptor(uri, "r");

			if (pfd != null) {
				try {
					return BitmapFactory.decodeFileDescriptor(
							pfd.getFileDescriptor(), null, options);
				} finally {
					pfd.close();
				}
			}
		} catch (Error | Exception ee) {
		}

		return bm;
	}
	/**
	 * Decodes the app logo resource; any Exception or Error yields null.
	 */
	public static Bitmap getDefaultAlbumArt(Context context) {
		Bitmap bm = null;
		BitmapFactory.Options options =  new BitmapFactory.Options();
		try {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.mipmap.aware_logo, options);
		} catch (Error | Exception ee) {

		}
		return bm;
	}
	/**
	 * 3725000 ms gives hour 1, minute 2, second 5, so "1:02:05"; 65000 ms gives "01:05". Minutes
	 * and seconds are zero-padded, while hours are neither padded nor wrapped at 24.
	 */
	public static String getDuration(long millis) {
		long second = (millis / 1000) % 60;
		long minute = (millis / (1000 * 60)) % 60;
		long hour = (millis / (1000 * 60 * 60));
		String time="";
		String sec = (second < 10 ? "0" : "") + second;
		String min = (minute < 10 ? "0" : "") + minute;
		String h = hour+"";
		if (hour > 0)
			time =  h + ":" + min + ":" + sec;
		else
			time= min + ":" + sec;
		return time;
	}

	/**
	 * True on API 16 (JELLY_BEAN) or higher.
	 */
	public static boolean currentVersionSupportBigNotification() {
		int sdkVersion = Build.VERSION.SDK_INT;
		if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			return true;
		}
		return false;
	}

	/**
	 * True on API 14 (ICE_CREAM_SANDWICH) or higher.
	 */
	public static boolean currentVersionSupportLockScreenControls() {
		int sdkVersion = Build.VERSION.SDK_INT;
		if(sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return true;
		}
		return false;
	}
}
