/*
 * Stores chat contacts' username, nick and avatar in their own SQLite database, with username as
 * the key; saveContactList writes a whole list in one transaction and then closes the helper.
 */
package hk.m4s.pro.carman.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import hk.m4s.pro.carman.channel.carbusiness.User;

import java.util.List;

/**
 * 聊天联系人（顾问）的本地存储
 */
public class UserDao {
	public static final String DATABASE_NAME = "chat_users.db";
	public static final String TABLE_NAME = "users";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";

	private final SQLiteOpenHelper helper;

	public UserDao(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
						+ COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_AVATAR + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 保存联系人，已有的同名联系人被替换 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// One transaction for the whole list: either every contact is written or, if a write
		// throws, none is, and the writes share one commit.
		db.beginTransaction();
		try {
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUsername());
				values.put(COLUMN_NAME_NICK, user.getNick());
				values.put(COLUMN_NAME_AVATAR, user.getAvatar());
				// replace removes any row with the same username before inserting, so when the
				// list holds the same username twice the later entry wins.
				db.replace(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			// endTransaction rolls back unless setTransactionSuccessful was reached; the helper is
			// then closed, so each save opens the database again.
			db.endTransaction();
			helper.close();
		}
	}
}
