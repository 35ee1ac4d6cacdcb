package com.elvario.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.Environment;
import android.util.Log;

import com.elvario.utils.CursorCache;
import com.elvario.utils.JsonCache;
import com.elvario.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*************************************************************************
 * Database Yardimcisi SQLite veri tabanini olusturur, veri tabani versiyonu
 * degistiginde veri tabanini gunceller
 * 
 *************************************************************************
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private Context mContext;
	// Database Sabitler
	private static final int DATABASE_VERSIYON = 43;
	private static final String DATABASE_NAME = "kwebticari";

	private static final String TAG = DatabaseHelper.class.getSimpleName();
	private boolean online = true;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSIYON);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		for (String create : TS.CREATE_SQLS) {
			if (Tools.DEBUG)
				Log.d(TAG, create);

			db.execSQL(create);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (Tools.DEBUG)
			Log.d(TAG, "OldVersiyon:" + oldVersion + " newVersiyon:"
					+ newVersion);
		db.beginTransaction();
		try {
			for (String[] update : TS.UPGRADE_SQL) {
				// Version Degisimi
				for (int i = oldVersion + 1; i <= newVersion; i++) {
					if (Integer.valueOf(update[0]) == i) {
						Log.d(TAG, "Upgrade " + i + ": " + update[1]);
						db.execSQL(update[1]);
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLiteException conflict) {
			conflict.printStackTrace();
			throw conflict;
		} finally {

			db.endTransaction();
		}

	}

	/*
	 * ******************************************* Versiyon dusurme
	 * ******************************************* tablolar silinip yeniden
	 * olusturulur
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DropTables(db);
		onCreate(db);
	}

	// Tum tablolar silinir
	private void DropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS tburun");
		db.execSQL("DROP TABLE IF EXISTS tbstokenvanter");
		db.execSQL("DROP TABLE IF EXISTS tbkdvdepartman");
		db.execSQL("DROP TABLE IF EXISTS tbgrup");
		db.execSQL("DROP TABLE IF EXISTS tburunbirim");
		db.execSQL("DROP TABLE IF EXISTS tbbelge");
		db.execSQL("DROP TABLE IF EXISTS tbsepet");
		db.execSQL("DROP TABLE IF EXISTS tbnakit");
		db.execSQL("DROP TABLE IF EXISTS tbkredikart");
		db.execSQL("DROP TABLE IF EXISTS tbbanka");
		db.execSQL("DROP TABLE IF EXISTS tbbankaisim");
		db.execSQL("DROP TABLE IF EXISTS tbbankakredikarti");
		db.execSQL("DROP TABLE IF EXISTS tbbankakredikartiplan");
		db.execSQL("DROP TABLE IF EXISTS tbcari");
		db.execSQL("DROP TABLE IF EXISTS tbcaribakiye");
		db.execSQL("DROP TABLE IF EXISTS tbcarisube");
		db.execSQL("DROP TABLE IF EXISTS tbmasayerlesim");
		db.execSQL("DROP TABLE IF EXISTS tbduzen");
		db.execSQL("DROP TABLE IF EXISTS tbduzen2");
		db.execSQL("DROP TABLE IF EXISTS tbsubeayar");
		db.execSQL("DROP TABLE IF EXISTS tbpersonel");
		db.execSQL("DROP TABLE IF EXISTS tbsirket");
		db.execSQL("DROP TABLE IF EXISTS ports");
		db.execSQL("DROP TABLE IF EXISTS tbkurlar");
		db.execSQL("DROP TABLE IF EXISTS tbdoviz");
		db.execSQL("DROP TABLE IF EXISTS tbozelkodcari");
		db.execSQL("DROP TABLE IF EXISTS tbozelkodstok");
		db.execSQL("DROP TABLE IF EXISTS tbcaridetay");
		db.execSQL("DROP TABLE IF EXISTS tbkosul");
		db.execSQL("DROP TABLE IF EXISTS tbodemesekli");
		db.execSQL("DROP TABLE IF EXISTS tbsube");
		db.execSQL("DROP TABLE IF EXISTS tbayarlar");
		db.execSQL("DROP TABLE IF EXISTS tburunmuadilbarkod");
		db.execSQL("DROP TABLE IF EXISTS tbpersonelsecenekler");
		db.execSQL("DROP TABLE IF EXISTS tbresyazdirmakural");
		db.execSQL("DROP TABLE IF EXISTS tbalantanim");
		db.execSQL("DROP TABLE IF EXISTS tbwebpossayar");

		db.execSQL("DROP TABLE IF EXISTS tbbirimtur");

		db.execSQL("DROP TABLE IF EXISTS tbyemekceki");
		db.execSQL("DROP TABLE IF EXISTS tbyemekcekiad");
		db.execSQL("DROP TABLE IF EXISTS "
				+ TS.TBYEMEKCEKIHAREKET);
		db.execSQL("DROP TABLE IF EXISTS tbsubesecenek");
		db.execSQL("DROP TABLE IF EXISTS tbgrupstok");
		db.execSQL("DROP TABLE IF EXISTS tbsonfiyat");
		db.execSQL("DROP TABLE IF EXISTS "
				+ TS.TBURUN_FTS);

		db.execSQL("DROP TABLE IF EXISTS tbtablogorunum");
	}

	private static String removeLastChar(String s) {
		return s.substring(0, s.length() - 1);
	}

	public interface TransactionListener {
		public void onResponse();

		public void onCommit();

		public void onRollback();
	}

	public void deleteAll(String table) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM " + table);
		db.close();
	}

	// Json dizisindeki kayitlar tek bir transaction icinde eklenir
	public void jsonInsert(final JSONArray la, String[][] fieldsType,
			final TransactionListener transactionListener, boolean replace) {
		SQLiteDatabase db = getWritableDatabase();
		String insertQuery = replace ? "INSERT OR REPLACE" : "INSERT";
		insertQuery += " INTO ";
		// Kolonlari sorguya yaz
		for (String[] type : fieldsType) {
			if (type[1].equalsIgnoreCase(TS.TYPE_TABLE))
				insertQuery += type[0] + "(";
			else
				insertQuery += type[0] + ",";

		}

		insertQuery = removeLastChar(insertQuery) + ") VALUES (";
		for (int i = 0; i < fieldsType.length - 1; i++)
			insertQuery += "?,";

		// Son V?rgulu Kald?r
		insertQuery = removeLastChar(insertQuery);
		insertQuery += ");";

		db.beginTransactionWithListenerNonExclusive(new SQLiteTransactionListener() {

			@Override
			public void onBegin() {
			}

			@Override
			public void onCommit() {
				transactionListener.onCommit();
			}

			@Override
			public void onRollback() {
				transactionListener.onRollback();
			}

		});
		try {
			SQLiteStatement stmt = db.compileStatement(insertQuery);
			for (int give = 0; give < la.length(); give++) {

				try {
					JSONObject jo = la.getJSONObject(give);

					int index = 1;
					for (String[] field : fieldsType) {
						if (field[1]
								.equalsIgnoreCase(TS.TYPE_TABLE))
							continue;

						if (field[1]
								.equalsIgnoreCase(TS.TYPE_INT)) {
							long i = jo.has(field[0])
									&& !jo.isNull(field[0]) ? jo
									.getInt(field[0]) : 0;
							stmt.bindLong(index, i);
						} else if (field[1]
								.equalsIgnoreCase(TS.TYPE_TEXT)) {
							stmt.bindString(index, jo.getString(field[0]));
						} else if (field[1]
								.equalsIgnoreCase(TS.TYPE_NUMERIC)) {
							double d = jo.has(field[0])
									&& !jo.isNull(field[0]) ? jo
									.getDouble(field[0]) : 0;
							stmt.bindDouble(index, d);

						}

						index++;

					}
				} catch (JSONException e) {
					e.printStackTrace();
					stmt.clearBindings();
					transactionListener.onResponse();
					continue;
				}

				transactionListener.onResponse();
				stmt.execute();
				stmt.clearBindings();
			}
			db.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			if (Tools.DEBUG)
				Log.d(TAG, ex.toString());
		} finally {
			db.endTransaction();
			db.close();
		}

	}

	// Veri tabanini SD karttan import eder
	public boolean importDatabase() throws IOException {
		if (!new File(Environment.getExternalStorageDirectory()
				+ "/Elvario/Yedek/kwebticari").exists())
			return false;
		SQLiteDatabase db = getWritableDatabase();
		DropTables(db);
		onCreate(db);

		// Cursor cache degerleri sifirlaniyor
		CursorCache.getInstance().cacheList.clear();
		JsonCache.getInstance().cacheList.clear();
		JsonCache.getInstance().clearCache(true);
		close();

		// Klasor olusturulur
		Tools.createFolder("Elvario");
		Tools.createFolder("Elvario/Yedek");

		// SD karttaki Elvario/Yedek klasorundeki dosyaya
		// erismek icin
		// dosya yolu burada olusturuluyor.
		File sd = new File(Environment.getExternalStorageDirectory()
				+ "/Elvario/Yedek/kwebticari");
		if (!sd.exists()) {
			sd.createNewFile();
		}
		// android ta tanimli veritabanina erismek icin gerekli yol burada
		// tanimlanirlamistir.
		File data = mContext.getDatabasePath(DATABASE_NAME);

		if (sd.exists()) {
			FileInputStream fromFile = new FileInputStream(sd);
			FileOutputStream toFile = new FileOutputStream(data);
			Tools.copyFile(fromFile, toFile);

			getWritableDatabase().close();
		} else {
			return false;
		}

		return true;

	}

	// Veri tabanini SD karta backup alir
	public void backupDatabase() throws IOException {
		// Sd kart w yazilabilir mi ?

		if (isSDCardWriteable()) {
			// android ta tanimli veritabanina erismek icin gerekli yol burada
			// tanimlanirlamistir.
			 File data = mContext.getDatabasePath(DATABASE_NAME);

			// dosya girisleri
			// mevcut veritabanini okumak icin bir giris yapiyoruz
			FileInputStream fromFile = new FileInputStream(data);
			OutputStream toFile = null;
			try {
				// Klasor olusturulur
				Tools.createFolder("Elvario");
				Tools.createFolder("Elvario/Yedek");

				// SD karttaki Elvario/Yedek klasorune
				// yazabilmek icin dosya yolu burada olusturuluyor.
				File sd = new File(Environment.getExternalStorageDirectory()
						+ "/Elvario/Yedek/kwebticari");
				sd.createNewFile();
				toFile = new FileOutputStream(sd);

				// veritabanimizi Elvario/Yedek klasorune kopyalamak icin
				// gerekli veri akisi
				byte dizi[] = new byte[1024];
				int bufferLength = 0;
				while ((bufferLength = fromFile.read(dizi)) > 0) {
					toFile.write(dizi, 0, bufferLength);
				} // aktarim tamamlaniyor

				// cache temizleme
				toFile.flush();
			} finally {
				try {
					if (toFile != null)
						toFile.close();
				} finally {
					fromFile.close();
				}
			}
		}

	}

	public static boolean isSDCardWriteable() {
		boolean ret = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
			ret = true;
		return ret;
	}

}
