/*
 * Persists a room template and the serialized user login in a SQLite database named cache.db at
 * schema version 3, each as a single row with _id 0 in its own table. Save methods open a writable
 * database, replace that row and close the database; loads deserialize the row and return null on
 * failure. An upgrade from below version 3 reads the legacy login, falling back to the one in user
 * preferences, rebuilds the tables and writes the login back in the festival format.
 */
package com.daltaro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltaro.AppUtils;
import com.daltaro.UserPreferences;
import com.daltaro.application.VictoriousApp;
import com.daltaro.model.Preview;
import com.daltaro.model.PreviewAsset;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Media;
import com.daltaro.model.festival.UserLogin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import com.crashlytics.android.Crashlytics;

public class CacheDatabaseHelper extends SQLiteOpenHelper
{
	private static final String TAG = CacheDatabaseHelper.class.getSimpleName();

	public CacheDatabaseHelper(Context context)
	{
		// Raising this version number makes onUpgrade run on devices that hold an older database.
		super(context, "cache.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		if (VictoriousApp.isAlternateAuthEnabled())
		{
			Crashlytics.log(TAG + ".onCreate");
		}
		// The template row holds text plus a stored time in seconds; the user row holds a
		// Java-serialized login as a blob.
		db.execSQL("CREATE TABLE template (_id INTEGER PRIMARY KEY,data TEXT,stored INTEGER)");

		db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY,data BLOB,stored INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (VictoriousApp.isAlternateAuthEnabled())
		{
			Crashlytics.log(TAG + ".onUpgrade");
		}

		// The template table must be dropped before either branch reaches onCreate, because
		// onCreate creates both tables and would fail if template still existed.
		db.execSQL("DROP TABLE IF EXISTS template");

		// Only an upgrade from below 3 keeps the user login; any later upgrade discards it along
		// with the template.
		if (oldVersion < 3)
		{
			// Older versions stored the old user login format; convert it to the festival format.
			migrateUserToFestival(db);
		}
		else
		{
			db.execSQL("DROP TABLE IF EXISTS user");
			onCreate(db);
		}
	}

	public static void saveTemplate(String roomTemplate, CacheDatabaseHelper cacheDB) throws IOException
	{
		ContentValues cv = new ContentValues();
		cv.put("_id", 0); // there's only going to be one, so it's ID is zero
		cv.put("data", roomTemplate);
		// Stored in whole seconds, for example 5,999 ms becomes 5.
		cv.put("stored", (System.currentTimeMillis() / 1000L));

		SQLiteDatabase db = cacheDB.getWritableDatabase();
		CacheDatabaseHelper.replaceRow(db, cv, "template");
		db.close();
	}

	/**
	 * The caller owns the returned cursor and the database it came from, and must close both.
	 */
	public static Cursor queryTemplate(SQLiteDatabase db)
	{
		return db.query("template",
				new String[] { "data", "stored" },
				"_id=0", null, null, null, null);
	}

	public static void clearTemplate(CacheDatabaseHelper cacheDB)
	{
		SQLiteDatabase db = cacheDB.getWritableDatabase();

		CacheDatabaseHelper.deleteRows(db, "template");
		db.close();
	}

	public static void saveUserLogin(UserLogin userLogin, CacheDatabaseHelper cacheDB) throws IOException
	{
		SQLiteDatabase db = cacheDB.getWritableDatabase();

		writeUserLogin(userLogin, db);

		db.close();
	}

	/**
	 * Only _id and data are written, so the stored column of the user row stays null after the
	 * replace.
	 */
	static void writeUserLogin(UserLogin userLogin, final SQLiteDatabase db) throws IOException
	{
		if (VictoriousApp.isAlternateAuthEnabled())
		{
			Crashlytics.log(TAG + ".saveUserLogin");
		}
		byte[] yourBytes = serialize(userLogin);
		ContentValues cv = new ContentValues();
		cv.put("_id", 0); // there's only going to be one, so it's ID is zero
		cv.put("data", yourBytes);

		CacheDatabaseHelper.replaceRow(db, cv, "user");
	}

	public static UserLogin loadUserLogin(CacheDatabaseHelper cacheDB)
	{
		if (VictoriousApp.isAlternateAuthEnabled())
		{
			Crashlytics.log(TAG + ".loadUserLogin");
		}
		SQLiteDatabase db = cacheDB.getWritableDatabase();
		Cursor cur = db.query("user", new String[] { "data", "stored" },
				"_id=0", null, null, null, null);

		UserLogin userLogin = null;

		// Deserialization errors yield null, and the cursor and database are still closed because
		// the finally runs after the catch's return.
		try
		{
			// An empty table yields null rather than an error.
			if (cur.getCount() != 0)
			{
				cur.moveToFirst();
				byte[] data = cur.getBlob(cur.getColumnIndex("data"));
				ByteArrayInputStream is = new ByteArrayInputStream(data);
				userLogin = (UserLogin) new ObjectInputStream(is).readObject();
			}
		}
		catch (IllegalArgumentException | IOException | ClassNotFoundException e)
		{
			return null;
		}
		finally
		{
			cur.close();
			db.close();
		}
		return userLogin;
	}

	/**
	 * Do not use this method anywhere. It reads the old type of user login from the database
	 * so that it can be migrated to the festival format.
	 */
	static com.daltaro.model.UserLogin loadLegacyUserLogin(final SQLiteDatabase db)
	{
		// Runs on the database that is being upgraded, so it closes only its own cursor and never
		// the database.
		Cursor cur = null;
		if (VictoriousApp.isAlternateAuthEnabled())
		{
			Crashlytics.log(TAG + ".loadOldUserLogin");
		}
		String[] cols = { "data", "stored" };
		try
		{
			cur = db.query("user", cols, "_id=0", null, null, null, null);

			com.daltaro.model.UserLogin userLogin = null;

			if (cur.getCount() != 0)
			{
				cur.moveToFirst();
				byte[] data = cur.getBlob(cur.getColumnIndex("data"));
				ByteArrayInputStream is = new ByteArrayInputStream(data);
				userLogin = (com.daltaro.model.UserLogin) new ObjectInputStream(is).readObject();
			}
			else
			{
				// That call also clears the preferences copy, so this fallback can yield a login
				// only once; a SQLiteException, such as a missing user table, takes the same path.
				userLogin = loadStoredUserLogin(); // Fall back to the user stored in preferences
			}

			return userLogin;
		}
		catch (SQLiteException e)
		{
			// Fall back to the user stored in preferences
			return loadStoredUserLogin();
		}
		catch (IllegalArgumentException | IOException | ClassNotFoundException e)
		{
			return null;
		}
		finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}
	}

	void migrateUserToFestival(final SQLiteDatabase db)
	{
		if (VictoriousApp.isAlternateAuthEnabled())
		{
			Crashlytics.log(TAG + ".migrateUserToFestival");
		}
		try
		{
			com.daltaro.model.UserLogin oldUserLogin = loadLegacyUserLogin(db);

			// The legacy row is read before the table is dropped, and onCreate then rebuilds both
			// tables with the current layout.
			db.execSQL("DROP TABLE IF EXISTS user");
			onCreate(db);

			// If the legacy login was null or conversion failed, this serializes null, which
			// loadUserLogin later reads back as null.
			writeUserLogin(convertToFestivalUserLogin(oldUserLogin), db);
		}
		catch (IOException | SQLiteException ex)
		{
			// Failures are logged even when alternate auth is off and are not rethrown, so the
			// version upgrade still completes.
			Crashlytics.log(TAG + ".migrateUserToFestival, IOException" + ex.getMessage());
		}
	}

	private UserLogin convertToFestivalUserLogin(com.daltaro.model.UserLogin old)
	{
		if (VictoriousApp.isAlternateAuthEnabled())
		{
			Crashlytics.log(TAG + ".convertToFestivalUserLogin");
		}
		UserLogin converted;
		// Any exception, including a null legacy login or a null status, makes the whole
		// conversion return null.
		try
		{
			converted = new UserLogin();
			converted.setToken(old.getToken());
			converted.setAccounts(old.getAccounts());
			converted.setNewUser(old.isNewUser());
			// Only the exact, case-sensitive status "complete" marks the login complete.
			converted.setComplete(old.getStatus().equals("complete"));
			converted.setId(old.getId());
			converted.setEmail(old.getEmail());
			converted.setName(old.getName());
			converted.setPassword(old.getPassword());
			converted.setNewPassword(old.getNewPassword());
			converted.setProfileLocation(old.getProfileLocation());
			converted.setProfileTagline(old.getProfileTagline());
			converted.setFollowing(old.isFollowing());
			converted.setFollowersCount(old.getFollowersCount());
			converted.setRecentSequences(old.getRecentSequences());
			converted.setIsCreator(old.isCreator());
			converted.setFanLoyalty(old.getFanloyalty());
			converted.setAvatar(old.getAvatar());

			Preview oldPreview = old.getPreview();
			// A festival preview is always attached, left empty when the legacy login had none;
			// its media is set only when there is at least one asset.
			com.daltaro.model.festival.Preview festPreview = new com.daltaro.model.festival.Preview();

			if (oldPreview != null)
			{
				if (oldPreview.getType() != null)
				{
					festPreview.setType(oldPreview.getType().toValue());
				}
				Media festMedia = new com.daltaro.model.festival.Media();
				List<PreviewAsset> previewAssets = oldPreview.getAssets();
				if (!AppUtils.isEmpty(previewAssets))
				{
					List<Asset> assets = new ArrayList<>();
					int num = previewAssets.size();
					for (int i = 0; i < num; i++)
					{
						PreviewAsset oldAsset = previewAssets.get(i);
						Asset asset = new Asset();
						asset.setType(oldAsset.getType());
						asset.setWidth(oldAsset.getWidth());
						asset.setHeight(oldAsset.getHeight());
						asset.setImageUrl(oldAsset.getImageUrl());
						assets.add(asset);
					}
					festMedia.setAssets(assets);
					festPreview.setMedia(festMedia);
				}
			}
			converted.setPreview(festPreview);
		}
		catch (Exception ex)
		{
			converted = null;
		}
		return converted;
	}

	public static void clearUserLogin(CacheDatabaseHelper cacheDB)
	{
		SQLiteDatabase db = cacheDB.getWritableDatabase();

		CacheDatabaseHelper.deleteRows(db, "user");
		db.close();
	}

	/**
	 * Gets the user login from the user preferences and clears the stored user data there.
	 *
	 * @return the user as a com.daltaro.model.UserLogin
	 */
	private static com.daltaro.model.UserLogin loadStoredUserLogin()
	{
		UserPreferences prefs = UserPreferences.getInstance();

		com.daltaro.model.UserLogin userLogin = prefs.getUserLogin();
		prefs.clearUserData();

		return userLogin;
	}

	private static void deleteRows(SQLiteDatabase db, String table)
	{
		// A null where clause deletes every row in the table.
		db.delete(table, null, null);
	}

	private static byte[] serialize(Object obj) throws IOException
	{
		// Uses Java serialization, so every object reachable from obj must be Serializable, or
		// writeObject throws NotSerializableException, which is an IOException.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ObjectOutput out = new ObjectOutputStream(os);
		out.writeObject(obj);
		out.close();
		return os.toByteArray();
	}

	/**
	 * Utility to safely add the content values
	 *
	 * @param values content column names and values to be replaced/inserted
	 */
	private static void replaceRow(SQLiteDatabase db, ContentValues values, String table) throws IOException
	{
		if (VictoriousApp.isAlternateAuthEnabled())
		{
			Crashlytics.log(TAG + ".replaceRow");
		}
		try
		{
			// Replace removes any existing row with the same _id before inserting, which keeps
			// each table to one row; SQLite errors are reported and rethrown as IOException so
			// callers handle a single checked type.
			db.replaceOrThrow(table, null, values);
		}
		catch (SQLiteException e)
		{
			AppUtils.handleError(e);
			throw new IOException(e);
		}
	}
}
