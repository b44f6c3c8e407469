/*
 * Keeps the cart in one SQLite table keyed by shop_id, one row per item with its count stored as
 * text. Callers get the single helper through getDBManager; addBrand only inserts, so a count from
 * getBrandCountById tells whether to add a row or change its number with upDateNumbers.
 * deleteBrandById removes a row and findBrandAll reads the whole cart back.
 */
package hk.m4s.pro.carman.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import hk.m4s.pro.carman.channel.product.ShopBeen;

import java.util.ArrayList;
import java.util.List;

/**
 * The local shopping cart in SQLite: the ids of the goods added on their pages, with the number of each.
 */
public class DBManager extends SQLiteOpenHelper {

	private static final String TABLE = "shop_car";
	private static DBManager instance;
	private final Context context;

	private DBManager(Context context) {
		super(context, "shop_car.db", null, 1);
		this.context = context;
	}

	public static synchronized DBManager getDBManager(Context context) {
		// Rebuilt whenever the stored helper was made for a different application context; the
		// application context is kept so no activity is held by the static instance.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DBManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (shop_id TEXT PRIMARY KEY, number TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<ShopBeen> findBrandAll() {
		List<ShopBeen> list = new ArrayList<ShopBeen>();
		// Ordered by rowid, so the list follows the order the rows were inserted.
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
		while (c.moveToNext()) {
			ShopBeen been = new ShopBeen();
			been.setShop_id(c.getString(c.getColumnIndex("shop_id")));
			been.setNumber(c.getString(c.getColumnIndex("number")));
			list.add(been);
		}
		c.close();
		return list;
	}

	public int getBrandCountById(String shopId) {
		// shop_id is the primary key, so the count is 0 or 1.
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE shop_id = ?", new String[] { String.valueOf(shopId) });
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	public void addBrand(ShopBeen been) {
		ContentValues values = new ContentValues();
		values.put("shop_id", been.getShop_id());
		values.put("number", been.getNumber());
		// SQLiteDatabase.insert does not throw on a duplicate shop_id; it returns -1 and the
		// existing row stays, so items already in the cart need upDateNumbers.
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void deleteBrandById(String shopId) {
		getWritableDatabase().delete(TABLE, "shop_id = ?", new String[] { shopId });
	}

	public void upDateNumbers(String shopId, String number) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		// Changes no row when shopId is not in the cart.
		getWritableDatabase().update(TABLE, values, "shop_id = ?", new String[] { shopId });
	}
}
