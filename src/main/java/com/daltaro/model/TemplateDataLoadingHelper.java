/*
 * Loads the app's template init data either from the network or from a SQLite cache. Both paths
 * feed it to an InitCallback that stores it on the Model singleton and notifies observers.
 * isAbleToLoadCachedData reads and parses the cached JSON synchronously and calls onSuccess
 * directly on the caller's thread; loadRemoteInitData hands the callback to Requests instead. A
 * cache parse failure falls back to a remote request.
 */
package com.daltaro.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.daltaro.AppUtils;
import com.daltaro.UserPreferences;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.application.VictoriousApp;
import com.daltaro.net.ApiResponse;
import com.daltaro.net.Requests;
import com.daltaro.parsers.AutoParser;
import com.daltaro.utils.CacheDatabaseHelper;
import com.sileria.util.AsyncObserver;
import com.sileria.util.ParseException;

public class TemplateDataLoadingHelper {

    private static final String TAG = TemplateDataLoadingHelper.class.getSimpleName();

    public static void loadRemoteInitData() {
        Requests.getTemplateInitData(new InitCallback());
    }

    /**
     * Tries to load the init data from cache. Observers are notified from here.
     *
     * @return true if data was loaded from cache else false
     */
    public static boolean isAbleToLoadCachedData() {
        boolean isLoaded = false;
        // The callback is constructed here, so the new-install flag it snapshots is read before
        // the database is touched.
        AsyncObserver<InitData, ApiException> mObserver = new InitCallback();
        InitData cachedData = TemplateDataLoadingHelper.getInitDataFromDb();

        if (cachedData != null) {
            mObserver.onSuccess(cachedData);
            isLoaded = true;
        }

        return isLoaded;
    }

    private static class InitCallback implements ApiCallback<InitData> {

        private UserPreferences prefs;

        private boolean mIsNewInstall;

        private Model model;

        public InitCallback() {
            model = Model.getInstance();
            prefs = UserPreferences.getInstance();
            // Captured once at construction; a later change to the preference does not affect this
            // callback.
            mIsNewInstall = prefs.isNewInstall();
        }

        @Override
        public void onSuccess(InitData initData) {

            // Stored before notifying, so observers reading model.initData already see the new
            // value.
            model.initData = initData;

            model.notifyChange(Model.Event.INIT, initData);

            // sentInstallPing lives on the shared Model, so the install ping goes out at most once
            // per Model even if both the cached and the remote path succeed.
            if (!model.sentInstallPing && mIsNewInstall) {
                model.sentInstallPing = true;
                Requests.sendTrackingPing(model.initData.getTracking().getInstall());
            }
        }

        @Override
        public void onFailure(ApiException exception) {
            model.notifyError(Model.Event.INIT, exception);

            AppUtils.handleError(exception);
        }
    }

    public static InitData getInitDataFromDb() {
        InitData initData = null;

        CacheDatabaseHelper dbHelper = new CacheDatabaseHelper(VictoriousApp.getAppContext());
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor c = CacheDatabaseHelper.queryTemplate(readableDatabase);

        // An empty table returns null. A ParseException logs, starts a remote request and also
        // returns null. The finally block closes the cursor and database in every case, including
        // other exceptions.
        try {
            if (c.getCount() != 0) {
                c.moveToFirst();
                String dataJson = c.getString(c.getColumnIndex("data"));

                initData = parseInitData(dataJson);
            }
        } catch (ParseException e) {
            Log.e(TAG, "parseException while parsing through InitData from database. Sending template request.");
            Requests.getTemplateInitData(new InitCallback());
        } finally {
            closeDB(c, readableDatabase);
        }

        return initData;
    }

    private static void closeDB(Cursor cursor, SQLiteDatabase db) {
        cursor.close();
        db.close();
    }

    static InitData parseInitData(String data) throws ParseException {
        InitData initData = null;

        AutoParser<InitData> parser = new AutoParser<>(InitData.class);
        ApiResponse<InitData> response = parser.parse(data);

        if (response != null) {
            initData = response.getData();
        }

        return initData;
    }
}
