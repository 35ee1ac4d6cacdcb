package com.elvario.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.elvario.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseServer extends DatabaseHelper {

	private static DatabaseServer mInstance;
	HttpServer dbServer;
	private Context context;
	private boolean started = false;
	
	public static DatabaseServer getInstance(Context c) {
		if (mInstance == null)
			mInstance = new DatabaseServer(c);

		return mInstance;
	}
	
	public DatabaseServer(Context c) {
		super(c);
		context = c;
		dbServer = new HttpServer(8080, new HttpServer.OnHttpRequestListener() {
			@Override
			public void onRequest(JsonObject json, AsyncHttpServerResponse response) {
				JsonObject data = json.getAsJsonObject("data");
				String komut = data.get("komut").getAsString();
				Database db = new Database(getReadableDatabase(), context);
				db.setOnline(false);
				switch(komut) {
				case "query":
					String query = data.get("sql").getAsString();
					Cursor curs = db.query(query);
					if(curs.moveToFirst()) {
						do {
							Log.d("tag", "tag");
						} while(curs.moveToNext());
					}
					response.send(cursorToString(curs));
					break;
				}
			}
		});
	}
	
	public void start() {
		this.dbServer.start();
	}
	
	public void stop() {
		this.dbServer.stop();
	}
	
	public boolean getStarted() {
		return this.started;
	}
	
	private String cursorToString(Cursor cursor) {
		JSONArray resultSetk = new JSONArray();
		cursor.moveToFirst();
		String[] columns = cursor.getColumnNames();
		JSONArray columnsArray = new JSONArray();
		for(int b = 0;b<columns.length;b++) {
			columnsArray.put(columns[b]);
		}
		resultSetk.put(columnsArray);
		while (cursor.isAfterLast() == false) {
			 int totalColumn = cursor.getColumnCount();
             JSONObject rowObject = new JSONObject();
             for( int i=0 ;  i< totalColumn ; i++ )
             {
                     if( cursor.getColumnName(i) != null )
                     {
                             try
                             {
                                Log.d(String.valueOf(cursor.getType(i)), cursor.getColumnName(i));

                                switch(cursor.getType(i)) {
                                case Cursor.FIELD_TYPE_INTEGER:
                                	rowObject.put(cursor.getColumnName(i) ,
                                            cursor.getLong(i));
                                	break;
                                case Cursor.FIELD_TYPE_FLOAT:
                                	rowObject.put(cursor.getColumnName(i) ,
                                            cursor.getDouble(i));
                                	break;
                                case Cursor.FIELD_TYPE_STRING:
	                                rowObject.put(cursor.getColumnName(i) ,
	                                        cursor.getString(i));
	                                break;
                                case Cursor.FIELD_TYPE_BLOB:
	                                rowObject.put(cursor.getColumnName(i) ,
	                                        cursor.getBlob(i).toString());
	                                break;
	                            case Cursor.FIELD_TYPE_NULL:
	                            	rowObject.put(cursor.getColumnName(i) ,
	                                        "");
	                                break;
                                }
                             
                             }
                             catch( JSONException e )
                             {
                             }
                     }
             }
             resultSetk.put(rowObject);
             if(!cursor.moveToNext())
            	 break;
		}
		return resultSetk.toString();
	}
	
	public void setListener() {
	}
}
