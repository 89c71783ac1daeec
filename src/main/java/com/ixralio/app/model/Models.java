/*
 * The rows that Repo reads from and writes to the local ledger: a Category and a Record, with
 * just the columns that Repo maps.
 */
package com.ixralio.app.model;

public class Models {
    public static class Category {
        public String uuid, name, type, icon;
        public int color, sort;
    }

    public static class Record {
        public String uuid, type, categoryUuid, accountUuid, note, recordDate, updatedAt;
        public double amount;
    }
}
