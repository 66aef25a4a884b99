/*
 * SQLite helper for the local database, which holds saved login rows, a recent-contact list,
 * per-user EC columns and chat history. Callers get the shared instance through getInstance, and
 * every read or write opens the database lazily through getReadableDatabase or
 * getWritableDatabase. No table has an explicit order column, so every ordered read relies on
 * SQLite rowid, which grows with insertion order. The session password set through setPassword
 * lives only in a field.
 */
package com.pelrevio.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrevio.ui.chat.ChatMsgEntity;
import com.pelrevio.vo.json.CimColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库 gim.db: 记住的账号, 最近联系人, EC 栏目, 聊天记录
 */
public class DataManager extends SQLiteOpenHelper {
	private static DataManager instance;
	private Context appContext;
	/** 本次登录的密码, 只在内存中 */
	private String password;

	private DataManager(Context appContext) {
		// Schema version 1; onCreate runs only when gim.db does not exist yet, so changes to the
		// tables there do not reach existing installs.
		super(appContext, "gim.db", null, 1);
		this.appContext = appContext;
	}

	/**
	 * 每个 application context 一个实例
	 */
	public static synchronized DataManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Compared by reference: a call with a different application context replaces the
		// instance, while the same context returns the existing helper.
		if (instance == null || instance.appContext != app) {
			instance = new DataManager(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table cimuser (userName text, usePassword text)");
		db.execSQL("create table contact (id integer, type integer)");
		db.execSQL("create table ec_column (userId integer, allowsAdd integer, type integer, typeId text, typeName text)");
		db.execSQL("create table chat_msg (contactId integer, name text, date text, text text, comMsg integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 表的全部行, 按插入顺序
	 */
	public Cursor cur(String table, String[] columns) {
		// Ordered by rowid, so rows come back in insertion order; the caller must close the
		// returned cursor.
		return getReadableDatabase().query(table, columns, null, null, null, null, "rowid");
	}

	/**
	 * Runs any SQL with bound args on the writable database; despite the name it is not limited to
	 * deletes.
	 */
	public void deleteItem(String sql, Object[] args) {
		getWritableDatabase().execSQL(sql, args);
	}

	public void addLoginName(String name, String password) {
		getWritableDatabase().execSQL("insert into cimuser (userName, usePassword) values (?, ?)",
				new Object[] { name, password });
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 最近联系人, 新的在后
	 */
	public void addContact(long id, int type) {
		getWritableDatabase().execSQL("insert into contact (id, type) values (?, ?)", new Object[] { id, type });
	}

	/**
	 * Removes every row for the id; CimSocket calls this before addContact, so each contact
	 * appears once and at the newest rowid.
	 */
	public void deleteContact(long id) {
		getWritableDatabase().execSQL("delete from contact where id = ?", new Object[] { id });
	}

	public ArrayList<CimColumn> queryEcColumn(long userId) {
		ArrayList<CimColumn> list = new ArrayList<CimColumn>();
		Cursor c = getReadableDatabase().rawQuery(
				"select allowsAdd, type, typeId, typeName from ec_column where userId = ? order by rowid",
				new String[] { String.valueOf(userId) });
		while (c.moveToNext()) {
			CimColumn column = new CimColumn();
			column.setAllowsAdd(c.getInt(0));
			column.setType(c.getInt(1));
			column.setTypeId(c.getString(2));
			column.setTypeName(c.getString(3));
			list.add(column);
		}
		c.close();
		return list;
	}

	public void delEcColumn(long userId) {
		getWritableDatabase().execSQL("delete from ec_column where userId = ?", new Object[] { userId });
	}

	public void addEcColumn(CimColumn column, long userId) {
		getWritableDatabase().execSQL(
				"insert into ec_column (userId, allowsAdd, type, typeId, typeName) values (?, ?, ?, ?, ?)",
				new Object[] { userId, column.getAllowsAdd(), column.getType(), column.getTypeId(),
						column.getTypeName() });
	}

	public void addChatMsg(long contactId, ChatMsgEntity entity) {
		// The boolean from getMsgType is stored in comMsg as 1 or 0; queryChatMsg maps 1 back to
		// true.
		getWritableDatabase().execSQL(
				"insert into chat_msg (contactId, name, date, text, comMsg) values (?, ?, ?, ?, ?)",
				new Object[] { contactId, entity.getName(), entity.getDate(), entity.getText(),
						entity.getMsgType() ? 1 : 0 });
	}

	/**
	 * 与该联系人的聊天记录, 旧的在前
	 */
	public List<ChatMsgEntity> queryChatMsg(long contactId) {
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		Cursor c = getReadableDatabase().rawQuery(
				"select name, date, text, comMsg from chat_msg where contactId = ? order by rowid",
				new String[] { String.valueOf(contactId) });
		while (c.moveToNext()) {
			// Column order matches the select: name, date, text, comMsg; any comMsg other than 1
			// reads as false.
			list.add(new ChatMsgEntity(c.getString(0), c.getString(1), c.getString(2), c.getInt(3) == 1));
		}
		c.close();
		return list;
	}
}
