/*
 * Base dialog for report filters. It builds a form with a date range, a branch and a person
 * filter, and on the filter menu item turns the choices into a JSON array of conditions.
 * Subclasses receive that array and the branch id through onSubmit. The date fields show one
 * format and keep a second one in their tag, which is what gets sent. Branch and person lists get
 * a "TÜMÜ" entry at index 0, and the multi-choice check array is indexed the same way as the
 * person list.
 */
package com.elvario.raporlar;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.models.Cari;
import com.elvario.models.Personel;
import com.elvario.models.Sube;
import com.elvario.utils.CustomSpinner;
import com.elvario.utils.ListUtils;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRapor extends AppCompatDialogFragment {
    protected static final String TAG = BaseRapor.class.getSimpleName();
    protected EditText txtTarih1;
    protected EditText txtTarih2;
    protected Spinner selectTarih;
    protected Spinner selectKullanici;
    protected Spinner selectKullaniciDeger;
    protected Button selectKullaniciButton;
    protected Spinner selectSube;
    protected Spinner selectSubeDeger;
    /**
     * Shared by both date fields. Each click first reloads it from that field's text, so one
     * field's choice does not carry over to the other.
     */
    protected Calendar myCalendar;
    /**
     * At most one time picker is kept. Any open one is cancelled before a new one is made.
     */
    protected TimePickerDialog timePickerDialog;
    protected RecyclerView rvCari;
    protected Toolbar toolbar;
    protected Toolbar toolbarSearch;
    protected OnClickListener onClickListener;
    /**
     * One flag per entry in the person list, including "TÜMÜ" at index 0, so position i here is
     * person i there.
     */
    protected boolean[] checkedPersonelList;
    protected Session mSession;

    /**
     * Gets the condition array as a JSON string and the chosen branch id, which is -1 when "TÜMÜ"
     * is selected.
     */
    abstract void onSubmit(String params, int sube);

    public void setOnClickListener(OnClickListener lsr) {
        onClickListener = lsr;
    }

    public interface OnClickListener {
        void onClick(Cari cari);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.form_rapor_satis, container);

        getArguments();

        // Loaded before the menu lambda so it can read the list. "TÜMÜ" is inserted at index 0
        // further down, before any click can happen, so the indices line up with the check array.
        List<Personel> personelList = new Personel(getContext()).list();
        mSession = new Session(getContext());

        // toolbar ayarları
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        toolbar.setTitle("Satış Rapor");
        toolbar.setNavigationOnClickListener(view -> getDialog().cancel());

        // menuler
        toolbar.inflateMenu(R.menu.menu_rapor);

        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.suz) {

                // The selected condition label is lowercased and passed through
                // Tools.ingilizcelestir before it goes into the JSON as kosul; the branch and
                // person conditions are handled the same way.
                String tarihAralik = Tools.ingilizcelestir(String.valueOf(selectTarih.getSelectedItem()).toLowerCase());
                // The tags hold the "yyyy-MM-dd HH:mm" form set by updateLabel or the defaults,
                // not the shown text.
                String tarih1 = (String) txtTarih1.getTag();
                String tarih2 = (String) txtTarih2.getTag();

                String subeKlm = Tools.ingilizcelestir(String.valueOf(selectSube.getSelectedItem()).toLowerCase());
                // -1 here means the "TÜMÜ" entry, which is checked below before a branch condition
                // is added.
                int subeDeger = ((Sube) selectSubeDeger.getSelectedItem()).getId();

                String kullaniciKlm = Tools.ingilizcelestir(String.valueOf(selectKullanici.getSelectedItem()).toLowerCase());
                String kullaniciDeger = null;

                // In "Seç" mode the ids of all checked people are joined with commas, so checked
                // ids 3 and 7 give "3,7". With nothing checked the empty string is left out
                // below, like "-1".
                if (selectKullanici.getSelectedItem().toString().equalsIgnoreCase("Seç")) {

                    List<String> selected = new ArrayList<>();
                    int index = 0;
                    // The loop index follows personelList positions, so a checked box at position
                    // 2 adds the id of personelList.get(2).
                    for (boolean value : checkedPersonelList) {
                        if (value) {
                            selected.add(String.valueOf(personelList.get(index).getId()));
                        }
                        index++;
                    }

                    String[] tempId = new String[selected.size()];

                    int m = 0;
                    for (String sl : selected) {
                        tempId[m] = sl;
                        m++;
                    }

                    kullaniciDeger = TextUtils.join(",", tempId);
                } else {
                    // In single mode the id of the one selected person is used as a string.
                    kullaniciDeger = String.valueOf(((Personel) selectKullaniciDeger.getSelectedItem()).getId());
                }

                JSONArray cArray = new JSONArray();

                try {
                    JSONObject cObj = new JSONObject();

                    // The date condition is always present and always first. For example, branch
                    // id 2 with a single person of id 5 gives three objects: the date, then olcut
                    // "sube" with deger1 2, then olcut "kullanici" with deger1 "5".
                    cObj.put("tur", "date");
                    cObj.put("olcut", "tarih");
                    cObj.put("kosul", tarihAralik);
                    cObj.put("deger1", tarih1);
                    cObj.put("deger2", tarih2);
                    cArray.put(cObj);

                    // A branch condition is added only for a real branch, not for the "TÜMÜ" entry
                    // with id -1.
                    if (subeDeger > -1) {
                        cObj = new JSONObject();
                        cObj.put("tur", "text");
                        cObj.put("olcut", "sube");
                        cObj.put("kosul", subeKlm);
                        cObj.put("deger1", subeDeger);
                        cArray.put(cObj);
                    }

                    if (kullaniciDeger != null && !kullaniciDeger.isEmpty() && !kullaniciDeger.equalsIgnoreCase("-1")) {
                        cObj = new JSONObject();
                        cObj.put("tur", "text");
                        cObj.put("olcut", "kullanici");
                        cObj.put("kosul", kullaniciKlm);
                        cObj.put("deger1", kullaniciDeger);
                        cArray.put(cObj);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Called even after a JSONException, with whatever conditions had been added by
                // then.
                onSubmit(cArray.toString(), subeDeger);
            }
            // Every menu item is reported as handled, though only the filter item does anything.
            return true;
        });

        getDialog().setCancelable(true);

        myCalendar = Calendar.getInstance();

        txtTarih1 = (EditText) v.findViewById(R.id.txtTarih1);
        txtTarih2 = (EditText) v.findViewById(R.id.txtTarih2);
        selectTarih = (Spinner) v.findViewById(R.id.selectTarih);
        // For "Eşittir" only one date is needed, so the second field is hidden; its tag is still
        // sent as deger2.
        selectTarih.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
                String selected = arg0.getItemAtPosition(position).toString();
                if (selected.equalsIgnoreCase("Eşittir")) {
                    txtTarih2.setVisibility(View.GONE);
                } else {
                    txtTarih2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        txtTarih1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the picker on the date already in the field. If the text can't be parsed,
                // setCalenderDate falls back to now.
                setCalenderDate(txtTarih1.getText().toString());

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The time picker opens at 00:00 for the start field, so the range begins
                        // at the start of the chosen day unless changed.
                        myCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        myCalendar.set(Calendar.MINUTE, 0);

                        if (timePickerDialog != null) {
                            timePickerDialog.cancel();
                        }
                        timePickerDialog = new TimePickerDialog(getContext(),
                                new TimePickerDialog.OnTimeSetListener() {

                                    @Override
                                    public void onTimeSet(TimePicker view, int h, int m) {
                                        myCalendar.set(Calendar.HOUR_OF_DAY, h);
                                        myCalendar.set(Calendar.MINUTE, m);
                                        // Only the time callback updates the field, so cancelling
                                        // the time picker leaves the field unchanged even though
                                        // myCalendar already holds the new date.
                                        updateLabel(txtTarih1);
                                    }
                                }, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true);

                        timePickerDialog.show();
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        txtTarih2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCalenderDate(txtTarih2.getText().toString());

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // For the end field the time picker opens at 23:59, so the range covers
                        // the whole chosen day by default.
                        myCalendar.set(Calendar.HOUR_OF_DAY, 23);
                        myCalendar.set(Calendar.MINUTE, 59);

                        if (timePickerDialog != null) {
                            timePickerDialog.cancel();
                        }
                        timePickerDialog = new TimePickerDialog(getContext(),
                                new TimePickerDialog.OnTimeSetListener() {

                                    @Override
                                    public void onTimeSet(TimePicker view, int h, int m) {
                                        myCalendar.set(Calendar.HOUR_OF_DAY, h);
                                        myCalendar.set(Calendar.MINUTE, m);
                                        updateLabel(txtTarih2);
                                    }
                                }, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true);
                        timePickerDialog.show();
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });


        // The first format is shown to the user and the second is kept in the tag; a start of
        // 09:05 shows as "dd.MM.yyyy 09:05" and is stored as "yyyy-MM-dd 09:05".
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        // The default range is today from 00:00 to 23:59. Seconds are left as they are but neither
        // format shows them.
        Date tarih1 = new Date();
        tarih1.setHours(0);
        tarih1.setMinutes(0);

        txtTarih1.setText(sdf.format(tarih1.getTime()));
        txtTarih1.setTag(sdf2.format(tarih1.getTime()));

        Date tarih2 = new Date();
        tarih2.setHours(23);
        tarih2.setMinutes(59);

        txtTarih2.setText(sdf.format(tarih2.getTime()));
        txtTarih2.setTag(sdf2.format(tarih2.getTime()));


        selectSube = (Spinner) v.findViewById(R.id.selectSube);
        selectSubeDeger = (Spinner) v.findViewById(R.id.selectSubeDeger);


        // "TÜMÜ" with id -1 is placed first, so position 0 means every branch.
        List<Sube> subeler = new Sube(getContext()).list();
        Sube itemX = new Sube(getContext());
        itemX.setAdi("TÜMÜ");
        itemX.setId(-1);
        subeler.add(0, itemX);

        CustomSpinner<Sube> adapterSube = new CustomSpinner(getContext(), subeler);
        selectSubeDeger.setAdapter(adapterSube);

        // Preselects the branch stored in the session under "sube", matched by getId.
        int pos = new ListUtils<>(subeler).findPosition("getId", mSession.getInt("sube", 0));
        selectSubeDeger.setSelection(pos);


        selectKullanici = (Spinner) v.findViewById(R.id.selectKullanici);
        selectKullaniciDeger = (Spinner) v.findViewById(R.id.selectKullaniciDeger);
        selectKullaniciButton = (Button) v.findViewById(R.id.selectKullaniciButton);


        // This entry gets its number set to -1, while the session match below goes by getNo.
        Personel itemP = new Personel(getContext());
        itemP.setAdi("TÜMÜ");
        itemP.setNo(-1);
        personelList.add(0, itemP);

        CustomSpinner<Personel> adapter = new CustomSpinner(getContext(), personelList);

        selectKullaniciDeger.setAdapter(adapter);

        int pos2 = new ListUtils<>(personelList).findPosition("getNo", mSession.getInt("personel", 0));
        selectKullaniciDeger.setSelection(pos2);

        // "Eşittir" shows the single-person spinner; any other mode shows the button that opens
        // the multi-choice list.
        selectKullanici.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
                String selected = arg0.getItemAtPosition(position).toString();
                if (selected.equalsIgnoreCase("Eşittir")) {
                    selectKullaniciDeger.setVisibility(View.VISIBLE);
                    selectKullaniciButton.setVisibility(View.GONE);
                } else {
                    selectKullaniciDeger.setVisibility(View.GONE);
                    selectKullaniciButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Sized after "TÜMÜ" was inserted, so it has one flag per spinner entry.
        checkedPersonelList = new boolean[personelList.size()];

        final String[] listPersonel = new String[personelList.size()];

        int k = 0;
        for (Personel p : personelList) {
            listPersonel[k] = p.getAdi();
            k++;
        }

        // The same flag array is passed each time, so earlier checks show again when the dialog is
        // reopened.
        selectKullaniciButton.setOnClickListener(view -> {

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext(), R.style.AppThemeDialogBlueText);
            mBuilder.setMultiChoiceItems(listPersonel, checkedPersonelList, (dialogInterface, position, isChecked) -> {
                checkedPersonelList[position] = isChecked;
            });

            // The button only closes the dialog; each check is already written into the array by
            // the listener above.
            mBuilder.setPositiveButton("Tamam", null);

            AlertDialog mDialog = mBuilder.create();
            mDialog.show();
        });

        return v;
    }


    /**
     * Writes myCalendar into the field in both formats: the shown text and the tag that goes into
     * the JSON.
     */
    private void updateLabel(EditText tarihCmp) {
        String myFormat = "dd.MM.yyyy HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        String myFormat2 = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2, Locale.US);

        tarihCmp.setText(sdf.format(myCalendar.getTime()));
        tarihCmp.setTag(sdf2.format(myCalendar.getTime()));
    }

    /**
     * Expects the shown "dd.MM.yyyy HH:mm" text. On a parse error it logs the error and sets
     * myCalendar to the current time.
     */
    private void setCalenderDate(String olan_deger) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ENGLISH);
        Date tarih = new Date();

        try {
            tarih = format.parse(olan_deger);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        myCalendar.setTime(tarih);
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }


}
