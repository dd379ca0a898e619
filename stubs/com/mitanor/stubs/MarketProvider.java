package com.mitanor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.android.controller.ContentProviderController;

/**
 * Stand-in for the market app (com.mitanor.market), another app on the phone that holds the user's
 * real-name record: its provider answers tb_user with one user_info row for each record it was
 * given. install() puts the package, with this provider and its BfAuthActivity, on Robolectric's
 * phone.
 */
public class MarketProvider extends ContentProvider {
    public static final String PACKAGE = "com.mitanor.market";
    public static final String AUTHORITY = PACKAGE + ".provider";

    private final String[] records;

    public MarketProvider(String... records) {
        this.records = records;
    }

    public static void install(Context context, String... records) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = PACKAGE;
        activity.name = PACKAGE + ".ui.activity.BfAuthActivity";
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = PACKAGE;
        provider.name = MarketProvider.class.getName();
        provider.authority = AUTHORITY;
        PackageInfo market = new PackageInfo();
        market.packageName = PACKAGE;
        market.activities = new ActivityInfo[] {activity};
        market.providers = new ProviderInfo[] {provider};
        shadowOf(context.getPackageManager()).installPackage(market);
        ContentProviderController.of(new MarketProvider(records)).create(provider);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"/tb_user".equals(uri.getPath())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"user_info"});
        for (String record : records) {
            cursor.addRow(new Object[] {record});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
