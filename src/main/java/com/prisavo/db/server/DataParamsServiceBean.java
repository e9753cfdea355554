package com.prisavo.db.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisavo.db.domain.DataParams;

import java.util.ArrayList;
import java.util.List;

public class DataParamsServiceBean {
	/**
	 * 操作entries表的Helper类
	 */
	private DBOpenHelper dbOpenHelper;

	private String table_name=null;
	
	public DataParamsServiceBean(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		table_name = DBOpenHelper.DATAPARAMS_TABLE_NAME;
	}

	/**
	 * 存入一条记录
	 * 
	 * @param dataParam
	 */
	public void save(DataParams dataParam) {
		// Because name is unique with REPLACE, saving an existing name overwrites its row. The
		// type column is never written here, so it stays null.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put("name", dataParam.name);
		cv.put("value", dataParam.value);

		/**
		 * insert
		 * String table
		 * Strig nullColumnHack 创建一个空行的时候使用、
		 * ContentValues values 保存记录的对象的属性、
		 */
		db.insert(table_name, null, cv);
	}

	/**
	 * update by name
	 * 
	 * @param dataParam
	 */
	public void update(DataParams dataParam) {
		// This changes only value. When no row has this name, nothing is changed and no row is
		// created.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("value", dataParam.value);
		/**
		 * update
		 * String table 表名
		 * ContentValues values 更新的数据的内容
		 * String whereClause 更新条件
		 * String[] whereArgs 条件中占位符的实际内容
		 */
		db.update(table_name, values, "name=?", new String[] { dataParam.name });
	}

	/**
	 * 删除一条数据
	 * 
	 * @param name
	 */
	public void delete(String name) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		/**
		 * delete
		 * String table	表名
		 * String whereClause 删除条件
		 * String[] whereArgs 条件中占位符的实际内容
		 */
		db.delete(table_name, "name=?", new String[] { name });
	}

	/**
	 * 获取一条记录
	 * 
	 * @param name
	 * @return
	 */
	public DataParams find(String name) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		/**
		 * query 
		 * String table 表名
		 * String[] columns select子句后的字段名（null则用*）
		 * String selection 查询语句后面的where和where语句（条件之内的？占位符）
		 * String[] selectionArgs 条件中占位符的实际内容
		 * String groupBy 分组子句 
		 * String having 筛选子句
		 * String orderBy 排序子句
		 * 此方法返回一个Cursor对象，结果的默认初始指针位置是结果集的第一行之前，即BOF,解析该值不得不循环next()方法。
		 */
		Cursor cursor = db.query(table_name, new String[] { "name", "value" },"name=?", new String[] { name }, null, null, null);
		// The result is null both when there is no cursor and when no row has this name.
		if (cursor == null) {
			return null;
		} else {
			try {
				if (!cursor.moveToNext()) {// empty result
					return null;
				}

				/**
				 * getString(int columnIndex) 指定寻找的列的第一个参数为int 类型，返回索引从0开始
				 */
				String resultName = cursor.getString(cursor.getColumnIndex("name"));
				String resultValue = cursor.getString(cursor.getColumnIndex("value"));

				return new DataParams(resultName, resultValue);
			} finally {
				cursor.close();
				cursor = null;
			}

		}

	}

	/**
	 * 获取分页数据
	 * 
	 * @param offset
	 *            跳过前面多少条记录
	 * @param maxResult
	 *            每页多少
	 * @return
	 */
	public List<DataParams> getScrollData(int offset, int maxResult) {
		// The limit string is "offset,count". For example, offset 20 and maxResult 10 give rows 21
		// to 30. No order is given, so row order across pages is not fixed.
		List<DataParams> dataParams = new ArrayList<DataParams>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		/**
		 * String table 表名
		 * String[] columns select子句后的字段名（null则用*）
		 * String selection 查询语句后面的where和where语句（条件之内的？占位符）
		 * String[] selectionArgs 条件中占位符的实际内容
		 * String groupBy 分组子句 
		 * String having 筛选子句
		 * String orderBy 排序子句(默认是升序)
		 * String limit 分页语句
		 * 此方法返回一个Cursor对象，结果的默认初始指针位置是结果集的第一行之前，即BOF,解析该值不得不循环next()方法。
		 */
		Cursor cursor = db.query(table_name, new String[] { "name", "value" }, null, null, null, null, null, offset+","+maxResult);
		// Null is returned only when there is no cursor. Otherwise the list is returned, and it is
		// empty when offset is past the last row.
		if (cursor == null) {
			return null;
		} else {
			try {
				while (cursor.moveToNext()) {
					String resultName = cursor.getString(cursor.getColumnIndex("name"));
					String resultValue = cursor.getString(cursor.getColumnIndex("value"));
					dataParams.add(new DataParams(resultName, resultValue));
				}
				return dataParams;
			} finally {
				cursor.close();
				cursor = null;
			}

		}

	}

	/**
	 * 获取所有记录数
	 * 
	 * @return
	 */
	public long getCount() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.query(table_name, new String[] { "count(*)" }, null, null, null, null, null);
		if (cursor == null) {
			return 0;
		} else {
			try {

				// count(*) always yields exactly one row, so moveToFirst needs no check. An empty
				// table gives 0.
				cursor.moveToFirst();
				return cursor.getLong(0);

			} finally {
				cursor.close();
				cursor = null;
			}

		}

	}
}
