/*
 * Creates the local SQLite schema at version 1. It has four syncable tables keyed by a text uuid,
 * each with updated_at, a deleted_at used for soft deletes and a dirty flag that defaults to 0,
 * plus a key/value meta table.
 */
package com.ixralio.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    public DbHelper(Context ctx) {
        super(ctx, "ixralio.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories(uuid TEXT PRIMARY KEY, name TEXT, type TEXT, icon TEXT, color INTEGER, sort INTEGER, updated_at TEXT, deleted_at TEXT, dirty INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE records(uuid TEXT PRIMARY KEY, type TEXT, amount REAL, category_uuid TEXT, account_uuid TEXT, note TEXT, record_date TEXT, updated_at TEXT, deleted_at TEXT, dirty INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE accounts(uuid TEXT PRIMARY KEY, name TEXT, type TEXT, balance REAL, sort INTEGER, updated_at TEXT, deleted_at TEXT, dirty INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE budgets(uuid TEXT PRIMARY KEY, category_uuid TEXT, amount REAL, month TEXT, updated_at TEXT, deleted_at TEXT, dirty INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE meta(k TEXT PRIMARY KEY, v TEXT)");
        // These indexes cover record_date and the categories (type, sort) pair that the repository
        // filters and orders by.
        db.execSQL("CREATE INDEX idx_rec_date ON records(record_date)");
        db.execSQL("CREATE INDEX idx_cat_type ON categories(type, sort)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
}
