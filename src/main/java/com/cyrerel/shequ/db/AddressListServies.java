package com.cyrerel.shequ.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local table of the cells of the user's community: ParseUser replaces its rows after each
 * login, XinJianAdress reads building and room numbers from it.
 */
public class AddressListServies {
	private static final String TABLE = "address_list";
	private final SQLiteOpenHelper helper;

	public AddressListServies(Context context) {
		helper = new SQLiteOpenHelper(context, "shequ.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " serviceCommunityCellId TEXT, serviceCommunityId TEXT, floorNo INTEGER, roomNo INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void insert(AddressList address) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("INSERT INTO " + TABLE + " (serviceCommunityCellId, serviceCommunityId, floorNo, roomNo)"
				+ " VALUES (?, ?, ?, ?)", new Object[] { address.getServiceCommunityCellId(),
				address.getServiceCommunityId(), address.getFloorNo(), address.getRoomNo() });
		db.close();
	}

	public void delete() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE, null, null);
		db.close();
	}

	/**
	 * The building numbers, each once, unsorted.
	 */
	public List<Integer> selectComlumn() {
		return query("SELECT DISTINCT floorNo FROM " + TABLE);
	}

	/**
	 * The room numbers of one building.
	 */
	public List<Integer> selectshi(String floorNo) {
		return query("SELECT DISTINCT roomNo FROM " + TABLE + " WHERE floorNo = ?", floorNo);
	}

	private List<Integer> query(String sql, String... args) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		List<Integer> list = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			list.add(cursor.getInt(0));
		}
		cursor.close();
		db.close();
		return list;
	}
}
