package com.elvario.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.elvario.models.Urun;
import com.elvario.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Product extends SQLiteOpenHelper {
    /**
     * exportProduct copies the file at this fixed path, which is where this helper's DATABASE_NAME
     * is stored under the package's databases folder.
     */
    private static final String DATABASE_FILEPATH = "/data/data/com.elvario.webpos/databases/product_db";

    private static final String DATABASE_NAME = "product_db";
    private static final int DATABASE_VERSIYON = 1;

    private Context context;

    public Product(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSIYON);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("PRAGMA auto_vacuum = 0");
        db.execSQL("PRAGMA page_size = 1024");
        db.execSQL("PRAGMA user_version = 0");

        db.execSQL("DROP TABLE IF EXISTS PLU");
        db.execSQL("CREATE TABLE PLU (OID INTEGER PRIMARY KEY  NOT NULL ,PluNo INTEGER NOT NULL "+
                ",Name TEXT NOT NULL ,Price INTEGER NOT NULL ,DeptCode INTEGER NOT NULL ,Barcode TEXT NOT NULL "+
                ",Weightable INTEGER NOT NULL  DEFAULT (0) ,SubCategory INTEGER NOT NULL  DEFAULT (0) )");
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Rebuilds PLU from scratch on each call, so earlier rows never survive; the rows come from
     * Urun.getUrunList with a condition on bi_barkod and the limit text "0, 999999".
     */
    public void insertAll() {
        SQLiteDatabase productDb = this.getWritableDatabase();
        productDb.setPageSize(1024);
        productDb.setVersion(0);

        // Dropping android_metadata as well as PLU leaves the exported file holding only the PLU
        // table recreated below.
        productDb.execSQL("DROP TABLE IF EXISTS android_metadata");
        productDb.execSQL("DROP TABLE IF EXISTS PLU");
        productDb.execSQL("PRAGMA auto_vacuum = 0");
        productDb.execSQL("PRAGMA page_size = 1024");
        productDb.execSQL("PRAGMA user_version = 0");
        productDb.execSQL("CREATE TABLE PLU (OID INTEGER PRIMARY KEY  NOT NULL ,PluNo INTEGER NOT NULL "+
                ",Name TEXT NOT NULL ,Price INTEGER NOT NULL ,DeptCode INTEGER NOT NULL ,Barcode TEXT NOT NULL "+
                ",Weightable INTEGER NOT NULL  DEFAULT (0) ,SubCategory INTEGER NOT NULL  DEFAULT (0) )");

        List<Urun> urunList = new Urun(context).getUrunList("bi_barkod!= ''", "0, 999999");

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor;

        SQLiteStatement sql = productDb.compileStatement("INSERT INTO PLU(OID,PluNo,Name,Price,DeptCode,Barcode,Weightable,SubCategory)" +
                " VALUES (?,?,?,?,?,?,?,?);");
        int dept;
        // One counter fills both OID and PluNo, so rows are numbered 1, 2, 3 in list order.
        int oid = 1;
        String name;

        for (Urun stok : urunList) {

            Log.d("Fiyat", Tools.decimalFormat(stok.ur_fiyat, "#########0.00"));

            // Department is the kd_no whose kd_kdv equals the product's VAT rate; with no match
            // the row gets department 0.
            cursor = db.rawQuery("SELECT kd_no FROM tbkdvdepartman WHERE kd_kdv= ?",
                    new String[]{String.valueOf(stok.ur_kdv)});

            if (cursor.moveToFirst()) {
                dept = cursor.getInt(cursor.getColumnIndex("kd_no"));
            } else {
                dept = 0;
            }

            // Names longer than 18 characters keep only their first 18; a 20-character name loses
            // its last two.
            if (stok.ur_adi.length() > 18) {
                name = stok.ur_adi.substring(0, 18);
            } else {
                name = stok.ur_adi;
            }

            sql.bindLong(1, oid);
            sql.bindLong(2, oid);
            sql.bindString(3, Tools.ingilizcelestir(name));
            // Stores the price in hundredths: a formatted "12.50" loses its dot and becomes 1250.
            // A formatted value beyond int range makes Integer.valueOf throw.
            sql.bindDouble(4, Integer.valueOf(Tools.decimalFormat(stok.ur_fiyat, "#########0.00").replace(".", "")));
            sql.bindLong(5, dept);
            sql.bindString(6, stok.ur_barcode);
            // Weightable and SubCategory are always 0.
            sql.bindLong(7, 0);
            sql.bindLong(8, 0);

            sql.execute();
            // Clearing the bindings lets the one compiled statement be reused for the next
            // product; the cursor is closed per product because a new query runs each time.
            sql.clearBindings();
            cursor.close();

            oid++;
        }

        // The export runs only when external storage is writeable; an IOException during the copy
        // gives the same failure toast as unwriteable storage.
        try {
            if (DatabaseHelper.isSDCardWriteable()) {
                exportProduct();
                Toast.makeText(context, "Cihazınızın içindeki Elvario klasorüne product_db adında dosya oluşturuldu.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "İşlem Başarısız", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Toast.makeText(context, "İşlem Başarısız", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }



    /**
     * Each digest byte becomes two hex digits, with a leading zero below 16: byte 0x0A gives "0a",
     * uppercased to "0A", so a 16-byte MD5 yields 32 characters.
     */
    public static String CalculateMD5Hash(byte[] input) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hashValue = md.digest(input);

            byte[] mdbytes = new byte[md.getDigestLength()];
            md.reset();

            md.update(input);
            mdbytes = md.digest();
            StringBuffer hexString = new StringBuffer(mdbytes.length * 2);

            for (int i = 0; i < mdbytes.length; i++) {
                int digit = (((int)mdbytes[i] ) & 0x00FF);

                if (digit < 16) {
                    hexString.append("0");
                }

                hexString.append(Integer.toHexString(digit));
            }
            digest = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", e.getMessage());
        }
        return digest.toUpperCase();
    }

    /**
     * Copies the database file byte for byte to Elvario/product_db on external storage. Nothing
     * is written when external storage is not writeable.
     */
    public void exportProduct() throws IOException {
        if (DatabaseHelper.isSDCardWriteable()) {
            File dbFile = new File(DATABASE_FILEPATH);
            FileInputStream fis = new FileInputStream(dbFile);
            try {

            Tools.createFolder("Elvario");
            String outFileName = Environment.getExternalStorageDirectory()
                    + "/Elvario/product_db";


            File newdb = new File(outFileName);
            // createNewFile does not empty an existing file, but FileOutputStream below truncates
            // it, so an older copy is overwritten rather than appended to.
            newdb.createNewFile();

            OutputStream outputStream = new FileOutputStream(newdb);
            try {

            byte[] buff = new byte[1024];
            int read = 0;

            // read returns -1 at end of file, ending the loop; each pass writes only the bytes
            // actually read.
            while ((read = fis.read(buff)) > 0) {
                outputStream.write(buff, 0, read);

            }

            outputStream.flush();
            } finally {
                outputStream.close();
            }
            } finally {
                fis.close();
            }
        }

    }
}
