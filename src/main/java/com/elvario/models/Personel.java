/*
 * Reads staff records from tbpersonel in three ways: all rows (number and name only), one row by
 * ps_no (also ps_satissifre), and a login by username plus MD5 of the password. Each query opens a
 * readable database and closes both the cursor and the database in a finally block. When nothing
 * matches, get and login return an empty Personel whose number is 0 and whose name is null, never
 * null itself.
 */
package com.elvario.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elvario.database.DatabaseHelper;
import com.elvario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class Personel extends DatabaseHelper {
    private Context mContext;
    private String adi;
    private String sifre;

    public String getSifre() {
        return sifre;
    }

    public void setSifre(String sifre) {
        this.sifre = sifre;
    }

    private int no;

    /**
     * getId and getNo both return ps_no, and getValue and toString both return the name, so
     * adapters that call toString show the staff name.
     */
    public int getId(){
        return no;
    }

    public String getValue(){
        return adi;
    }

    public String toString(){
        return adi;
    }

    public String getAdi() {
        return adi;
    }

    public void setAdi(String adi) {
        this.adi = adi;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public Personel(Context context){
        super(context);
        this.mContext = context;
    }

    public List<Personel> list(){
        List<Personel> personelList = new ArrayList<Personel>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbpersonel",null);

        try {
            if(cursor.moveToFirst()){
                do{
                    Personel personel = new Personel(mContext);
                    personel.no = cursor.getInt(cursor.getColumnIndex("ps_no"));
                    personel.adi = cursor.getString(cursor.getColumnIndex("ps_adi"));
                    personelList.add(personel);
                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
            db.close();
        }
        return personelList;
    }

    public Personel get(int id){
        SQLiteDatabase db = this.getReadableDatabase();

        // id is an int, so the query text holds only that number.
        String sql = "SELECT * FROM tbpersonel WHERE ps_no = " + id;
        Personel personel = new Personel(mContext);

        Cursor cursor = db.rawQuery(sql, null);

        try {
            if(cursor.moveToFirst()){
                personel.no = cursor.getInt(cursor.getColumnIndex("ps_no"));
                personel.adi = cursor.getString(cursor.getColumnIndex("ps_adi"));
                // Only get fills sifre, taken from ps_satissifre; list and login leave it null.
                personel.sifre = cursor.getString(cursor.getColumnIndex("ps_satissifre"));
            }
        }finally {
            cursor.close();
            db.close();
        }

        return personel;
    }

    public Personel login(String kulladi, String sifre){
        SQLiteDatabase db = this.getReadableDatabase();

        // The login checks ps_sifre, a different column from the ps_satissifre that get reads.
        String sql = "SELECT * FROM tbpersonel WHERE ps_kulladi = ? AND ps_sifre = ?";
        Log.d("loginSql", sql);
        Personel personel = new Personel(mContext);

        // The password is hashed with Tools.md5 before the comparison, so ps_sifre must hold the
        // hash and not the plain text.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(kulladi), String.valueOf(Tools.md5(sifre))});

        try {
            if(cursor.moveToFirst()){
                personel.no = cursor.getInt(cursor.getColumnIndex("ps_no"));
                personel.adi = cursor.getString(cursor.getColumnIndex("ps_adi"));
            }
        }finally {
            cursor.close();
            db.close();
        }

        // With no matching row, the returned object's no is 0, so callers can tell a failed login
        // by getNo() or getId().
        return personel;
    }
}
