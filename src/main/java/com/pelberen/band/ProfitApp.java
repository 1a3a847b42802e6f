package com.pelberen.band;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pelberen.band.ble.BleServie;
import com.pelberen.band.data.DataBase;

/**
 * The application. Its static contexts are set first thing in onCreate, because UserData reads
 * context when its instance is built; then the database is opened and the band service started.
 */
public class ProfitApp extends Application {
    public static Context instance;
    public static Context context;
    public static Context appContext;
    public static Context b;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        appContext = this;
        b = this;
        DataBase.createDatabase(this, "profit.db");
        startService(new Intent(this, BleServie.class));
    }
}
