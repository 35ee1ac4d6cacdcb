/*
 * Drives one screen that either creates a new product with its first unit or edits an existing
 * product and its units, with each unit shown as a tab. The "ur_no" extra picks the mode: 0 or
 * absent means a new product. onCreate sets the views up through viewOlustur, then fillUrun,
 * tabOlustur and popupOlustur, and each of these steps relies on fields the one before it filled.
 * The selected tab (mAktifTab) and the unit it shows (mAktifBirim) are shared by the tab listener,
 * the popups, the save path and printing. Saving goes through urunKaydet, which in edit mode hands
 * the active unit to birimKaydet.
 */
package com.elvario.modules.Urun;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.elvario.R;
import com.elvario.dialogs.ArgoxYazdir;
import com.elvario.dialogs.Keypad;
import com.elvario.dialogs.Numpad;
import com.elvario.dialogs.UrunYazdir;
import com.elvario.models.Doviz;
import com.elvario.models.Grup;
import com.elvario.models.KdvDepartman;
import com.elvario.models.Urun;
import com.elvario.models.UrunBirim;
import com.elvario.models.UrunBirimTur;
import com.elvario.models.UrunFts;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.util.ArrayList;
import java.util.List;

public class UrunEkle extends AppCompatActivity {
    /**
     * Set only at the end of onCreate, so getInstance returns null until the first UrunEkle has
     * finished building its views, and again once that UrunEkle is destroyed.
     */
    private static UrunEkle mInstance;

    /**
     * Created and configured as non-cancelable in onCreate.
     */
    private ProgressDialog mProgressDialog;
    private Session mSession;
    /**
     * Text field that the on-screen Keypad opens for when the "show keyboard" menu item is chosen.
     * It starts as the product code field and moves to the barcode, name or code field when one of
     * them is touched.
     */
    private EditText mAktifEditText;
    private ImageButton mBtnNumpad;
    private EditText mTxtBirimTuru;
    private EditText mTxtCarpan;
    private EditText mTxtGrup;
    private EditText mTxtFiyat1;
    private EditText mTxtUrunKodu;
    private CheckBox chkKdvDahil;
    private Button btnKaydet;
    private Button btnVazgec;
    private ImageButton btnCategoryAdd;
    private Button btnYazdir;
    private EditText mTxtUrunAdi;
    private EditText mTxtKdv;
    private EditText mTxtBarkod;
    private EditText mTxtBarkodTuru;
    private EditText mTxtParaBirim1;
    private EditText mTxtAnaUrunParaBirimi;
    private EditText mTxtAnaUrunBirim;
    private Menu mMenu;
    /**
     * Stored unit behind the selected tab. tabOlustur and onTabSelected set it; birimKaydet takes
     * its number to update the unit, and the unit popup checks it against the main unit. In
     * new-product mode nothing assigns it.
     */
    private UrunBirim mAktifBirim;
    private EditText mTxtMaaliyet;
    private EditText mTxtAlisFiyat;
    /**
     * Each tab's tag is its index in the unit list loaded by tabOlustur. A "Yeni Birim" tab gets
     * the tab count before it is added as its tag, so its tag is one past the last saved unit.
     */
    public TabLayout birimTabs;
    /**
     * Product number taken from the "ur_no" extra. 0 means a new product, and that changes how
     * views, tabs, popups, saving and the options menu behave.
     */
    private int mUrunId = 0;
    /**
     * Currently selected unit tab. Its text "Yeni Birim" marks a unit that is not saved yet, and
     * its tag indexes the unit lists.
     */
    private TabLayout.Tab mAktifTab;

    /**
     * Group id and name, set only through setGrup and passed on to AddCategory. They stay 0 and ""
     * until a group is chosen.
     */
    private int grupId = 0;
    private String grupName = "";

    public static UrunEkle getInstance(){
        return mInstance;
    }

    /**
     * Shows the group name in the group field and keeps its id in the field's tag, which
     * urunKaydet reads back as ur_grup. It also keeps both values for the category-add screen.
     */
    public void setGrup(Grup _grup) {
        mTxtGrup.setText(_grup.gr_adi);
        mTxtGrup.setTag(_grup.gr_id);
        grupId = _grup.gr_id;
        grupName = _grup.gr_adi;
    }

    /**
     * True after the "show keyboard" menu item is chosen. While it is true, touching the barcode,
     * name or code field closes the system keyboard and opens the Keypad.
     */
    private boolean isKlavyeGoster = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_urun_ekle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Without extras mUrunId stays 0, so the screen works in new-product mode. It has to be
        // read before viewOlustur, which checks mUrunId.
        Bundle intent_data = getIntent().getExtras();
        if (intent_data != null) {
            this.mUrunId = intent_data.getInt("ur_no");
        }
        // viewOlustur binds the views that fillUrun writes into. fillUrun has to run before
        // tabOlustur, which parses the KDV text it sets. tabOlustur has to run before
        // popupOlustur, which reads mAktifTab.
        this.viewOlustur();
        if (mUrunId > 0) {
            this.fillUrun();
        }
        this.tabOlustur();
        this.popupOlustur();

        mSession = new Session(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Sunucuya Bağlanıyor");
        mProgressDialog.setMessage("Etiket dizaynı alınıyor. Lütfen bekleyiniz.");
        mProgressDialog.setCancelable(false);
        // Published last, so getInstance only sees a screen whose views and tabs are already
        // built.
        mInstance = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points at this screen, so destroying an older
        // screen does not drop a newer one that has taken its place.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.urunEkle) {
            // When permission check 717 returns 0, the user only gets a notification and no tab is
            // added.
            if (Tools.personelizin(717) == 0) {
                Tools.bildirim(this, "Birim eklemek için yetkiniz yok.", 0, 0);
            } else {
                boolean ekleYetki = true;
                // Looks for a tab already named "Yeni Birim", so that only one unsaved new-unit
                // tab exists at a time.
                for (int i = 0; i < birimTabs.getTabCount(); i++) {
                    if (birimTabs.getTabAt(i).getText().toString().equalsIgnoreCase("Yeni Birim")) {
                        ekleYetki = false;
                    }
                }
                if (ekleYetki) {
                    TabLayout.Tab tab = birimTabs.newTab();
                    tab.setText("Yeni Birim");
                    // With saved units at tags 0 and 1, the tab count is 2, so the new tab gets
                    // tag 2. The print check and popupOlustur use this tag to tell that the unit
                    // is not in the saved list.
                    tab.setTag(birimTabs.getTabCount());
                    mAktifTab = tab;
                    birimTabs.addTab(tab);
                    // Selecting the tab fires onTabSelected, which resets the unit fields to
                    // new-unit defaults and rebuilds the popups.
                    tab.select();
                } else {
                    Tools.bildirim(this, "Yeni Birim eklemeyi tamamlayınız.", 0, 2);
                }
            }
        } else if (item.getItemId() == R.id.yazdir) {

        } else if (item.getItemId() == R.id.klavyeGoster) {
            // Swaps which of the two keyboard menu items is visible and opens the Keypad for
            // whichever text field was touched last.
            isKlavyeGoster = true;
            item.setVisible(false);
            mMenu.findItem(R.id.klavyeGizle).setVisible(true);
            keyPad(mAktifEditText);
        } else if (item.getItemId() == R.id.klavyeGizle) {
            isKlavyeGoster = false;
            item.setVisible(false);
            // Dismisses the Keypad only if one exists and is showing.
            if(pad!=null&&pad.isShowing()){
                pad.dismiss();
            }
            mMenu.findItem(R.id.klavyeGoster).setVisible(true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view and attaches the touch, numpad, checkbox and button listeners. In
     * new-product mode it also fills in default multiplier, price and product code.
     */
    private void viewOlustur() {
        mAktifEditText = mTxtUrunKodu = (EditText) this.findViewById(R.id.txtUrunKodu);
        mTxtUrunAdi = (EditText) this.findViewById(R.id.txtUrunAdi);
        mTxtAnaUrunBirim = (EditText) this.findViewById(R.id.txtAnaUrunBirim);
        mTxtAnaUrunParaBirimi = (EditText) this.findViewById(R.id.txtAnaUrunParaBirimi);
        mTxtKdv = (EditText) this.findViewById(R.id.txtKdv);
        mTxtGrup = (EditText) this.findViewById(R.id.txtGrup);
        chkKdvDahil = (CheckBox) this.findViewById(R.id.chkKdvDahil);
        mTxtBirimTuru = (EditText) this.findViewById(R.id.txtBirimTuru);
        mTxtCarpan = (EditText) this.findViewById(R.id.txtCarpan);
        mTxtBarkodTuru = (EditText) this.findViewById(R.id.txtBarkodTuru);
        mTxtBarkod = (EditText) this.findViewById(R.id.txtBarkod);
        mTxtMaaliyet = (EditText) this.findViewById(R.id.txtMaaliyet);
        mTxtAlisFiyat = (EditText) this.findViewById(R.id.txtAlisFiyat);
        mTxtFiyat1 = (EditText) this.findViewById(R.id.txtFiyat1);
        mTxtParaBirim1 = (EditText) this.findViewById(R.id.txtParaBirim1);
        btnCategoryAdd = (ImageButton) this.findViewById(R.id.btnCategoryAdd);
        mBtnNumpad = (ImageButton) this.findViewById(R.id.btnNumpad);
        btnKaydet = (Button) this.findViewById(R.id.btnKaydet);
        btnVazgec = (Button) this.findViewById(R.id.btnVazgec);
        btnYazdir = (Button) this.findViewById(R.id.btnYazdir);
        birimTabs = (TabLayout) this.findViewById(R.id.birimTabs);

        // Each touch listener returns false so the normal EditText handling, such as focus and
        // cursor placement, still runs after the active field is recorded.
        mTxtBarkod.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                mAktifEditText = mTxtBarkod;
                if (isKlavyeGoster) {
                    Tools.klavyeKapat(UrunEkle.this, v);
                    keyPad(mTxtBarkod);
                }
                return false;
            }
        });
        mTxtUrunAdi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                mAktifEditText = mTxtUrunAdi;
                if (isKlavyeGoster) {
                    Tools.klavyeKapat(UrunEkle.this, v);
                    keyPad(mTxtUrunAdi);
                }
                return false;
            }
        });

        mTxtUrunKodu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                mAktifEditText = mTxtUrunKodu;
                if (isKlavyeGoster) {
                    Tools.klavyeKapat(UrunEkle.this, v);
                    keyPad(mTxtUrunKodu);
                }
                return false;
            }
        });

        // One listener is shared by the four numeric fields. Permission checks 720 and 722 apply
        // only to the cost field and the price field. Otherwise a Numpad opens for the tapped
        // field, and the value it enters is parsed with Double.parseDouble and written back in the
        // price decimal format.
        View.OnClickListener numpadListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (Tools.personelizin(720) == 0 && v.getId() == R.id.txtMaaliyet) {
                    Tools.bildirim(v.getContext(), "Maaliyet için yetkiniz yok.", 0, 0);
                } else if (Tools.personelizin(722) == 0 && v.getId() == R.id.txtFiyat1) {
                    Tools.bildirim(v.getContext(), "Fiyat için için yetkiniz yok.", 0, 0);
                } else {
                    Numpad fragment = new Numpad();
                    fragment.setView(v);
                    fragment.setOnNumpadListener(new Numpad.OnNumpadListener() {
                        @Override
                        public void onEnter(String value) {
                            ((EditText) v).setText(Tools.decimalFormat(Double.parseDouble(value), Tools.getFormat(Tools.FIYAT_ONDALIK)));
                        }

                        @Override
                        public void onClose() {
                        }
                    });
                    fragment.show(getSupportFragmentManager(), "Numpad");
                }
            }
        };

        mTxtAlisFiyat.setOnClickListener(numpadListener);
        mTxtMaaliyet.setOnClickListener(numpadListener);
        mTxtFiyat1.setOnClickListener(numpadListener);
        mTxtCarpan.setOnClickListener(numpadListener);

        // The multiplier defaults to 1. In new-product mode the field is disabled, so the first
        // unit is saved with multiplier 1. In edit mode tabOlustur overwrites it with the stored
        // value.
        this.mTxtCarpan.setText("1");
        if (mUrunId == 0) {
            this.mTxtCarpan.setEnabled(false);
            this.mTxtFiyat1.setText(Tools.decimalFormat(0, Tools.getFormat(Tools.FIYAT_ONDALIK)));
            // Suggest the next product code after the most recently added product
            Urun.Filter f_son = new Urun.Filter().
                    setLimit(1).
                    setOrderBy("ur_no").
                    setShortType("DESC");
            Urun u = new Urun(this).getUrun(f_son);
            // The suggested code comes from siradakiKod applied to the code of the product that
            // has the highest ur_no.
            mTxtUrunKodu.setText(Tools.siradakiKod(u.ur_kod, 1));
        }

        // Converts the price on screen between net and KDV-included using (rate + 100) / 100. At
        // rate 18, checking turns 100 into 118, and unchecking turns 118 back into 100. Commas are
        // stripped first, so a grouped "1,180.00" parses as 1180.00. The KDV text has to parse as
        // a number.
        this.chkKdvDahil.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    double kdvKatsayisi = ((Double.valueOf(mTxtKdv.getText().toString()) + 100) / 100);
                    double hesapFiyat = Double.valueOf(mTxtFiyat1.getText().toString().replaceAll(",", ""));
                    mTxtFiyat1.setText(Tools.decimalFormat(hesapFiyat * kdvKatsayisi, Tools.getFormat(Tools.FIYAT_ONDALIK)));
                } else {
                    double kdvKatsayisi = ((Double.valueOf(mTxtKdv.getText().toString()) + 100) / 100);
                    double hesapFiyat = Double.valueOf(mTxtFiyat1.getText().toString().replaceAll(",", ""));
                    mTxtFiyat1.setText(Tools.decimalFormat(hesapFiyat / kdvKatsayisi, Tools.getFormat(Tools.FIYAT_ONDALIK)));
                }
            }
        });

        // Opens the group list. Nothing here waits for a result; the group field changes only when
        // setGrup is called.
        mTxtGrup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UrunEkle.this, GrupList.class);
                startActivity(intent);
            }
        });

        btnCategoryAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UrunEkle.this, AddCategory.class);
                // Passes the group chosen so far, which is still 0 and "" when no setGrup call has
                // happened.
                intent.putExtra("grupId", grupId);
                intent.putExtra("grupName", grupName);
                startActivity(intent);
            }
        });


        // Opens a Numpad for the barcode field. It sets no OnNumpadListener, so the price
        // formatting used in numpadListener is not applied to the barcode.
        mBtnNumpad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Numpad fragment = new Numpad();
                fragment.setView(mTxtBarkod);
                fragment.show(getSupportFragmentManager(), "Numpad");
            }
        });

        this.btnKaydet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urunKaydet();
            }
        });

        this.btnYazdir.setOnClickListener(v -> {
            yazdirmaPopup(v);
        });

        this.btnVazgec.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * The single Keypad this screen last opened, or null if none has been opened.
     */
    Keypad pad = null;

    /**
     * Does nothing if the current pad already shows for this field. Otherwise it dismisses any
     * earlier pad and opens a new one, so the screen holds at most one Keypad at a time.
     */
    private void keyPad(EditText editText) {
        if (pad != null && pad.getSettedView() == editText) {
            if (pad.isShowing()) return;
        }
        if (pad != null) {
            pad.dismiss();
            pad = null;
        }
        pad = new Keypad();
        pad.setTextPadShow(false);
        pad.setView(editText);
        pad.show(getSupportFragmentManager(), "Keypad");
    }

    /**
     * Ignores insert_id and simply closes the screen.
     */
    private void restart(long insert_id) {
        finish();
    }

    /**
     * Checks permission 714, then a non-empty name, then a non-empty code, and stops at the first
     * failure with a notification. For a new product it saves the product together with one unit
     * built from the unit fields. For an existing product it updates the record and then saves or
     * updates the active unit through birimKaydet.
     */
    private void urunKaydet() {
        if (Tools.personelizin(714) == 0) {
            Tools.bildirim(this, "Ürün kaydetmek için yetkiniz yok.", 0, 0);
        } else if (TextUtils.isEmpty(mTxtUrunAdi.getText().toString())) {
            Tools.bildirim(this, "Ürün adı boş geçilemez!", 0, 0);
        } else if (TextUtils.isEmpty(mTxtUrunKodu.getText().toString())) {
            Tools.bildirim(this, "Ürün kodu boş geçilemez!", 0, 0);
        } else {
            if (mUrunId == 0) {
                // Factor used to store the net price. At rate 18 it is 1.18.
                double kdvKatsayisi = ((Double.valueOf(mTxtKdv.getText().toString()) + 100) / 100);
                Urun u = new Urun(this);
                u.ur_adi = mTxtUrunAdi.getText().toString();
                u.ur_kod = mTxtUrunKodu.getText().toString();
                u.ur_kullbirim = mTxtAnaUrunBirim.getText().toString();
                // This path parses the KDV text with Integer.valueOf, so here it has to be a whole
                // number, while the edit path uses Double.valueOf.
                u.ur_kdv = Integer.valueOf(mTxtKdv.getText().toString());
                // The tag is null until setGrup runs, and in that case ur_grup keeps the value
                // Urun starts with.
                if (mTxtGrup.getTag() != null) {
                    u.ur_grup = (int) mTxtGrup.getTag();
                }
                u.ur_doviz = mTxtAnaUrunParaBirimi.getText().toString();
                UrunBirim ubEkle = new UrunBirim(this);
                ubEkle.setBirim(mTxtBirimTuru.getText().toString());
                ubEkle.setCarpan(Double.valueOf(mTxtCarpan.getText().toString().replaceAll(",", "")));
                ubEkle.setBarkod(mTxtBarkod.getText().toString());
                ubEkle.setBarkodtur(mTxtBarkodTuru.getText().toString());
                // When the price was entered KDV-included, the net price is stored. At rate 18,
                // 118 is stored as 100.
                if (chkKdvDahil.isChecked()) {
                    ubEkle.setSatisfiyat1(Double.valueOf(mTxtFiyat1.getText().toString().replaceAll(",", "")) / kdvKatsayisi);
                } else {
                    ubEkle.setSatisfiyat1(Double.valueOf(mTxtFiyat1.getText().toString().replaceAll(",", "")));
                }
                ubEkle.setSatisfiyat1doviz(mTxtParaBirim1.getText().toString());
                // Saves the product and its first unit together. A result above 0 means success,
                // and -5 means the barcode is already taken.
                long insert_id = u.save(ubEkle);
                if (insert_id > 0) {
                    Tools.bildirim(this, "Ürün Eklendi", 0, 1);
                } else if (insert_id == -5) {
                    Tools.bildirim(this, "Bu barkod daha önce eklenmiş.", 0, 0);
                } else {
                    // Any other result is reported as a duplicate product code and returns early,
                    // so UrunFts is not initialised and the screen stays open for the code to be
                    // changed.
                    Tools.bildirim(this, "Ürün Eklenemedi. Ürün kodu daha önce kullanılmış. Lütfen Ürün kodunuzu değiştirin.", 1, 0);
                    return;
                }
            } else {
                Urun u = new Urun(this);
                // Reloads the full record so that fields not shown on this screen keep their
                // stored values when update() writes it back.
                u = u.getUrun(mUrunId);
                u.ur_adi = mTxtUrunAdi.getText().toString();
                u.ur_kod = mTxtUrunKodu.getText().toString();
                u.ur_kullbirim = mTxtAnaUrunBirim.getText().toString();
                u.ur_kdv = Double.valueOf(mTxtKdv.getText().toString());
                // In edit mode fillUrun always sets this tag, so the cast has a value unless the
                // tag was cleared elsewhere.
                u.ur_grup = (int) mTxtGrup.getTag();
                u.ur_doviz = mTxtAnaUrunParaBirimi.getText().toString();
                // A product already marked "AKTAR" keeps that mark. Any other product is marked
                // "UPDATE", and that value also limits later main-unit changes in popupOlustur.
                u.ur_transfer = u.ur_transfer.equalsIgnoreCase("AKTAR") ? "AKTAR" : "UPDATE";
                long insert_id = u.update();
                // The active unit is saved whatever the product update returned, and it shows its
                // own notification after the one for the product.
                birimKaydet();
                if (insert_id > 0) {
                    Tools.bildirim(this, "Ürün güncellendi.", 0, 1);
                } else {
                    Tools.bildirim(this, "Ürün güncellenemedi.", 0, 0);
                }
            }
            // UrunFts is initialised before the screen closes, whether the save succeeded or
            // failed. A duplicate product code keeps the screen open instead.
            UrunFts ufts = new UrunFts(this);
            ufts.initialize();
            // Closes the screen. The value passed is not used.
            restart(0);
        }
    }

    /**
     * Builds a unit from the unit fields for mUrunId and stores it the same way urunKaydet does:
     * the net price when KDV-included is checked, and commas stripped from numbers. It inserts
     * when the active tab is "Yeni Birim" or the product is new, and otherwise updates the unit
     * behind the selected tab. A result of -5 means a duplicate barcode.
     */
    public void birimKaydet() {
        UrunBirim ubKaydet = new UrunBirim(this);
        ubKaydet.setUrno(mUrunId);
        ubKaydet.setBirim(mTxtBirimTuru.getText().toString());
        ubKaydet.setBarkod(mTxtBarkod.getText().toString());
        ubKaydet.setBarkodtur(mTxtBarkodTuru.getText().toString());
        ubKaydet.setCarpan(Double.valueOf(mTxtCarpan.getText().toString().replaceAll(",", "")));
        double kdvKatsayisi = ((Double.valueOf(mTxtKdv.getText().toString()) + 100) / 100);
        if (chkKdvDahil.isChecked()) {
            ubKaydet.setSatisfiyat1(Double.valueOf(mTxtFiyat1.getText().toString().replaceAll(",", "")) / kdvKatsayisi);
        } else {
            ubKaydet.setSatisfiyat1(Double.valueOf(mTxtFiyat1.getText().toString().replaceAll(",", "")));
        }
        ubKaydet.setSatisfiyat1doviz(mTxtParaBirim1.getText().toString());
        long insert_id;
        // A saved tab whose text was changed by the unit popup is still updated, not inserted,
        // because only the exact "Yeni Birim" text (compared case-insensitively) leads to an
        // insert.
        if (mAktifTab.getText().toString().equalsIgnoreCase("Yeni Birim") || mUrunId == 0) {
            insert_id = ubKaydet.save();
            if (insert_id > 0) {
                Tools.bildirim(this, "Birim Eklendi", 0, 1);
            } else if (insert_id == -5) {
                Tools.bildirim(this, "Bu barkod daha önce eklenmişşş.", 0, 0);
            } else {
                Tools.bildirim(this, "Birim Eklenemedi", 0, 0);
            }
        } else {
            // The update targets the stored unit that tabOlustur or onTabSelected picked for the
            // selected tab.
            ubKaydet.setNo(mAktifBirim.getNo());
            insert_id = ubKaydet.update();
            if (insert_id > 0) {
                Tools.bildirim(this, "Birim Güncellendi", 0, 1);
            } else if (insert_id == -5) {
                Tools.bildirim(this, "Bu barkod daha önce eklenmiş.", 0, 0);
            } else {
                Tools.bildirim(this, "Birim Eklenemedi", 0, 0);
            }
        }
    }

    /**
     * Copies the product's name, code, main unit, currency and KDV into the fields. It keeps the
     * group id in the group field's tag and looks up the group to show its name.
     */
    private void fillUrun() {
        Urun u = new Urun(this);
        u = u.getUrun(this.mUrunId);
        this.mTxtUrunAdi.setText(u.ur_adi);
        this.mTxtUrunKodu.setText(u.ur_kod);
        this.mTxtAnaUrunBirim.setText(u.ur_kullbirim);
        this.mTxtAnaUrunParaBirimi.setText(u.ur_doviz);
        this.mTxtKdv.setText(String.valueOf(u.ur_kdv));
        this.mTxtGrup.setTag(u.ur_grup);
        Grup g = new Grup(this);
        g = g.get(u.ur_grup);
        this.mTxtGrup.setText(g.gr_adi);
    }

    /**
     * Builds the dropdown PopupMenus and their click listeners for unit, main unit, currencies,
     * KDV and barcode type. It runs from onCreate and again on each tab selection. Each run
     * replaces the click listeners on the same fields, so the popups always match the current tab.
     */
    private void popupOlustur() {
        PopupMenu popAnaUrunBirim;
        PopupMenu popAnaParabirim;
        PopupMenu popParabirim1;
        PopupMenu popBarkodTur;
        PopupMenu popKdv;
        PopupMenu popBirim;
        List<Doviz> dl = new Doviz(this).dovizListesi();
        List<KdvDepartman> kdvListesi = new KdvDepartman(this).list();
        Menu popUp;
        // New-product branch: every unit type is offered, and the fields default to the first unit
        // type, currency and KDV rate. These get(0) calls need all three lists to be non-empty.
        if (mUrunId == 0) {
            popBirim = new PopupMenu(this, mTxtBirimTuru);
            popUp = popBirim.getMenu();
            List<UrunBirimTur> turListesi = new UrunBirimTur(this).list();
            for (UrunBirimTur ubt : turListesi) {
                popUp.add(ubt.getAdi());
            }

            mTxtBirimTuru.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBirim.show();
                }
            });

            popBirim.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The first unit of a new product is its main unit, so picking a type renames
                    // the only tab and sets the main unit field as well.
                    mAktifTab.setText(menuItem.getTitle());
                    mTxtBirimTuru.setText(menuItem.getTitle());
                    mTxtAnaUrunBirim.setText(menuItem.getTitle());
                    return false;
                }
            });

            mTxtBirimTuru.setText(turListesi.get(0).getAdi());
            mTxtAnaUrunBirim.setText(turListesi.get(0).getAdi());
            mTxtParaBirim1.setText(dl.get(0).kr_adi);
            mTxtAnaUrunParaBirimi.setText(dl.get(0).kr_adi);
            mTxtKdv.setText(String.valueOf(kdvListesi.get(0).getKdv()));
        } else {
            // The main unit can only be picked from the units the product already has.
            List<UrunBirim> birimListesi = new UrunBirim(this).list(mUrunId);
            popAnaUrunBirim = new PopupMenu(this, mTxtAnaUrunBirim);
            popUp = popAnaUrunBirim.getMenu();
            for (UrunBirim ub : birimListesi) {
                popUp.add(ub.getBirim());
            }

            mTxtAnaUrunBirim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Urun u = new Urun(UrunEkle.this);
                    u = u.getUrun(mUrunId);
                    // Reloads the product on each tap. The main unit may change only when
                    // ur_transfer is non-empty and not "UPDATE"; otherwise a notification is
                    // shown.
                    if (!TextUtils.isEmpty(u.ur_transfer) && !u.ur_transfer.equalsIgnoreCase("UPDATE")) {
                        popAnaUrunBirim.show();
                    } else {
                        Tools.bildirim(v.getContext(), "Sunucuda var olan ürünün ana birimini değiştiremezsiniz!", 0, 0);
                    }
                }
            });

            popAnaUrunBirim.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    mTxtAnaUrunBirim.setText(menuItem.getTitle());
                    return false;
                }
            });
            // The cast picks remove(int index) and drops the active tab's own unit, so its current
            // type stays offered. With units ADET and KOLI and the KOLI tab active, only ADET
            // counts as used. A "Yeni Birim" tab removes nothing, and its price currency defaults
            // to the first currency.
            if (!mAktifTab.getText().toString().equalsIgnoreCase("Yeni Birim")) {
                birimListesi.remove((int) mAktifTab.getTag());
            } else {
                mTxtParaBirim1.setText(dl.get(0).kr_adi);
            }
            List<UrunBirimTur> turListesi = new UrunBirimTur(this).list();

            // Only offer unit types not already used by the product's other units
            List<UrunBirimTur> urunTurOzet = new ArrayList<>();
            for (UrunBirimTur ubt : turListesi) {
                int satirSayisi = 0;
                for (UrunBirim ub : birimListesi) {
                    if (ubt.getAdi().equalsIgnoreCase(ub.getBirim())) {
                        satirSayisi++;
                    }
                }
                if (satirSayisi == 0) {
                    urunTurOzet.add(ubt);
                }
            }

            popBirim = new PopupMenu(this, mTxtBirimTuru);
            popUp = popBirim.getMenu();
            for (UrunBirimTur ubt : urunTurOzet) {
                popUp.add(ubt.getAdi());
            }
            if (mAktifTab.getText().toString().equalsIgnoreCase("Yeni Birim") && !urunTurOzet.isEmpty()) {
                // Defaults the new unit to the first unused type, when there is one.
                mTxtBirimTuru.setText(urunTurOzet.get(0).getAdi());
            }
            mTxtBirimTuru.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Urun u = new Urun(UrunEkle.this);
                    u = u.getUrun(mUrunId);
                    // The unit popup opens when the product passes the same transfer check as the
                    // main-unit popup, or when the active tab is not the main unit. The tab text
                    // is compared case-insensitively with ur_kullbirim.
                    if ((!TextUtils.isEmpty(u.ur_transfer) && !u.ur_transfer.equalsIgnoreCase("UPDATE")) || !mAktifTab.getText().toString().equalsIgnoreCase(u.ur_kullbirim)) {
                        popBirim.show();
                    } else {
                        Tools.bildirim(v.getContext(), "Sunucuda var olan ürünün ana birimini değiştiremezsiniz!", 0, 0);
                    }
                }
            });

            popBirim.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // A "Yeni Birim" tab keeps its text, so insert detection and the
                    // single-new-tab check still see it as unsaved. A saved tab is renamed to the
                    // chosen type.
                    if (!mAktifTab.getText().toString().equalsIgnoreCase("Yeni Birim"))
                        mAktifTab.setText(menuItem.getTitle());
                    mTxtBirimTuru.setText(menuItem.getTitle());
                    Urun u = new Urun(UrunEkle.this);
                    u = u.getUrun(mUrunId);
                    // Edits to the main unit carry over to the main unit field. The "Yeni Birim"
                    // condition matters because mAktifBirim still holds the previously shown
                    // stored unit while a new tab is active.
                    if (u.ur_kullbirim.equalsIgnoreCase(mAktifBirim.getBirim()) && !mAktifTab.getText().toString().equalsIgnoreCase("Yeni Birim")) {
                        mTxtAnaUrunBirim.setText(menuItem.getTitle());
                    }
                    return false;
                }
            });
        }
        // Both currency popups offer every currency from the same list, and the chosen name is
        // written into their fields.
        popAnaParabirim = new PopupMenu(this, mTxtAnaUrunParaBirimi);
        popUp = popAnaParabirim.getMenu();
        for (Doviz d : dl) {
            popUp.add(d.kr_adi);
        }
        mTxtAnaUrunParaBirimi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popAnaParabirim.show();
            }
        });
        popAnaParabirim.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                mTxtAnaUrunParaBirimi.setText(menuItem.getTitle());
                return false;
            }
        });

        popParabirim1 = new PopupMenu(this, mTxtParaBirim1);
        popUp = popParabirim1.getMenu();
        for (Doviz d : dl) {
            popUp.add(d.kr_adi);
        }
        mTxtParaBirim1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popParabirim1.show();
            }
        });
        popParabirim1.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                mTxtParaBirim1.setText(menuItem.getTitle());
                return false;
            }
        });

        // Offers each rate as text, and that text is what the KDV-included checkbox, tabOlustur
        // and the save paths later parse.
        popKdv = new PopupMenu(this, mTxtKdv);
        popUp = popKdv.getMenu();
        for (KdvDepartman kd : kdvListesi) {
            popUp.add(String.valueOf(kd.getKdv()));
        }

        mTxtKdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popKdv.show();
            }
        });
        popKdv.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                mTxtKdv.setText(menuItem.getTitle());
                return false;
            }
        });

        // Barcode types form a fixed list. The chosen title is stored as the unit's barcode type.
        popBarkodTur = new PopupMenu(this, mTxtBarkodTuru);
        popUp = popBarkodTur.getMenu();
        popUp.add("EAN-8");
        popUp.add("EAN-13");
        popUp.add("UPC-A");
        popUp.add("ITF-14");
        popUp.add("UPC-E");
        popUp.add("S205");
        popUp.add("I2O5");
        popUp.add("I25");
        popUp.add("POSTNET");
        popUp.add("CODABAR");
        popUp.add("CODE128");
        popUp.add("CODE39");
        popUp.add("CODE93");
        popUp.add("GRAMAJ");
        popUp.add("ADETLI");
        popUp.add("TUTARLI");
        mTxtBarkodTuru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBarkodTur.show();
            }
        });
        popBarkodTur.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                mTxtBarkodTuru.setText(menuItem.getTitle());
                return false;
            }
        });
    }

    /**
     * Offers six label options, but only when the barcode field is non-empty. A pick reloads the
     * product and its units and refuses a tab whose tag is not below the saved unit count. With 2
     * saved units, a "Yeni Birim" tab tagged 2 is refused. Options are matched by their title
     * text, so the titles added here and the comparisons below must stay identical.
     */
    private void yazdirmaPopup(View v) {
        if (!TextUtils.isEmpty(mTxtBarkod.getText().toString())) {
            PopupMenu popBarkodTur = new PopupMenu(UrunEkle.this, v);
            popBarkodTur.getMenu().add("Raf Etiketi");
            popBarkodTur.getMenu().add("Ürün Etiketi");
            popBarkodTur.getMenu().add("Miadlı Ürün Etiketi");
            popBarkodTur.getMenu().add("Barkod Yazıcı 1 (Prn)");
            popBarkodTur.getMenu().add("Barkod Yazıcı 2 (Prn)");
            popBarkodTur.getMenu().add("Barkod Yazıcı 3 (Prn)");

            popBarkodTur.setOnMenuItemClickListener(item -> {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                Urun urun = new Urun(UrunEkle.this);
                urun = urun.getUrun(mUrunId);
                List<UrunBirim> urunBirim = new UrunBirim(UrunEkle.this).list(mUrunId);
                if ((int) mAktifTab.getTag() >= urunBirim.size()) {
                    Toast.makeText(UrunEkle.this, "Kaydedilmemiş birim yazdırılamaz.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (item.getTitle().toString().equalsIgnoreCase("Raf Etiketi")) {
                    // Shelf and product labels read their design and printer from the default
                    // SharedPreferences. The design falls back to "1" and the printer to
                    // DEFAULT_SERI_YAZICI.
                    String dizayn = preferences.getString(WebpossAyar.RAF_ETIKET_DIZAYN, "1");
                    String yazici = preferences.getString(WebpossAyar.RAF_ETIKET_YAZICI, WebpossAyar.DEFAULT_SERI_YAZICI);
                    UrunEtiketYazdir etiketYazdir = new UrunEtiketYazdir(UrunEkle.this);
                    etiketYazdir.setUrunNo(mUrunId).setUrunBirim(urunBirim.get((int) mAktifTab.getTag()).getBirim()).setYazici(yazici).setDizayn(dizayn).print();
                } else if (item.getTitle().toString().equalsIgnoreCase("Ürün Etiketi")) {
                    String dizayn = preferences.getString(WebpossAyar.URUN_ETIKET_DIZAYN, "1");
                    String yazici = preferences.getString(WebpossAyar.URUN_ETIKET_YAZICI, WebpossAyar.DEFAULT_SERI_YAZICI);
                    UrunEtiketYazdir etiketYazdir = new UrunEtiketYazdir(UrunEkle.this);
                    // The product label also adds two template variables that both hold ur_fiyat
                    // formatted to three decimals.
                    etiketYazdir.setUrunNo(mUrunId)
                            .setUrunBirim(urunBirim.get((int) mAktifTab.getTag()).getBirim())
                            .setYazici(yazici).setDizayn(dizayn)
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.TUTARHANELI, Tools.decimalFormat(urun.ur_fiyat, "#,###,###,##0.000")})
                            .degiskenEkle(new String[]{UrunEtiketYazdir.Degiskenler.FIYATHANELI, Tools.decimalFormat(urun.ur_fiyat, "#,###,###,##0.000")})
                            .print();
                } else if (item.getTitle().toString().equalsIgnoreCase("Miadlı Ürün Etiketi")) {
                    UrunYazdir yazdirDialog = new UrunYazdir();
                    yazdirDialog.setUrun(urun);
                    yazdirDialog.setUrunBirim(urunBirim.get((int) mAktifTab.getTag()));
                    yazdirDialog.show(getSupportFragmentManager(), "Ürün Yazdır");
                } else if (item.getTitle().toString().equalsIgnoreCase("Barkod Yazıcı 1 (Prn)")) {
                    // The three printer options differ only in the printer number, "1", "2" or
                    // "3", passed to ArgoxYazdir.
                    ArgoxYazdir argoxYazdir = new ArgoxYazdir();
                    argoxYazdir.setUrun(urun);
                    argoxYazdir.setYazici("1");
                    argoxYazdir.setUrunBirim(urunBirim.get((int) mAktifTab.getTag()));
                    argoxYazdir.show(getSupportFragmentManager(), "Ürün Yazdır");
                } else if (item.getTitle().toString().equalsIgnoreCase("Barkod Yazıcı 2 (Prn)")) {
                    ArgoxYazdir argoxYazdir = new ArgoxYazdir();
                    argoxYazdir.setUrun(urun);
                    argoxYazdir.setYazici("2");
                    argoxYazdir.setUrunBirim(urunBirim.get((int) mAktifTab.getTag()));
                    argoxYazdir.show(getSupportFragmentManager(), "Ürün Yazdır");
                } else if (item.getTitle().toString().equalsIgnoreCase("Barkod Yazıcı 3 (Prn)")) {
                    ArgoxYazdir argoxYazdir = new ArgoxYazdir();
                    argoxYazdir.setUrun(urun);
                    argoxYazdir.setYazici("3");
                    argoxYazdir.setUrunBirim(urunBirim.get((int) mAktifTab.getTag()));
                    argoxYazdir.show(getSupportFragmentManager(), "Ürün Yazdır");
                }
                return false;
            });
            popBarkodTur.show();
        } else {
            Toast.makeText(this, "Barkodu olmayan ürün yazdırılamaz.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the unit tabs. A new product gets one tab named after the first unit type, with tag
     * 0. An existing product gets one tab per stored unit in list order, tagged with its position,
     * and the first one fills the unit fields. The selection listener later reads urunBirims at
     * the tab's tag, so tags and list positions must match.
     */
    private void tabOlustur() {
        List<UrunBirim> urunBirims = new UrunBirim(this).list(this.mUrunId);
        List<UrunBirimTur> turListesi = new UrunBirimTur(this).list();
        if (mUrunId == 0) {
            TabLayout.Tab tab = birimTabs.newTab();
            tab.setText(turListesi.get(0).getAdi());
            tab.setTag(0);
            mAktifTab = tab;
            this.birimTabs.addTab(tab);
        } else {
            int tabIndex = 0;
            for (final UrunBirim ub : urunBirims) {
                TabLayout.Tab tab = birimTabs.newTab();
                tab.setText(ub.getBirim());
                tab.setTag(tabIndex);
                if (tabIndex == 0) {
                    mAktifTab = tab;
                    // kdvOrani holds the parsed KDV text. A rate of 18 gives factor 1.18 when
                    // the box is checked and 1 otherwise, so a stored 100.00 shows as 118.00.
                    double kdvOrani = Double.valueOf(mTxtKdv.getText().toString());
                    double kdvKatsayisi = chkKdvDahil.isChecked() ? ((kdvOrani + 100) / 100) : 1;
                    mAktifBirim = ub;
                    // The stored price is net, and the factor from the comment above turns it into
                    // the value shown.
                    mTxtFiyat1.setText(Tools.decimalFormat(ub.getSatisfiyat1() * kdvKatsayisi, Tools.getFormat(Tools.FIYAT_ONDALIK)));
                    mTxtParaBirim1.setText(ub.getSatisfiyat1doviz());
                    mTxtCarpan.setText(Tools.decimalFormat(ub.getCarpan(), null));
                    mTxtBirimTuru.setText(ub.getBirim());
                    mTxtBarkodTuru.setText(ub.getBarkodtur());
                    mTxtBarkod.setText(ub.getBarkod());
                }
                ++tabIndex;
                this.birimTabs.addTab(tab);
            }
        }
        // Registered after the initial tabs are added, which is why the loop above fills the first
        // tab's fields directly instead of relying on this listener.
        this.birimTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mAktifTab = tab;
                if (!tab.getText().toString().equalsIgnoreCase("Yeni Birim")) {
                    // Uses the same KDV-included factor as at load, so the price shown for each
                    // saved unit matches the checkbox state.
                    double kdvOrani = Double.valueOf(mTxtKdv.getText().toString());
                    double kdvKatsayisi = chkKdvDahil.isChecked() ? ((kdvOrani + 100) / 100) : 1;
                    mAktifBirim = urunBirims.get((int) tab.getTag());
                    mTxtFiyat1.setText(Tools.decimalFormat(urunBirims.get((int) tab.getTag()).getSatisfiyat1() * kdvKatsayisi, Tools.getFormat(Tools.FIYAT_ONDALIK)));
                    mTxtParaBirim1.setText(urunBirims.get((int) tab.getTag()).getSatisfiyat1doviz());
                    mTxtCarpan.setText(Tools.decimalFormat(urunBirims.get((int) tab.getTag()).getCarpan(), null));
                    mTxtBirimTuru.setText(urunBirims.get((int) tab.getTag()).getBirim());
                    mTxtBarkodTuru.setText(urunBirims.get((int) tab.getTag()).getBarkodtur());
                    mTxtBarkod.setText(urunBirims.get((int) tab.getTag()).getBarkod());
                } else {
                    mTxtFiyat1.setText(Tools.decimalFormat(0, Tools.getFormat(Tools.FIYAT_ONDALIK)));
                    mTxtCarpan.setText("1");
                    mTxtBarkodTuru.setText("EAN-13");
                    mTxtBarkod.setText("");
                }
                // Rebuilds the popups so that the unit types on offer and the defaults follow the
                // newly selected tab.
                popupOlustur();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_urun_ekle, mMenu);
        // Adding a unit is offered only for an existing product, so a new product always has
        // exactly one unit tab.
        mMenu.findItem(R.id.urunEkle).setVisible((this.mUrunId) > 0);
        return true;
    }

    /**
     * Clears the name, code or barcode field, chosen by the clicked view's id. Any other id does
     * nothing.
     */
    public void clearText(View v) {
        switch (v.getId()) {
            case R.id.adClear:
                mTxtUrunAdi.setText("");
                break;
            case R.id.kodClear:
                mTxtUrunKodu.setText("");
                break;
            case R.id.barkodClear:
                mTxtBarkod.setText("");
                break;
        }
    }
}
