/*
 * Reads and writes the local ledger database through DbHelper and syncs it through App.I.api.
 * Local edits stamp updated_at, soft-delete by setting deleted_at and set dirty=1, and most reads
 * hide rows that have deleted_at set. sync posts every dirty row together with the last server
 * time kept in Prefs. Inside one transaction it then clears the dirty flags of the rows it pushed
 * that have not changed since, writes back whatever the server returns over every row that is not
 * still dirty, and afterwards stores the new serverTime. The column arrays fix which columns are
 * sent and which are written back.
 */
package com.ixralio.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixralio.app.App;
import com.ixralio.app.model.Models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** 本地数据访问 + 脏标记变更队列 + 与后端的同步。 */
public class Repo {
    /**
     * Each array lists the synced columns in a fixed order; dirtyJson reads cursor columns by that
     * index and applyArray writes them by name, and dirty is never among them, so it is neither
     * sent nor taken from the server.
     */
    private static final String[] CAT_COLS = {"uuid", "name", "type", "icon", "color", "sort", "updated_at", "deleted_at"};
    private static final String[] REC_COLS = {"uuid", "type", "amount", "category_uuid", "account_uuid", "note", "record_date", "updated_at", "deleted_at"};
    private static final String[] ACC_COLS = {"uuid", "name", "type", "balance", "sort", "updated_at", "deleted_at"};
    private static final String[] BUD_COLS = {"uuid", "category_uuid", "amount", "month", "updated_at", "deleted_at"};

    private final DbHelper helper;

    public Repo(Context ctx) {
        this.helper = new DbHelper(ctx);
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** 到毫秒、空格分隔的时间戳。 */
    public static String now() {
        // Zero-padded fixed-width fields make these strings sort in time order under plain text
        // comparison, which the ORDER BY on record_date and updated_at relies on.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static String newUuid() {
        return UUID.randomUUID().toString();
    }

    public static String thisMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date());
    }

    /* ============================ 分类 ============================ */

    public List<Models.Category> categories(String type) {
        // A null type returns every category not soft-deleted; otherwise only that type, ordered
        // by sort and then by name.
        List<Models.Category> list = new ArrayList<>();
        String sql = "SELECT uuid,name,type,icon,color,sort FROM categories WHERE deleted_at IS NULL"
            + (type != null ? " AND type=?" : "") + " ORDER BY sort ASC, name ASC";
        Cursor c = db().rawQuery(sql, type != null ? new String[]{type} : null);
        while (c.moveToNext()) {
            Models.Category cat = new Models.Category();
            cat.uuid = c.getString(0); cat.name = c.getString(1); cat.type = c.getString(2);
            cat.icon = c.getString(3); cat.color = c.getInt(4); cat.sort = c.getInt(5);
            list.add(cat);
        }
        c.close();
        return list;
    }

    /**
     * Unlike categories, this lookup ignores deleted_at, so a soft-deleted category still resolves
     * by uuid; it returns null when no row matches.
     */
    public Models.Category category(String uuid) {
        Cursor c = db().rawQuery("SELECT uuid,name,type,icon,color,sort FROM categories WHERE uuid=?", new String[]{uuid});
        Models.Category cat = null;
        if (c.moveToNext()) {
            cat = new Models.Category();
            cat.uuid = c.getString(0); cat.name = c.getString(1); cat.type = c.getString(2);
            cat.icon = c.getString(3); cat.color = c.getInt(4); cat.sort = c.getInt(5);
        }
        c.close();
        return cat;
    }

    public int countCategories() {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM categories WHERE deleted_at IS NULL", null);
        int n = c.moveToNext() ? c.getInt(0) : 0;
        c.close();
        return n;
    }

    /* ============================ 账单 ============================ */

    /** month 形如 "yyyy-MM"（前缀匹配）；null 表示全部。 */
    public List<Models.Record> records(String month) {
        // Month filtering is a LIKE prefix: a yyyy-MM value becomes the pattern yyyy-MM% and
        // matches every record_date that starts with it; rows with equal dates are ordered newest
        // updated_at first.
        List<Models.Record> list = new ArrayList<>();
        StringBuilder sql = new StringBuilder(
            "SELECT uuid,type,amount,category_uuid,account_uuid,note,record_date,updated_at FROM records WHERE deleted_at IS NULL");
        List<String> args = new ArrayList<>();
        if (month != null) {
            sql.append(" AND record_date LIKE ?");
            args.add(month + "%");
        }
        sql.append(" ORDER BY record_date DESC, updated_at DESC");
        Cursor c = db().rawQuery(sql.toString(), args.toArray(new String[0]));
        while (c.moveToNext()) {
            Models.Record r = new Models.Record();
            r.uuid = c.getString(0); r.type = c.getString(1); r.amount = c.getDouble(2);
            r.categoryUuid = c.getString(3); r.accountUuid = c.getString(4);
            r.note = c.getString(5); r.recordDate = c.getString(6); r.updatedAt = c.getString(7);
            list.add(r);
        }
        c.close();
        return list;
    }

    /**
     * Inserts, or fully replaces the row with the same uuid. The row's deletion is cleared and it
     * is marked dirty, so the next sync pushes it. updated_at always comes from now(), not from r.
     */
    public void saveRecord(Models.Record r) {
        ContentValues v = new ContentValues();
        v.put("uuid", r.uuid); v.put("type", r.type); v.put("amount", r.amount);
        v.put("category_uuid", r.categoryUuid); v.put("account_uuid", r.accountUuid);
        v.put("note", r.note); v.put("record_date", r.recordDate);
        v.put("updated_at", now()); v.putNull("deleted_at"); v.put("dirty", 1);
        db().insertWithOnConflict("records", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Soft delete: the row stays so that sync can push the deletion, while reads that filter on
     * deleted_at stop showing it; an unknown uuid updates nothing.
     */
    public void deleteRecord(String uuid) {
        ContentValues v = new ContentValues();
        v.put("deleted_at", now()); v.put("updated_at", now()); v.put("dirty", 1);
        db().update("records", v, "uuid=?", new String[]{uuid});
    }

    /**
     * Also returns soft-deleted rows, because it does not filter on deleted_at.
     */
    public Models.Record findRecord(String uuid) {
        Cursor c = db().rawQuery("SELECT uuid,type,amount,category_uuid,account_uuid,note,record_date,updated_at FROM records WHERE uuid=?", new String[]{uuid});
        Models.Record r = null;
        if (c.moveToNext()) {
            r = new Models.Record();
            r.uuid = c.getString(0); r.type = c.getString(1); r.amount = c.getDouble(2);
            r.categoryUuid = c.getString(3); r.accountUuid = c.getString(4);
            r.note = c.getString(5); r.recordDate = c.getString(6); r.updatedAt = c.getString(7);
        }
        c.close();
        return r;
    }

    public int recordCount() {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM records WHERE deleted_at IS NULL", null);
        int n = c.moveToNext() ? c.getInt(0) : 0;
        c.close();
        return n;
    }

    /**
     * Sums every live expense across all months, with no month filter.
     */
    public double totalExpense() {
        Cursor c = db().rawQuery("SELECT SUM(amount) FROM records WHERE deleted_at IS NULL AND type='expense'", null);
        double v = c.moveToNext() ? c.getDouble(0) : 0;
        c.close();
        return v;
    }

    /**
     * One row of a per-category breakdown; percent is a fraction between 0 and 1 of the total, not
     * a value out of 100.
     */
    public static class CatStat {
        public String uuid, name, icon;
        public int color;
        public double amount, percent;
    }

    /** 返回 [expense, income] */
    public double[] summary(String month) {
        // Groups the month's live rows by type; a group whose type is not expense is taken as
        // income, and a type with no rows stays 0.
        Cursor c = db().rawQuery(
            "SELECT type, SUM(amount) FROM records WHERE deleted_at IS NULL AND record_date LIKE ? GROUP BY type",
            new String[]{month + "%"});
        double exp = 0, inc = 0;
        while (c.moveToNext()) {
            if ("expense".equals(c.getString(0))) exp = c.getDouble(1); else inc = c.getDouble(1);
        }
        c.close();
        return new double[]{exp, inc};
    }

    /**
     * The LEFT JOIN keeps records whose category row is missing and gives them a fixed fallback
     * name and an empty icon; the join has no deleted_at filter, so soft-deleted categories still
     * supply their names.
     */
    public List<CatStat> categoryStats(String month, String type) {
        List<CatStat> list = new ArrayList<>();
        Cursor c = db().rawQuery(
            "SELECT r.category_uuid, c.name, c.icon, c.color, SUM(r.amount) total FROM records r "
            + "LEFT JOIN categories c ON c.uuid=r.category_uuid "
            + "WHERE r.deleted_at IS NULL AND r.type=? AND r.record_date LIKE ? GROUP BY r.category_uuid ORDER BY total DESC",
            new String[]{type, month + "%"});
        double sum = 0;
        while (c.moveToNext()) {
            CatStat s = new CatStat();
            s.uuid = c.getString(0); s.name = c.getString(1) == null ? "未分类" : c.getString(1);
            s.icon = c.getString(2) == null ? "" : c.getString(2);
            s.color = c.getInt(3); s.amount = c.getDouble(4);
            sum += s.amount;
            list.add(s);
        }
        c.close();
        // Percentages need the full sum, so they are filled in a second pass: totals of 30 and 10
        // give 0.75 and 0.25, and a zero sum gives 0 to every entry.
        for (CatStat s : list) s.percent = sum > 0 ? s.amount / sum : 0;
        return list;
    }

    public static class MonthStat { public String month; public double income, expense; }

    /** 汇总连续 n 个月（含当月）的收支。 */
    public List<MonthStat> trend(int n) {
        // Walks from the oldest month to the current one, so the list is in time order and runs
        // one query per month; with n=3 it covers two months back, last month, then this month.
        // Calendar.add rolls over the year, so one month back from January is December of the
        // previous year. An n of 0 or less gives an empty list.
        List<MonthStat> out = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        for (int i = n - 1; i >= 0; i--) {
            Calendar c = (Calendar) cal.clone();
            c.add(Calendar.MONTH, -i);
            // Calendar.MONTH is zero-based, hence the +1 that builds the same yyyy-MM key that
            // record_date values start with.
            String ym = String.format(Locale.CHINA, "%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
            MonthStat st = new MonthStat();
            st.month = ym;
            Cursor cu = db().rawQuery(
                "SELECT type, SUM(amount) FROM records WHERE deleted_at IS NULL AND record_date LIKE ? GROUP BY type",
                new String[]{ym + "%"});
            while (cu.moveToNext()) {
                if ("expense".equals(cu.getString(0))) st.expense = cu.getDouble(1); else st.income = cu.getDouble(1);
            }
            cu.close();
            out.add(st);
        }
        return out;
    }

    /* ============================ 同步 ============================ */

    /**
     * 与后端同步：收集 dirty 变更推送 → 应用服务端返回的变更。
     * @return null 表示成功，否则为错误文本
     */
    public String sync() {
        // The push happens before any local write: if the post throws, nothing is applied and the
        // dirty flags stay set, so the same changes are sent again on the next call.
        try {
            JSONObject changes = new JSONObject();
            changes.put("categories", dirtyJson("categories", CAT_COLS));
            changes.put("records", dirtyJson("records", REC_COLS));
            changes.put("accounts", dirtyJson("accounts", ACC_COLS));
            changes.put("budgets", dirtyJson("budgets", BUD_COLS));

            JSONObject body = new JSONObject();
            String last = App.I.prefs.lastSync();
            // An empty stored value is sent as JSON null rather than as an empty string.
            body.put("since", last.isEmpty() ? JSONObject.NULL : last);
            body.put("changes", changes);

            JSONObject res = App.I.api.post("/sync", body);

            // Applying the server rows and clearing the dirty flags happen in one transaction, so
            // a failure partway through leaves neither step done.
            db().beginTransaction();
            try {
                // 已成功推送的行清除脏标记
                // A row edited after the push was built has a newer updated_at, so it stays dirty
                // and applyArray leaves it for the next sync.
                for (String t : new String[]{"categories", "records", "accounts", "budgets"}) {
                    JSONArray sent = changes.getJSONArray(t);
                    for (int i = 0; i < sent.length(); i++) {
                        JSONObject o = sent.getJSONObject(i);
                        db().execSQL("UPDATE " + t + " SET dirty=0 WHERE uuid=? AND updated_at=?",
                                new Object[]{o.getString("uuid"), o.optString("updated_at")});
                    }
                }
                applyArray("categories", res.optJSONArray("categories"), CAT_COLS);
                applyArray("records", res.optJSONArray("records"), REC_COLS);
                applyArray("accounts", res.optJSONArray("accounts"), ACC_COLS);
                applyArray("budgets", res.optJSONArray("budgets"), BUD_COLS);
                db().setTransactionSuccessful();
            } finally {
                db().endTransaction();
            }
            String st = res.optString("serverTime", "");
            // lastSync advances only when the reply carries serverTime, and only after the
            // transaction has committed.
            if (!st.isEmpty()) App.I.prefs.setLastSync(st);
            return null;
        } catch (Exception e) {
            return e.getMessage() == null ? "同步失败" : e.getMessage();
        }
    }

    /**
     * Columns named here go out as JSON numbers and are written back as doubles; every other
     * column travels as a string.
     */
    private static boolean isNum(String c) {
        return c.equals("amount") || c.equals("balance") || c.equals("color") || c.equals("sort");
    }

    private static String join(String[] cols) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cols.length; i++) { if (i > 0) sb.append(','); sb.append(cols[i]); }
        return sb.toString();
    }

    /**
     * Builds one JSON object per dirty row, keyed by column name; SQL NULLs become JSON null
     * rather than being left out, and numeric columns are read as doubles.
     */
    private JSONArray dirtyJson(String table, String[] cols) throws Exception {
        JSONArray arr = new JSONArray();
        Cursor c = db().rawQuery("SELECT " + join(cols) + " FROM " + table + " WHERE dirty=1", null);
        while (c.moveToNext()) {
            JSONObject o = new JSONObject();
            for (int i = 0; i < cols.length; i++) {
                String col = cols[i];
                if (c.isNull(i)) { o.put(col, JSONObject.NULL); continue; }
                if (isNum(col)) o.put(col, c.getDouble(i));
                else o.put(col, c.getString(i));
            }
            arr.put(o);
        }
        c.close();
        return arr;
    }

    /** 覆盖插入，本地仍有未推送修改的行除外。 */
    private void applyArray(String table, JSONArray arr, String[] cols) throws Exception {
        // A key that is missing or null writes NULL, so an object that leaves out a column clears
        // it. Rows are stored with dirty=0, so they are not pushed back on the next sync. A null
        // array, meaning the key was absent from the reply, is skipped.
        if (arr == null) return;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            if (DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM " + table + " WHERE dirty=1 AND uuid=?",
                    new String[]{o.optString("uuid")}) > 0) continue;
            ContentValues v = new ContentValues();
            for (String col : cols) {
                if (!o.has(col) || o.isNull(col)) { v.putNull(col); continue; }
                if (isNum(col)) v.put(col, o.optDouble(col));
                else v.put(col, o.optString(col));
            }
            v.put("dirty", 0);
            db().insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
