/*
 * Application.onCreate runs before any activity is created, so instance, the database and the
 * service are all in place before any screen opens. The three steps run in the order the class
 * comment requires.
 */
package com.pelberen.band;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pelberen.band.ble.BleServie;
import com.pelberen.band.data.DataBase;

/**
 * The application. Its static instance is set first thing in onCreate, because UserData reads
 * it when its instance is built; then the database is opened and the band service started.
 */
public class ProfitApp extends Application {
    public static Context instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DataBase.createDatabase(this, "profit.db");
        startService(new Intent(this, BleServie.class));
    }
}
