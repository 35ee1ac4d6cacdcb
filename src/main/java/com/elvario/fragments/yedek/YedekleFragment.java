/*
 * Shows a screen that backs up and restores the app's data on external storage. A backup, once
 * storage permission is granted, runs in YedekleAsyncTask: it backs up the database through
 * DatabaseHelper, saves the session preferences into a staging folder and zips two staging folders
 * into Elvario/yedek.zip. It then deletes the staging folder and offers the zip to another app
 * through a share chooser. A restore, after a confirmation dialog, runs in GeriYukleAsyncTask: it
 * unzips that same archive back into the staging folder, loads the sessions into the preferences
 * editor and imports the database. Both tasks build their paths from the external storage root, so
 * the restore only finds what a backup wrote at the same place.
 */
package com.elvario.fragments.yedek;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.elvario.R;
import com.elvario.database.DatabaseHelper;
import com.elvario.kullanici.Kullanici;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

import java.io.File;
import java.io.IOException;

public class YedekleFragment extends Fragment {

    /**
     * Bound in onCreateView; the fields only exist for wiring click listeners.
     */
    private Button btnYedekAl, btnYedekYukle, btnKapat;
    /**
     * Created in onCreateView from the host activity; the backup task reads its preferences and
     * the restore task writes through its editor, so it must exist before either task runs.
     */
    private Session mSession;

    public YedekleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_yedekle, container, false);

        btnYedekAl = view.findViewById(R.id.btnYedekAl);
        btnYedekYukle = view.findViewById(R.id.btnYedekYukle);
        btnKapat = view.findViewById(R.id.btnKapat);

        mSession = new Session(getActivity());

        btnYedekAl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkPermission returns false while it asks the system for the permission, so
                // this tap only shows the toast and the user has to tap again once the permission
                // is granted.
                if(checkPermission()) {
                    new YedekleAsyncTask().execute();
                }
                else{
                    Toast.makeText(getActivity(), "Uygulamaya depolama izni vermediniz, yedekleme için lütfen izin veriniz.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnYedekYukle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(getActivity());
                alertDialog1.setTitle("UYARI!");
                alertDialog1.setMessage("Geri yükleme işleminin geri dönüşü yoktur. Elvario olarak yazılım veya destek ekibinin gözetimi olmadan bu işlemi yapmanızı tavsiye etmiyoruz. Yedekten geri yüklensin mi ?");
                // The restore starts only from the positive button; the negative button has a null
                // listener, which just dismisses the dialog.
                alertDialog1.setPositiveButton("Yükle", (dialog, which) -> {

                    new GeriYukleAsyncTask().execute();

                });
                alertDialog1.setNegativeButton("Vazgeç",null);

                AlertDialog alert11 = alertDialog1.create();
                alert11.show();

            }
        });

        btnKapat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes this fragment from the host's support fragment manager; commit is
                // asynchronous, so the view goes away on a later frame.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(YedekleFragment.this)
                        .commit();
            }
        });


        return view;
    }

    /**
     * On API 23 and above storage access is a runtime permission, so it is checked and requested
     * with request code 1 if missing; on older versions it is granted at install time and true is
     * returned.
     */
    public boolean checkPermission(){
        if(Build.VERSION.SDK_INT >= 23){
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED){
                return true;
            }else{
                ActivityCompat.requestPermissions(getActivity(), new String[]
                                {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * Shows a progress dialog on the UI thread, does the backup in doInBackground and reports
     * success or failure as the Boolean result.
     */
    public class YedekleAsyncTask extends AsyncTask<Boolean, Boolean, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Yedekleme");
            progressDialog.setMessage("Yedek alınıyor. Lütfen beklyiniz.");
            progressDialog.show();

            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {

            try {

                DatabaseHelper dbh = new DatabaseHelper(getActivity());
                // The zip step below packs a kwebticari folder from the same Yedek staging
                // directory alongside the sessions folder.
                dbh.backupDatabase();

                //save sessions of the app
                File saveFolder = new File(Environment.getExternalStorageDirectory() +
                        "/Elvario/Yedek/sessions");
                Kullanici.getSession().saveSessions(saveFolder, mSession.getPreferences());

                // The two staging folders go into one archive at Elvario/yedek.zip, the same path
                // the restore task unzips.
                String[] files = new String[2];
                files[0] = Environment.getExternalStorageDirectory() + "/Elvario/Yedek/sessions";
                files[1] = Environment.getExternalStorageDirectory() + "/Elvario/Yedek/kwebticari";

                Tools.zip(files, Environment.getExternalStorageDirectory() + "/Elvario/yedek.zip");

                // Removes the staging folder so only the zip remains; if zipping throws, this line
                // is skipped and the folder is left on disk.
                Tools.deleteDir(new File(Environment.getExternalStorageDirectory() + "/Elvario/Yedek/"));


            } catch (IOException e) {
                // Both catch blocks print the trace and report failure, so the caller only sees
                // false whatever failed.
                e.printStackTrace();
                return false;
            }
            catch (Exception e){
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // The task can finish after the fragment has left its activity; without an activity
            // there is no context to build the URI or start the chooser, so it returns early.
            if (getActivity() == null) {
                return;
            }

            if(aBoolean){

                File zipFile = new File(Environment.getExternalStorageDirectory() + "/Elvario/yedek.zip");

                // A content URI is needed because handing a file URI to another app throws on API
                // 24 and above; the authority is the package name plus ".provider", which must
                // match the provider declared for the app.
                Uri uri = FileProvider.getUriForFile(
                        getActivity(),
                        getActivity().getApplicationContext()
                                .getPackageName() + ".provider", zipFile);

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // These flags let the app chosen from the chooser open the content URI.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                emailIntent.setType("*/*"); // You can adjust the type to match your file.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"backup@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The subject starts with the stored customerNumber, or with an empty string if
                // none is stored, so a customer number of 12345 gives "12345 Elvario Webposs
                // Yedek".
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        Kullanici.getSession().getString("customerNumber", "")
                                + " Elvario Webposs Yedek");

                // Wrapping in a chooser makes the system show its app picker every time.
                startActivity(Intent.createChooser(emailIntent, "Send email..."));

            }
            else{
                Toast.makeText(getActivity(), "Yedek alırken hata oluştu.", Toast.LENGTH_SHORT).show();
            }

            // Dismissed after either branch so the dialog never outlives a finished backup.
            progressDialog.dismiss();
        }
    }

    /**
     * Restores from Elvario/yedek.zip in the background, reusing the progress dialog pattern of
     * the backup task.
     */
    public class GeriYukleAsyncTask extends AsyncTask<Boolean, Boolean, Boolean>{

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Yedekleme");
            progressDialog.setMessage("Geri yükleniyor. Lütfen bekleyiniz.");
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {

            // Order matters: the archive is unzipped first so that the sessions folder and the
            // database files exist before they are loaded and imported.
            try {

                //unzip file
                Tools.unzip(Environment.getExternalStorageDirectory() + "/Elvario/yedek.zip", Environment.getExternalStorageDirectory() + "/Elvario/Yedek/");



                DatabaseHelper dbh = new DatabaseHelper(getActivity());


                // Restored preferences are written through this editor from the fragment's
                // Session.
                SharedPreferences.Editor editor = mSession.getEditor();
                Kullanici.getSession().loadSessions(

                        new File(Environment.getExternalStorageDirectory() + "/Elvario/Yedek/sessions")

                        , editor);

                // An IOException from the import prints its trace and returns false; any other
                // exception falls through to the outer catch, which returns false without logging.
                try {

                    dbh.importDatabase();

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }



            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // The toast asks for a restart, so the restored data is meant to take effect only
            // after the app is reopened.
            if(aBoolean){

                Toast.makeText(getActivity(),
                        "Geri yükleme başarılı. Lütfen programı kapatıp tekrar açınız.",
                        Toast.LENGTH_SHORT).show();
            }
            else{

                Toast.makeText(getActivity(), "Yedek geri yüklenirken hata oluştu.",
                        Toast.LENGTH_SHORT).show();
            }

            progressDialog.dismiss();
        }
    }
}
