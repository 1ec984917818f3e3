/*
 * Stores purchase tokens with their product ids in one SQLite table. The table is opened lazily on
 * the first insert and cached in database until finalize closes it. For a new file,
 * getOrOpenDatabase creates the table and sets the schema version to 1. insertPurchase writes one
 * row per call.
 */
package app.billing;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 暂存已验证未投递的Purchase
 */
public final class PurchaseDatabase {
  public String logTag = null;
  public String dbPath = null;
  /**
   * Null until the first successful open, and null again after finalize.
   */
  public SQLiteDatabase database = null;

  public PurchaseDatabase(String logTag, String dbPath) {
    this.logTag = logTag;
    this.dbPath = dbPath;
  }

  @Override
  public final void finalize() {
    if (this.database != null) {
      this.database.close();
      this.database = null;
    }

    this.dbPath = null;
    this.logTag = null;
  }

  public final class PurchaseRecord {
    public String purchaseToken = null;
    public String productId = null;
  }

  public final boolean insertPurchase(String purchaseToken, String productId) {
    SQLiteDatabase db;
    // Only the lookup or open of the database is synchronized; the insert itself runs outside the
    // lock.
    synchronized (this) {
      db = this.getOrOpenDatabase();
    }
    if (db == null) {
      Log.e(this.logTag, "PurchaseDatabase::insertPurchase: get db failed");
      return false;
    }

    final ContentValues values = new ContentValues();
    values.put("purchase_token", purchaseToken);
    values.put("product_id", productId);
    try {
      // purchase_token is the primary key. SQLiteDatabase.insert reports a conflict by returning
      // -1 instead of throwing, so the catch below handles only exceptions that are thrown.
      db.insert("tbl_purchase", null, values);

      return true;
    } catch (SQLException e) {
      Log.e(this.logTag, String.format("PurchaseDatabase::insertPurchase: insert db failed: %s", e.getMessage()));
      return false;
    }
  }

  public final SQLiteDatabase getOrOpenDatabase() {
    if (this.database != null) {
      return this.database;
    }

    SQLiteDatabase db;
    try {
      db = SQLiteDatabase.openDatabase(this.dbPath, null,
          SQLiteDatabase.CREATE_IF_NECESSARY);
    } catch (SQLException e) {
      Log.e(this.logTag, String.format("PurchaseDatabase::getDatabaseLocked: open db(%s) failed: %s", this.dbPath, e.getMessage()));
      return null;
    }

    // Version 0 marks a fresh file. The table and version 1 are written in one transaction, so a
    // failure leaves neither in place.
    if (db.getVersion() == 0) {
      boolean created = false;
      db.beginTransaction();

      try {
        db.execSQL("CREATE TABLE `tbl_purchase`(`purchase_token` STRING PRIMARY KEY,`product_id` STRING)");
        db.setVersion(1);
        db.setTransactionSuccessful();
        created = true;
      } catch (SQLException e) {
        Log.e(this.logTag, String.format("PurchaseDatabase::getDatabaseLocked: create db tables failed: %s", e.getMessage()));
      } finally {
        db.endTransaction();
      }

      // 建表失败时关闭, 不缓存
      if (!created) {
        db.close();
        return null;
      }
    }

    // The handle is cached only once the schema exists, so later calls skip the open and the
    // version check.
    this.database = db;
    return db;
  }
}
