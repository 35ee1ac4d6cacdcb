package com.elvario.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.elvario.utils.HttpConnection;
import com.elvario.utils.WebpossAyar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Database {
	private SQLiteDatabase db;
	private Context context;
	private HttpConnection connection;
	private boolean online  = true;
	
	public Database(SQLiteDatabase db, Context c) {
		this.context = c;
		this.db = db;
		connection = new HttpConnection(context, new HttpConnection.ConnectInterface() {

			@Override
			public void onPreLoad() {
			}

			@Override
			public void onError(String message) {
			}

			@Override
			public void onComplete(JSONObject jo) {
				Toast.makeText(context, "Bitti", Toast.LENGTH_SHORT).show();
			}
		});
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	public Cursor query(String sql) {
		if(online) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject jo = new JSONObject();
			try {
				jo.put("sql", sql);
				jo.put("komut", "query");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			params.add(new BasicNameValuePair("data", jo.toString()));
			connection.setUrl(WebpossAyar.get("wp_veritabani_sunucu", "http://192.168.0.30:8080/"));
			connection.setParams(params);
			
			JSONArray cursor = connection.executeSyncJA();
			MatrixCursor bos = new MatrixCursor(new String[] {"bos"});
			Cursor curs = jsonToCursor(cursor);

			if(curs == null)
				return new MergeCursor(new Cursor[] {bos});
			else
				return curs;
		}else{
			return db.rawQuery(sql, null);
		}
	}
	
	public Cursor jsonToCursor(JSONArray jsonData) {

		Cursor curs = null;
		if(jsonData == null)
			return null;
		try{
			JSONArray jArray = jsonData.getJSONArray(0);
			String[] colNames = new String[jArray.length()];
			for(int c = 0;c<jArray.length();c++)
				colNames[c] = jArray.getString(c);
			if(jsonData.length() > 1) {
				Cursor[] jsonC = new Cursor[jsonData.length()-1];
				for(int i = 1;i<jsonData.length();i++) {
					MatrixCursor mCursor = new MatrixCursor(colNames);
	
					JSONObject jsonObject = jsonData.getJSONObject(i);
					Object[] colValues = new Object[jArray.length()];
					
					for(int c = 0;c<jArray.length();c++) {
						Log.d("JSON NULL********", jsonObject.has(colNames[c])+ " "+ jsonObject.isNull(colNames[c]));
						colValues[c] = jsonObject.isNull(colNames[c]) ? null : jsonObject.get(colNames[c]);
					}
					
					mCursor.addRow(colValues);
					jsonC[i-1] = mCursor;
				}
				curs = new MergeCursor(jsonC);
			}else
				curs = null;
		}catch(JSONException e) {
			e.printStackTrace();
		}


		return curs;
			
	}
	
	public void close() {
		db.close();
	}
	
}
