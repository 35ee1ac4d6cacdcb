package com.elvario.database;

import android.database.Cursor;
import android.util.Log;

public class CursorController {
		private Cursor cursor;
		
		public CursorController(Cursor c) {
			cursor = c;
		}
		
		public boolean moveToFirst() {
			boolean gitti;
			try {
				gitti = cursor.moveToFirst();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Error", "Hoop error olu\u015ftu");
				gitti = false;
			}
			
			return gitti;
		}
		
		public boolean moveToNext() {
			boolean gitti;
			try {
				gitti = cursor.moveToNext();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Error", "Hoop error olu\u015ftu");
				gitti = false;
			}
			
			return gitti;
		}
		
		public double getDouble(int columnIndex) {
			return cursor.getDouble(columnIndex);
		}
		
		public int getColumnIndex(String columnName) {
			return cursor.getColumnIndex(columnName);
		}
		
		public void close() {
			cursor.close();
		}
}
