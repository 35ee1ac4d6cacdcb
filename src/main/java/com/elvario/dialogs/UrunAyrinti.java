/*
 * Edits one basket line (Sepet) in a dialog. If only a product is given, it first inserts a new
 * line. It shows the line's quantity, unit, VAT-inclusive unit price and total, and writes edits
 * back through the Sepet update methods. Input comes from a Numpad or Keypad dialog, a unit popup
 * filled from tburunbirim, preset price buttons, or a serial scale whose readings fill the
 * quantity while a background loop polls it. Each confirming action calls enter(), which flags the
 * edit as confirmed, reports the line id and cancels the dialog. onDestroy then stops the scale
 * and reports onClose with that flag, so the setters and listener must be set before the view is
 * created.
 */
package com.elvario.dialogs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.adapters.AciklamaAdapter;
import com.elvario.database.DatabaseHelper;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.Aciklama;
import com.elvario.models.Belge;
import com.elvario.models.Doviz;
import com.elvario.models.Sepet;
import com.elvario.models.Urun;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

public class UrunAyrinti extends AppCompatDialogFragment {

    /**
     * Uses the no-title style with AppThemeDialog; setTheme below swaps only the theme and keeps
     * the no-title style.
     */
    public UrunAyrinti() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDialog);
    }

    public void setTheme(int theme) {
        setStyle(DialogFragment.STYLE_NO_TITLE, theme);
    }

    /**
     * The line being edited. It is reassigned after a unit change by re-reading the row, so
     * handlers must read the field rather than a captured copy.
     */
    Sepet mSepet;
    EditText txtAdet, txtAciklama, txtFiyat;
    private PopupMenu popup;

    /**
     * Volatile because the polling thread reads it while the UI thread clears it, on a touch of
     * the quantity box or in onDestroy. Once false, the loop ends and nothing restarts it.
     */
    private volatile boolean listen = true;
    private EditText txtBirim, txtTutar;
    private Button btnArti, btnEksi, btnKaydet;
    private ImageButton btnGeri;

    private RecyclerView aciklamaView;
    private Toolbar toolbar;
    private ClickListener listener;
    private SerialCommunicator mTerazi;
    private Handler mHandler;
    private Numpad mNumpad = new Numpad();

    /**
     * When isNumpadShow is true, the numpad is treated as already on screen: field taps call
     * reCreate instead of show, and the save button is hidden. isNumpadModal is passed to the
     * numpad only in that case.
     */
    private boolean isNumpadModal = true, isNumpadShow = true;

    /**
     * Read only when a new line is created from urun, as that line's document id.
     */
    private int belgeNo;
    private Urun urun;
    private Belge belge;

    /**
     * Set only by enter(), so onClose can tell a confirmed edit from a plain cancel such as the
     * back button.
     */
    private boolean enter = false;

    private static final String TAG = "UrunAyrinti";

    /**
     * onClick gets the line id after a confirmed edit. onClose is called from onDestroy with the
     * id and whether enter() ran.
     */
    public interface ClickListener {
        void onClick(int id);

        void onClose(int id, boolean enterControl);
    }

    public void setNumpadModal(boolean numpadModal) {
        isNumpadModal = numpadModal;
    }

    public void setBelgeNo(int belgeNo) {
        this.belgeNo = belgeNo;
    }

    public void setUrun(Urun urun) {
        this.urun = urun;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setSepet(Sepet sepet) {
        mSepet = sepet;
    }
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole dialog. It resolves or creates the line, wires the editors and picks
        // the document-specific button row, and it starts scale polling when needed.
        View v = inflator.inflate(R.layout.dialog_urunayrintii, container);
        Bundle mArgs = getArguments();

        // Shifts the dialog window 20 pixels left of its default position.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.x = -20;

        getDialog().getWindow().setAttributes(params);

        TextView txtTitle = v.findViewById(R.id.txtTitle);
        mHandler = new Handler(Looper.getMainLooper());

        // With a product and no line, it inserts a new line through insert(1) and then re-reads it
        // by the returned id, so mSepet holds the stored row. Otherwise mSepet must already be
        // set, and the title comes from the product looked up by sp_urno.
        if (urun != null && mSepet == null) {
            Sepet mSepett = new Sepet(getContext());
            mSepett.sp_belgeid = belgeNo;
            mSepett.setSepet(urun);

            long newId = (long) mSepett.insert(1);
            mSepet = new Sepet(getContext()).get(newId);

            txtTitle.setText(urun.ur_adi);
        } else txtTitle.setText(new Urun(getContext()).getUrun(mSepet.sp_urno).ur_adi);
        // Back presses and outside touches do not close the dialog. Only btnGeri, enter() or a
        // numpad close end it.
        getDialog().setCancelable(false);

        // The document type in bl_izahat decides whether note suggestions show and which button
        // row appears further down.
        belge = new Belge(getContext()).get(mSepet.sp_belgeid);

        aciklamaView = v.findViewById(R.id.aciklamaView);
        // For restaurant sales, the product's predefined notes appear in a four-column grid. A tap
        // appends the note after a space, so "Sade" plus tapped "Acılı" becomes "Sade Acılı", and
        // an empty note gets a leading space.
        if (belge.bl_izahat.equalsIgnoreCase(Belge.RESTORAN_SATIS)) {
            AciklamaAdapter mAciklamaAdapter = new AciklamaAdapter();

            mAciklamaAdapter.setAciklamaList(new Aciklama(getContext()).list(mSepet.sp_urno));
            mAciklamaAdapter.setOnClickListener(text -> txtAciklama.setText(String.format("%s %s", txtAciklama.getText().toString(), text)));

            aciklamaView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            aciklamaView.setAdapter(mAciklamaAdapter);
        } else aciklamaView.setVisibility(View.GONE);

        // Index 2 is compared with "GRAMAJ" to decide scale polling. In the price-button branch,
        // index 0 is parsed as a price and index 1 is passed to kurSimge.
        String[] kullanilanBirim = new Urun(getContext()).getUrun(mSepet.sp_urno).kullanilanBirim(mSepet.sp_birim, null, null);
        // Prices and currency symbols for price lists 1 and 2, filled only in the price-button
        // branch.
        double[] fiyat = new double[2];
        String[] kur = new String[2];


        toolbar = v.findViewById(R.id.toolbar);
        btnGeri = v.findViewById(R.id.btnGeri);
        btnArti = v.findViewById(R.id.btnArti);
        btnEksi = v.findViewById(R.id.btnEksi);

        // The lambdas read txtAdet when clicked, so assigning it a few lines later is fine. Commas
        // are stripped before parsing: "1,250.5" parses as 1250.5 and becomes 1251.5.
        btnArti.setOnClickListener(v1 -> {
            double adet = Double.valueOf(txtAdet.getText().toString().replaceAll(",", ""));
            ++adet;
            txtAdet.setText(String.valueOf(adet));
        });
        // The decrement is skipped when the value is zero or below. The new text triggers the
        // watcher, which recalculates the total.
        btnEksi.setOnClickListener(v1 -> {
            double adet = Double.valueOf(txtAdet.getText().toString().replaceAll(",", ""));
            if (adet > 0) --adet;
            txtAdet.setText(String.valueOf(adet));
        });

        btnGeri.setOnClickListener(v1 -> getDialog().cancel());
        txtAdet = v.findViewById(R.id.txtAdet);
        txtAciklama = v.findViewById(R.id.txtAciklama);
        txtBirim = v.findViewById(R.id.txtBirim);
        txtFiyat = v.findViewById(R.id.txtFiyat);

        // Marks the quantity box as the active field at start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            txtAdet.setBackground(getActivity().getResources().getDrawable(R.drawable.textbox_active));

        txtBirim.setOnLongClickListener(view -> false);
        txtBirim.setText(mSepet.sp_birim);

        // The popup must exist before its listener is attached. Every item carries sp_id as its
        // item id and bi_no as its order, so the handler passes the line id and unit number to
        // updateBirim. It then re-reads the row by id to pick up the new unit and price.
        popupMenuOlustur();
        popup.setOnMenuItemClickListener(menuItem -> {
            mSepet.updateBirim(menuItem.getItemId(), menuItem.getOrder());
            mSepet = mSepet.get(menuItem.getItemId());
            txtBirim.setText(mSepet.sp_birim);

            // The total uses the stored net price times the VAT multiplier times the stored
            // quantity, not the quantity currently typed.
            double kdv = (mSepet.sp_kdv + 100) / 100;
            double tutar = mSepet.sp_fiyat * kdv * mSepet.sp_adet;
            txtTutar.setText(Tools.decimalFormat(tutar, Tools.getFormat(Tools.FIYAT_ONDALIK)));

            return false;
        });
        txtBirim.setOnClickListener(view -> popup.show());

        // Computed once from the line at creation. It is reused for the initial total, the shown
        // unit price and the preset price labels.
        double kdv = (mSepet.sp_kdv + 100) / 100;

        // Recalculates the total on every quantity change, including plus/minus, numpad input and
        // scale readings. Nothing is saved here.
        txtAdet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty box shows a total of "0". Text that does not parse, such as ".", counts
                // as quantity 0.
                if (txtAdet.getText().toString().length() > 0) {
                    // Rounds the gross unit price up to three decimals before multiplying. For
                    // example, 11.8004 becomes 11.801, and a quantity of 2 gives 23.602.
                    double fiyat = Math.ceil((mSepet.sp_fiyat * ((mSepet.sp_kdv + 100) / 100)) * 1000d) / 1000d;
                    double adet;
                    try {
                        adet = Double.valueOf(txtAdet.getText().toString().replaceAll(",", ""));
                    } catch (NumberFormatException e) {
                        adet = 0;
                    }
                    txtTutar.setText(Tools.decimalFormat(fiyat * adet, Tools.getFormat(Tools.FIYAT_ONDALIK)));
                } else
                    txtTutar.setText("0");
            }
        });
        // Touching the quantity box stops the scale loop, so manual entry is not overwritten by
        // new weights. Returning false lets the touch continue to the click handler.
        txtAdet.setOnTouchListener((v1, event) -> {
            listen = false;
            return false;
        });
        // Highlights quantity and binds the numpad to it. Enter saves the quantity and note, then
        // confirms; closing the numpad dismisses this dialog.
        txtAdet.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                txtAdet.setBackground(getActivity().getResources().getDrawable(R.drawable.textbox_active));
                txtFiyat.setBackground(getActivity().getResources().getDrawable(R.drawable.textbox));
            }
            mNumpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                @Override
                public void onEnter(String deger) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        txtFiyat.setBackground(getActivity().getResources().getDrawable(R.drawable.textbox));
                        txtAdet.setBackground(getActivity().getResources().getDrawable(R.drawable.textbox));
                    }

                    mSepet.updateAdet(Double.valueOf(txtAdet.getText().toString().replaceAll(",", "")), false);
                    mSepet.updateAciklama(txtAciklama.getText().toString());
                    enter();
                }

                @Override
                public void onClose() {
                    dismiss();
                }
            });

            mNumpad.setEditText(txtAdet);
            if (isNumpadShow) mNumpad.setModal(isNumpadModal);

            // If the numpad is already showing, reCreate refreshes it for the new field; otherwise
            // it is shown now.
            if (isNumpadShow) {
                mNumpad.reCreate();
            } else
                mNumpad.show(getFragmentManager(), "Keypad");
        });
        // Same flow as quantity, but for the price box, with the same highlight swap and numpad
        // binding.
        txtFiyat.setOnClickListener(view -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    txtFiyat.setBackground(getActivity().getResources().getDrawable(R.drawable.textbox_active));
                    txtAdet.setBackground(getActivity().getResources().getDrawable(R.drawable.textbox));
                }
                mNumpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                    @Override
                    public void onEnter(String deger) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            txtFiyat.setBackground(getActivity().getResources().getDrawable(R.drawable.textbox));
                            txtAdet.setBackground(getActivity().getResources().getDrawable(R.drawable.textbox));
                        }

                        // Price changes need personnel permission 777. The typed price is gross,
                        // so it is divided by the VAT multiplier before storing: with a multiplier
                        // of 1.18, typing 118 stores 100.
                        if (Tools.personelizin(777) != 0) {
                            mSepet.updateFiyat(Double.valueOf(txtFiyat.getText().toString().replaceAll(",", "")) / ((mSepet.sp_kdv + 100) / 100));
                            mSepet.updateAciklama(txtAciklama.getText().toString());
                            enter();
                        } else Toast.makeText(getContext(), "Fiyat Değiştirme yetkiniz yok.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onClose() {
                        dismiss();
                    }
                });

                mNumpad.setEditText(txtFiyat);
                if (isNumpadShow) mNumpad.setModal(isNumpadModal);

                if (isNumpadShow) {
                    mNumpad.reCreate();
                } else
                    mNumpad.show(getFragmentManager(), "Keypad");
        });

        // Must be looked up before txtAdet gets its initial text below, because that setText fires
        // the watcher, which writes to txtTutar.
        txtTutar = v.findViewById(R.id.txtTutar);

        txtAdet.setText(String.valueOf(mSepet.sp_adet));
        double tutar = mSepet.sp_fiyat * kdv * mSepet.sp_adet;
        txtTutar.setText(Tools.decimalFormat(tutar, Tools.getFormat(Tools.FIYAT_ONDALIK)));
        // The price box shows the gross price: the stored net price times the VAT multiplier.
        txtFiyat.setText(Tools.decimalFormat(mSepet.sp_fiyat * kdv, Tools.getFormat(Tools.FIYAT_ONDALIK)));
        txtAciklama.setText(mSepet.sp_aciklama);
        // On screens not reported as "normal", the note box takes no focus, so tapping it opens
        // the Keypad dialog instead of the system keyboard.
        if (!Tools.getScreenSize(getContext()).equalsIgnoreCase("normal")) {
            txtAciklama.setFocusable(false);
        }

        txtAciklama.setOnClickListener(view -> {
            if (!Tools.getScreenSize(getContext()).equalsIgnoreCase("normal")) {
                Keypad keypad = new Keypad();
                keypad.setTextPadShow(true);
                keypad.setModal(true);
                keypad.setView(txtAciklama);
                // Confirming the keypad saves the note and closes this dialog through enter().
                keypad.setOnKeyPadListener(s -> {
                            mSepet.updateAciklama(txtAciklama.getText().toString());
                            enter();
                        }
                );
                keypad.show(getFragmentManager(), "Keypad");
            }
        });

        btnKaydet = (Button) v.findViewById(R.id.btnKaydet);
        // Saves the note and then the quantity before confirming. This button is shown only when
        // the numpad is not pre-shown.
        btnKaydet.setOnClickListener(view -> {
            mSepet.updateAciklama(txtAciklama.getText().toString());
            mSepet.updateAdet(Double.valueOf(txtAdet.getText().toString().replaceAll(",", "")), false);
            enter();
        });

        if (!isNumpadShow) {
            btnKaydet.setVisibility(View.VISIBLE);
        } else
            btnKaydet.setVisibility(View.GONE);

        // Terazi kullaniliyor mu ?
        String terazi = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(WebpossAyar.TERAZI, "");
        // An empty preference means no scale is configured. Otherwise the factory builds a
        // communicator for the stored setting.
        if (!TextUtils.isEmpty(terazi)) {
            mTerazi = new SerialCommunicatorFactory().factory(terazi, new SerialCommunicator.CommunicatorListener() {
                @Override
                public void onError(int mode, String message) {
                    // Only mode 1 errors are shown; they also cancel the dialog. Other modes are
                    // ignored.
                    if (mode == 1) {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        getDialog().cancel();
                    }
                }

                @Override
                public void onReceive(String data, SerialCommunicator mSerialCommunicator) {
                    try {
                        // Results of 0, -1 and -2 from densiParse are ignored. Any other weight
                        // plays the default notification sound and becomes the quantity, which
                        // updates the total through the watcher. A failed sound does not block the
                        // reading.
                        double gramaj = Tools.densiParse(data);

                        if (gramaj != 0 && gramaj != -1 && gramaj != -2) {
                            try {
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                Ringtone rt = RingtoneManager.getRingtone(getContext(), notification);
                                rt.play();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            txtAdet.setText(String.valueOf(gramaj));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Opens the scale port only if it is not already open.
        if (mTerazi != null && !mTerazi.isOpen()) {
            mTerazi.open();
        }

        // Polling starts only for a GRAMAJ unit with a scale configured; otherwise the quantity
        // box just gets focus.
        if (kullanilanBirim[2].equalsIgnoreCase("GRAMAJ") && mTerazi != null) {
            (new Thread(loop)).start();
        } else txtAdet.requestFocus();

        // Non-restaurant documents show the cancel/delete row, unless permission 777 equals 1 and
        // the document is a sales invoice. Restaurant sales, and sales invoices with that
        // permission, show the price/free row.
        if (!belge.bl_izahat.equalsIgnoreCase(Belge.RESTORAN_SATIS) &&
                (Kullanici.getPersonelIzin(777) != 1 || !belge.bl_izahat.equalsIgnoreCase(Belge.SATIS_FATURASI))) {
            LinearLayout llButton = v.findViewById(R.id.llSatisButton);
            llButton.setVisibility(View.VISIBLE);

            Button iptalButton = v.findViewById(R.id.satirIptal);
            // The button toggles the line: when sp_iptal is 0 it cancels the line, otherwise it
            // restores it. The label matches the action.
            String button = mSepet.sp_iptal == 0 ? "İptal" : "Geri Al";
            iptalButton.setText(button);
            Button silButton = v.findViewById(R.id.satirSil);
            iptalButton.setOnClickListener(view -> {
                if (mSepet.sp_iptal == 0) mSepet.kalemIptal();
                else mSepet.kalemGeriAl();

                enter();
            });

            // Delete is hidden for a cancelled line or without permission 1305. Cancel is hidden
            // without permission 1585.
            if (mSepet.sp_iptal == 1 || Tools.personelizin(1305) == 0)
                silButton.setVisibility(View.GONE);
            if (Tools.personelizin(1585) == 0) iptalButton.setVisibility(View.GONE);

            silButton.setOnClickListener(view -> {
                // The row is deleted before enter(), so the listener receives the id of a line
                // that no longer exists.
                mSepet.delete(mSepet.sp_id);
                enter();
            });


        } else {
            LinearLayout llSatirButton = v.findViewById(R.id.llSatirButton);

            llSatirButton.setVisibility(View.VISIBLE);
            Button odenmez = v.findViewById(R.id.btnOdenmez);
            Button fiyat1 = v.findViewById(R.id.btnFiyat1);
            Button fiyat2 = v.findViewById(R.id.btnFiyat2);
            Button fiyat3 = v.findViewById(R.id.btnFiyat3);

            // Each price list is read for the current unit. Index 0 is the net price and index 1
            // the currency code turned into a symbol; labels show the price times the VAT
            // multiplier.
            Urun mUrun = new Urun(getContext()).getUrun(mSepet.sp_urno);

            kullanilanBirim = mUrun.kullanilanBirim(mSepet.sp_birim, "FİYAT1", null);
            fiyat[0] = Double.valueOf(kullanilanBirim[0]);
            kur[0] = new Doviz(getContext()).kurSimge(kullanilanBirim[1]);

            kullanilanBirim = mUrun.kullanilanBirim(mSepet.sp_birim, "FİYAT2", null);
            fiyat[1] = Double.valueOf(kullanilanBirim[0]);
            kur[1] = new Doviz(getContext()).kurSimge(kullanilanBirim[1]);

            kullanilanBirim = mUrun.kullanilanBirim(mSepet.sp_birim, "FİYAT3", null);
            double fiyat3Double = Double.valueOf(kullanilanBirim[0]);
            String fiyat3Simge = new Doviz(getContext()).kurSimge(kullanilanBirim[1]);

            fiyat1.setText(String.format("Fiyat 1\n(%s %s)", Tools.decimalFormat(fiyat[0] * kdv, Tools.getFormat(Tools.FIYAT_ONDALIK)), kur[0]));
            fiyat2.setText(String.format("Fiyat 2\n(%s %s)", Tools.decimalFormat(fiyat[1] * kdv, Tools.getFormat(Tools.FIYAT_ONDALIK)), kur[1]));
            fiyat3.setText(String.format("Fiyat 3\n(%s %s)", Tools.decimalFormat(fiyat3Double * kdv, Tools.getFormat(Tools.FIYAT_ONDALIK)), fiyat3Simge));

            // Price buttons switch the line's sale price list. The ÖDENMEZ button toggles a 100
            // discount and adds or removes " ÖDENMEZ" in the note, so "Masa" becomes "Masa
            // ÖDENMEZ" and back. Every case then saves the note and confirms.
            View.OnClickListener onClickListener = view -> {
                switch (view.getId()) {
                    case R.id.btnFiyat1:
                        mSepet.updateSatisFiyat("FİYAT1");
                        break;
                    case R.id.btnFiyat2:
                        mSepet.updateSatisFiyat("FİYAT2");
                        break;
                    case R.id.btnFiyat3:
                        mSepet.updateSatisFiyat("FİYAT3");
                        break;
                    case R.id.btnOdenmez:
                        if (mSepet.sp_iskonto == 100) {
                            mSepet.updateIskonto("sp_iskonto", 0);
                            txtAciklama.setText(txtAciklama.getText().toString().replace(" ÖDENMEZ", ""));
                        } else {
                            mSepet.updateIskonto("sp_iskonto", 100);
                            txtAciklama.setText(String.format("%s %s", txtAciklama.getText().toString(), "ÖDENMEZ"));
                        }
                }

                mSepet.updateAciklama(txtAciklama.getText().toString());
                enter();
            };

            // The label offers undo when the line already has a 100 discount.
            if (mSepet.sp_iskonto == 100) odenmez.setText("ÖDENMEZ\nİPTAL");

            fiyat1.setOnClickListener(onClickListener);
            fiyat2.setOnClickListener(onClickListener);
            fiyat3.setOnClickListener(onClickListener);
            odenmez.setOnClickListener(onClickListener);
        }

        // A pre-shown, non-modal numpad is opened right away, bound to quantity and tagged
        // "Padpad". The window is moved to the left edge except on xlarge screens.
        if (isNumpadShow && !isNumpadModal) {
            mNumpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                @Override
                public void onEnter(String deger) {
                    mSepet.updateAdet(Double.valueOf(txtAdet.getText().toString().replaceAll(",", "")), false);
                    mSepet.updateAciklama(txtAciklama.getText().toString());
                    enter();
                }

                @Override
                public void onClose() {
                    dismiss();
                }
            });

            mNumpad.setEditText(txtAdet);
            if (isNumpadShow) mNumpad.setModal(isNumpadModal);

            mNumpad.show(getFragmentManager(), "Padpad");

            if (!Tools.getScreenSize(getContext()).equalsIgnoreCase("xlarge")) {
                getDialog().getWindow().setGravity(Gravity.LEFT);
            }
        }
        return v;
    }

    /**
     * Adds each view's top offset while walking up parents until the parent is the root view,
     * giving the view's vertical offset within the root.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();

        return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * While listen holds, posts a write of the fixed request string to the main thread every 100
     * ms. Replies arrive through onReceive. The loop ends after listen is cleared.
     */
    Runnable loop = new Runnable() {
        @Override
        public void run() {
            while (listen) {
                if (mTerazi != null && mTerazi.isOpen()) {
                    mHandler.post(() -> mTerazi.write(";001R\r\n"));
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Must be called before the view is created, since onCreateView reads it to set up buttons and
     * the numpad.
     */
    public void setNumpadShow(boolean numpadShow) {
        isNumpadShow = numpadShow;
    }

    /**
     * Sets the flag before cancel so onDestroy reports a confirmed close. It needs a listener to
     * have been set.
     */
    final void enter() {
        enter = true;
        listener.onClick((int) mSepet.sp_id);
        getDialog().cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listen = false;
        if (mTerazi != null) mTerazi.close();

        listener.onClose((int) mSepet.sp_id, enter);

        if (isNumpadShow) mNumpad.dismiss();
    }

    /**
     * Lists the product's units for the session branch ("sube", default -1), one menu item per
     * row; no rows leaves an empty menu. It needs mSepet and txtBirim set first.
     */
    public void popupMenuOlustur() {
        popup = new PopupMenu(getContext(), (View) txtBirim);
        Session session = new Session(getContext());
        int sube = session.getInt("sube", -1);

        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT bi_birim,bi_no FROM tburunbirim WHERE bi_urno=" + mSepet.sp_urno + " AND bi_sube=" + sube, null);

        try {
            if (c.moveToFirst()) {
                do {
                    popup.getMenu().add(0, (int) mSepet.sp_id, c.getInt(c.getColumnIndex("bi_no")), c.getString(c.getColumnIndex("bi_birim")));
                } while (c.moveToNext());
            }
        } finally {
            // The finally block closes the cursor and database even if reading a row throws.
            c.close();
            db.close();
        }
    }
}
