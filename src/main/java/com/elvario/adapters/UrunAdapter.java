/*
 * Binds a list of Urun entries into a RecyclerView as clickable cards and picks each card's kind
 * from the entry. A null entry becomes a loading spinner, and ur_kod values "grup", "grupGeri" and
 * "grupMain" become group, back and main tiles; any other value is an ordinary product. Clicks go
 * to an urunClickListener, so the hosting screen decides what to load next. Product cards show the
 * name with optional stock and the unit with an optional VAT-inclusive price. A long press opens a
 * popup that prints labels through ESCPos on a serial port, opens an ArgoxYazdir dialog on the
 * FragmentManager from setFragmentManager, or shows a larger image. Display preferences are read
 * once, in the constructors.
 */
package com.elvario.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ceylonlabs.imageviewpopup.ImagePopup;
import com.elvario.R;
import com.elvario.database.DatabaseHelper;
import com.elvario.dialogs.ArgoxYazdir;
import com.elvario.models.Ayarlar;
import com.elvario.models.Grup;
import com.elvario.models.Urun;
import com.elvario.models.UrunBirim;
import com.elvario.printer.ESCPos;
import com.elvario.printer.UsbOutpuStream;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.utils.CursorCache;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;
import com.elvario.utils.images.ImageLoad;

import java.io.IOException;
import java.util.ArrayList;

public class UrunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives every tile click. Only the two- and three-argument constructors set it.
     */
    urunClickListener mListener;
    /**
     * View type for non-null entries, which get the adapter_urun_group card layout.
     */
    private final int VIEW_ITEM = 1;
    /**
     * View type for null entries, which get the progres_spinner layout, so a null placed in mDatas
     * shows as a spinner row.
     */
    private final int VIEW_PROG = 0;
    /**
     * Read from the default SharedPreferences in each constructor (default false). When true,
     * product names carry a "(Stok: ...)" suffix.
     */
    private boolean stokEnvanterGoster;
    /**
     * Read once per constructor (default true). When false, the price card shows only the unit,
     * with no price or currency.
     */
    private boolean stokFiyatGoster;
    private boolean urunAyrinti = false;
    /**
     * Used for resources, preferences, database helpers, model lookups and the popup menu. It is
     * kept for the adapter's whole life.
     */
    public Context mContext;
    /**
     * The backing list. The third constructor and addAll store the caller's list reference itself,
     * so both sides see the same ArrayList.
     */
    public ArrayList<Urun> mDatas = new ArrayList<>();

    /**
     * Host for the ArgoxYazdir dialogs opened from the "Barkod Yazıcı" menu items. It is set only
     * through setFragmentManager.
     */
    FragmentManager manager;

    /**
     * Size passed to setTextSize for product and group names; the Android setTextSize(float)
     * overload takes scaled pixels.
     */
    float txtSizeNormal = 18;
    /**
     * Smaller name size used once a product image has loaded, so the name fits beside the picture.
     */
    float txtSizeMini = 13;

    /**
     * Builds an adapter with no listener and an empty list. Tiles bound by it still call mListener
     * on click.
     */
    public UrunAdapter(Context _context) {
        mContext = _context;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        stokEnvanterGoster = sharedPreferences.getBoolean(WebpossAyar.STOK_ENVANTER, false);
        stokFiyatGoster = sharedPreferences.getBoolean(WebpossAyar.STOKFIYAT, true);

        // Screens reported as "normal" by Tools.getScreenSize get 12 and 8 instead of 18 and 13.
        if (Tools.getScreenSize(mContext).equalsIgnoreCase("normal")) {
            txtSizeNormal = 12;
            txtSizeMini = 8;
        }
    }

    /**
     * Must be set before a "Barkod Yazıcı" menu item is chosen, because the dialog is shown on
     * this manager.
     */
    public void setFragmentManager(FragmentManager m) {
        manager = m;
    }

    /**
     * Same preference and text-size setup as the one-argument constructor, plus the click
     * listener.
     */
    public UrunAdapter(Context _context, urunClickListener listener) {
        mContext = _context;
        mListener = listener;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        stokEnvanterGoster = sharedPreferences.getBoolean(WebpossAyar.STOK_ENVANTER, false);
        stokFiyatGoster = sharedPreferences.getBoolean(WebpossAyar.STOKFIYAT, true);

        if (Tools.getScreenSize(mContext).equalsIgnoreCase("normal")) {
            txtSizeNormal = 12;
            txtSizeMini = 8;
        }
    }

    /**
     * Uses _datas directly as mDatas rather than copying it.
     */
    public UrunAdapter(Context _context, ArrayList<Urun> _datas, urunClickListener listener) {
        mDatas = _datas;
        mContext = _context;
        mListener = listener;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        stokEnvanterGoster = sharedPreferences.getBoolean(WebpossAyar.STOK_ENVANTER, false);
        stokFiyatGoster = sharedPreferences.getBoolean(WebpossAyar.STOKFIYAT, true);

        if (Tools.getScreenSize(mContext).equalsIgnoreCase("normal")) {
            txtSizeNormal = 12;
            txtSizeMini = 8;
        }
    }

    public urunClickListener getListener() {
        return mListener;
    }

    /**
     * Replaces the entry at pos and rebinds only that row; pos must already exist in the list.
     */
    public void setItem(Urun urun, int pos) {
        mDatas.set(pos, urun);
        notifyItemChanged(pos);
    }

    /**
     * Appends at the end and reports the new last index: with 4 entries, the new one lands at
     * index 4 and notifyItemInserted(4) is sent.
     */
    public void add(Urun _urun) {
        mDatas.add(_urun);
        notifyItemInserted(mDatas.size() - 1);
    }

    /**
     * Removes the entry and lets RecyclerView animate the later rows up by one.
     */
    public void remove(int position) {
        mDatas.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Prepends a synthetic back tile named after the current group. ur_grup carries gr_parent_id,
     * so a click on the tile can load the parent group.
     */
    public void geriButton(Grup grup) {
        Urun urun = new Urun(mContext);
        urun.ur_adi = grup.gr_adi;
        urun.ur_kod = "grupGeri";
        urun.ur_grup = grup.gr_parent_id;

        mDatas.add(0, urun);
        // Every existing row shifts down by one, so the whole list is refreshed instead of a
        // single insert.
        notifyDataSetChanged();
    }

    /**
     * Prepends a synthetic "grupMain" tile at index 0. If geriButton is called afterwards, the
     * back tile ends up in front of it.
     */
    public void mainButton() {
        Urun urun = new Urun(mContext);
        urun.ur_adi = "Main";
        urun.ur_kod = "grupMain";

        mDatas.add(0, urun);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference rather than appending to it; insert is the appending variant.
     */
    public void addAll(ArrayList<Urun> _datas) {
        mDatas = _datas;
        notifyDataSetChanged();
    }

    /**
     * Appends the given entries to the current list and refreshes everything.
     */
    public void insert(ArrayList<Urun> _datas) {
        mDatas.addAll(_datas);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry selects the spinner layout; anything else selects the card layout.
        return mDatas.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Fills one card according to its kind. Group and back tiles build Grup objects on click, and
     * products get a price line and a long-press print menu.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Holders are recycled, so each bind first restores the default icon, visibility, text
        // size and long-click state. Without this, a card reused from a back tile or a product
        // with an image would keep those leftovers.
        if (holder instanceof UrunAdapter.ViewHolder) {

            final UrunAdapter.ViewHolder v = (ViewHolder) holder;

            v.imageButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_arrow_back_grey_36dp));
            v.rlUrAdi.setVisibility(View.VISIBLE);
            v.rlGeriButton.setVisibility(View.GONE);

            v.progressBar.setVisibility(View.GONE);
            v.imgUrun.setVisibility(View.GONE);
            v.imgGrp.setVisibility(View.GONE);
            v.txtUrunAdi.setTextSize(txtSizeNormal);
            v.cvUrun.setOnLongClickListener(null);

            // In a group tile, ur_no holds the group id. The value -1 stands for a favourites
            // group that is built locally instead of being read with Grup.get.
            if (mDatas.get(position).ur_kod.equals("grup")) {

                v.llFiyat.setVisibility(View.GONE);
                v.txtUrunAdi.setText(mDatas.get(position).ur_adi);
                v.cvUrun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Grup grup;
                        if (mDatas.get(position).ur_no == -1) {
                            grup = new Grup(mContext);
                            grup.gr_adi = "FAVORİ";
                            grup.gr_id = -1;
                        } else {
                            grup = new Grup(mContext).get(mDatas.get(position).ur_no);
                        }

                        mListener.onGrupClick(grup);
                    }
                });

                // Group tiles get a light grey card, and the product image is swapped for the
                // group image view.
                v.cvUrun.setCardBackgroundColor(mContext.getResources().getColor(R.color.md_grey_100));

                v.imgUrun.setVisibility(View.GONE);
                v.imgGrp.setVisibility(View.VISIBLE);

                // The group is read again by ur_no only to get its image file name.
                String gr_resim = new Grup(mContext).get(mDatas.get(position).ur_no).gr_resim_yolu;

                // Both a null value and the literal text "null" mean the group has no image, so
                // imgGrp is cleared.
                if (gr_resim != null && !gr_resim.equals("null")) {

                    // The image file is resolved under "pictures/" through Tools.createFile and
                    // decoded on the binding thread.
                    String imagePath = Tools.createFile("pictures/" + gr_resim).getPath();
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    v.imgGrp.setImageBitmap(bitmap);
                } else {
                    v.imgGrp.setImageDrawable(null);
                }

            } else if (mDatas.get(position).ur_kod.equalsIgnoreCase("grupGeri")) {
                // A back tile shows the current group's name with the back arrow icon and hides
                // the price area.
                v.txtUrunAdi.setText(mDatas.get(position).ur_adi);
                v.llFiyat.setVisibility(View.GONE);
                v.rlGeriButton.setVisibility(View.VISIBLE);

                v.cvUrun.setCardBackgroundColor(mContext.getResources().getColor(R.color.md_grey_200));

                v.cvUrun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Loads the parent group stored in ur_grup by geriButton and passes it to
                        // grupGeri.
                        Grup grup = new Grup(mContext).get(mDatas.get(position).ur_grup);
                        mListener.grupGeri(grup);
                    }
                });


            } else if (mDatas.get(position).ur_kod.equalsIgnoreCase("grupMain")) {

                // The main tile reuses the back-button layout with a different icon and hides the
                // name area completely.
                v.imageButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_more_horiz_grey_36dp));
                v.llFiyat.setVisibility(View.GONE);
                v.rlGeriButton.setVisibility(View.VISIBLE);
                v.rlUrAdi.setVisibility(View.GONE);

                v.cvUrun.setCardBackgroundColor(mContext.getResources().getColor(R.color.md_grey_200));

                v.cvUrun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.grupMain();
                    }
                });


            } else {

                // Only a non-empty image name that is neither "urundefault.png" nor the text
                // "null" starts a download. Otherwise imgUrun and the spinner stay hidden, as set
                // at the top of the bind.
                if (mDatas.get(position).ur_resim != null
                        && !mDatas.get(position).ur_resim.equalsIgnoreCase("urundefault.png")
                        && !mDatas.get(position).ur_resim.equalsIgnoreCase("null")
                        && !TextUtils.isEmpty(mDatas.get(position).ur_resim)) {
                    v.progressBar.setVisibility(View.VISIBLE);
                    v.imgUrun.setVisibility(View.VISIBLE);

                    // Base image address stored in the Session under "resimLink"; it defaults to
                    // an empty string.
                    String resimLink = new Session(mContext).getString("resimLink", "");

                    // The base link and thumbnail prefix are dropped when "http" appears after the start
                    String add = resimLink + "tmb128_";
                    if (resimLink.indexOf("http") > 0) {
                        add = "";
                    }

                    // With a base that starts with "http", indexOf returns 0, so the prefix is
                    // kept and the result is base + "tmb128_" + file name. With an empty base, the
                    // result is just "tmb128_" + file name.
                    resimLink = add + mDatas.get(position).ur_resim;

                    // ImageLoad fills imgUrun and drives the row's progress bar; its callbacks
                    // only adjust the name size.
                    new ImageLoad(mContext, resimLink, v.imgUrun, v.progressBar, new ImageLoad.ImageLoadListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            v.txtUrunAdi.setTextSize(txtSizeNormal);
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                            // The name shrinks to txtSizeMini only when the callback's flag is
                            // true; an error puts it back to txtSizeNormal.
                            if (arg1) {
                                v.txtUrunAdi.setTextSize(txtSizeMini);
                            }
                        }
                    });
                }

                // A fresh popup is built on every bind and anchored to the card. Its item handler
                // is attached later, on long press.
                final PopupMenu popupMenu = new PopupMenu(mContext, v.cvUrun);
                Menu menu = popupMenu.getMenu();

                // The four label and printer items appear only for products with a non-empty
                // ur_barcode. "Ürün Resim Göster" is always added.
                if (mDatas.get(position).ur_barcode != null && !mDatas.get(position).ur_barcode.equalsIgnoreCase("")) {
                    menu.add("Raf Etiketi Yazdır");
                    menu.add("Ürün Etiketi Yazdır");
                    menu.add("Barkod Yazıcı 1");
                    menu.add("Barkod Yazıcı 2");
                    menu.add("Barkod Yazıcı 3");
                }

                menu.add("Ürün Resim Göster");

                // The "fiyat_ondalik" setting picks the number format: 3 uses the fixed pattern
                // with grouping and three decimals, and any other value passes null to
                // Tools.decimalFormat.
                int basamak = new Ayarlar(mContext).getInt("fiyat_ondalik");

                if (basamak == 3) {
                    // Positive and negative stock are wrapped in different HTML font colours
                    // through Html.fromHtml. Zero stock is shown as plain text with no colour.
                    if (stokEnvanterGoster) {
                        if (mDatas.get(position).envanter > 0) {
                            v.txtUrunAdi.setText(Html.fromHtml(String.format("%s <font color=#536DFE>(Stok: %s)</font>", mDatas.get(position).ur_adi, Tools.decimalFormat(mDatas.get(position).envanter, "#,###,###,##0.000"))));
                        } else if (mDatas.get(position).envanter < 0) {
                            v.txtUrunAdi.setText(Html.fromHtml(String.format("%s <font color=#E53935>(Stok: %s)</font>", mDatas.get(position).ur_adi, Tools.decimalFormat(mDatas.get(position).envanter, "#,###,###,##0.000"))));
                        } else {
                            v.txtUrunAdi.setText(String.format("%s (Stok: %s)", mDatas.get(position).ur_adi, Tools.decimalFormat(mDatas.get(position).envanter, "#,###,###,##0.000")));
                        }
                    } else {
                        v.txtUrunAdi.setText(String.format("%s", mDatas.get(position).ur_adi));
                    }
                } else {
                    if (stokEnvanterGoster) {
                        if (mDatas.get(position).envanter > 0) {
                            v.txtUrunAdi.setText(Html.fromHtml(String.format("%s <font color=#536DFE>(Stok: %s)</font>", mDatas.get(position).ur_adi, Tools.decimalFormat(mDatas.get(position).envanter, null))));
                        } else if (mDatas.get(position).envanter < 0) {
                            v.txtUrunAdi.setText(Html.fromHtml(String.format("%s <font color=#E53935>(Stok: %s)</font>", mDatas.get(position).ur_adi, Tools.decimalFormat(mDatas.get(position).envanter, null))));
                        } else {
                            v.txtUrunAdi.setText(String.format("%s (Stok: %s)", mDatas.get(position).ur_adi, Tools.decimalFormat(mDatas.get(position).envanter, null)));
                        }
                    } else {
                        v.txtUrunAdi.setText(String.format("%s", mDatas.get(position).ur_adi));
                    }
                }

                v.llFiyat.setVisibility(View.VISIBLE);
                v.rlGeriButton.setVisibility(View.GONE);

                // Turns the VAT rate into a multiplier: ur_kdv 18 gives (100 + 18) / 100 = 1.18,
                // so a base price of 10.00 is shown as 11.80.
                double kdvCarpan = (100.0 + mDatas.get(position).ur_kdv) / 100.0;

                // urunFiyat holds the base price as text at index 0 and the currency code at index
                // 1. Double.valueOf throws NumberFormatException if index 0 is not numeric.
                String urunfiyat[] = mDatas.get(position).urunFiyat;

                double bfiyat = Double.valueOf(urunfiyat[0]);
                String dcinsi = urunfiyat[1];

                // The currency code is turned into the display symbol used on the card; the
                // printed labels use the raw code dcinsi.
                final String dsimge = Tools.dovizSimge(dcinsi);

                if (basamak == 3) {
                    if (stokFiyatGoster) {
                        // Card text is "unit - price symbol", with the price already multiplied by
                        // kdvCarpan.
                        v.txtFiyat.setText(String.format("%s - %s %s", mDatas.get(position).ur_kullbirim, Tools.decimalFormat(bfiyat * kdvCarpan, "#,###,###,##0.000"), dsimge));
                    } else {
                        v.txtFiyat.setText(String.format("%s", mDatas.get(position).ur_kullbirim));
                    }
                } else {
                    if (stokFiyatGoster) {
                        v.txtFiyat.setText(String.format("%s - %s %s", mDatas.get(position).ur_kullbirim, Tools.decimalFormat(bfiyat * kdvCarpan, null), dsimge));
                    } else {
                        v.txtFiyat.setText(String.format("%s", mDatas.get(position).ur_kullbirim));
                    }
                }

                v.cvUrun.setCardBackgroundColor(mContext.getResources().getColor(R.color.md_white_1000));

                // Reads the holder's current adapter position at click time, so a row that has
                // moved still reports its own entry. NO_POSITION, which is returned while the row
                // is being removed or laid out, is ignored.
                v.cvUrun.setOnClickListener(v1 -> {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        mListener.onUrunClick(mDatas.get(pos));
                    }
                });

                // The barcode is looked up for the product number and its display unit. Each long
                // press attaches a new item handler to the popup, replacing the previous one.
                v.cvUrun.setOnLongClickListener(v1 -> {

                    final String barkod = mDatas.get(position).getBarcode(mDatas.get(position).ur_no, mDatas.get(position).ur_kullbirim);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // The first tbsirket row gives the company name printed on the labels,
                            // passed through Tools.ingilizcelestir. With an empty table, an empty
                            // line is printed.
                            String si_unvan = "";
                            String statment = "SELECT si_unvan FROM tbsirket LIMIT 1 ";
                            DatabaseHelper db = new DatabaseHelper(mContext);
                            Cursor cursor = new CursorCache().queryCache(statment, db.getReadableDatabase());

                            if (cursor.moveToFirst()) {
                                si_unvan = cursor.getString(cursor.getColumnIndex("si_unvan"));
                                si_unvan = Tools.ingilizcelestir(si_unvan);
                            }

                            // A serial communicator is built for the port named in the
                            // ADISYON1_SERI preference on every menu choice, even for the dialog
                            // and image items. It is opened if needed and closed at the end of the
                            // handler.
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                            String ADISYON1_SERI = sharedPreferences.getString(WebpossAyar.ADISYON1_SERI, "");
                            final SerialCommunicator seriPort = new SerialCommunicatorFactory()
                                    .factory(ADISYON1_SERI, new SerialCommunicator.CommunicatorListener() {
                                        @Override
                                        public void onReceive(String data, SerialCommunicator serialCommunicator) {
                                            // A reply from the device closes the port; errors are
                                            // shown as a short toast.
                                            serialCommunicator.close();
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            if (!seriPort.isOpen()) {
                                seriPort.open();
                            }
                            ESCPos escPos = new ESCPos(new UsbOutpuStream(seriPort));

                            // Barcode height comes from a preference stored as text, defaulting to
                            // "30"; Integer.valueOf throws if the stored text is not a whole
                            // number.
                            int yukseklik = Integer.valueOf(sharedPreferences.getString(WebpossAyar.BARKOD_YUKSEKLIK, "30"));


                            // ESC/POS settings apply to the text sent after them, so the order
                            // matters. The name is printed centred at size 1. The price at size 48
                            // and the currency code at size 16 go to store, and the bare print()
                            // follows. Bold is then dropped for the company line and a CODE128
                            // barcode with no readable text below it.
                            if (item.getTitle().equals("Raf Etiketi Yazdır")) {
                                try {

                                    escPos.escInit();
                                    escPos.resetToDefault();
                                    escPos.setJustification(ESCPos.JUSTIFY_CENTER);
                                    escPos.setCharacterSize(1);
                                    escPos.print(Tools.ingilizcelestir(mDatas.get(position).ur_adi));
                                    escPos.setBold(true);
                                    escPos.setLineSpacingDefault();

                                    escPos.setCharacterSize(48);
                                    escPos.store(Tools.decimalFormat((bfiyat * kdvCarpan), null));

                                    escPos.setCharacterSize(16);
                                    escPos.store(dcinsi);

                                    escPos.print();

                                    escPos.setBold(false);
                                    escPos.setCharacterSize(0);
                                    escPos.print(si_unvan);

                                    escPos.printBarcode(barkod, ESCPos.CODE128, yukseklik, ESCPos.BARCODE_WIDTH2, ESCPos.BARCODE_FONT_B, ESCPos.HRI_NO);

                                    escPos.feed(1);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } else if (item.getTitle().equals("Ürün Etiketi Yazdır")) {
                                try {
                                    escPos.escInit();
                                    escPos.resetToDefault();
                                    escPos.setJustification(ESCPos.JUSTIFY_CENTER);
                                    escPos.print(Tools.ingilizcelestir(mDatas.get(position).ur_adi));
                                    escPos.setBold(true);
                                    escPos.setLineSpacingDefault();

                                    escPos.setCharacterSize(416);
                                    escPos.store(Tools.decimalFormat((bfiyat * kdvCarpan), null));
                                    escPos.store(dcinsi);

                                    escPos.print();
                                    escPos.setBold(false);

                                    escPos.setCharacterSize(0);
                                    escPos.print(si_unvan);

                                    escPos.printBarcode(barkod, ESCPos.CODE128, yukseklik, ESCPos.BARCODE_WIDTH2, ESCPos.BARCODE_FONT_B, ESCPos.HRI_NO);

                                    escPos.feed(1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } else if (item.getTitle().toString().equalsIgnoreCase("Barkod Yazıcı 1")) {

                                ArgoxYazdir argoxYazdir = new ArgoxYazdir();
                                argoxYazdir.setUrun(mDatas.get(position));
                                argoxYazdir.setYazici("1");
                                argoxYazdir.setUrunBirim(new UrunBirim(mContext).get(mDatas.get(position).ur_no, mDatas.get(position).ur_kullbirim));

                                argoxYazdir.show(manager, "Ürün Yazdır");

                            } else if (item.getTitle().toString().equalsIgnoreCase("Barkod Yazıcı 2")) {
                                ArgoxYazdir argoxYazdir = new ArgoxYazdir();
                                argoxYazdir.setUrun(mDatas.get(position));
                                argoxYazdir.setYazici("2");
                                argoxYazdir.setUrunBirim(new UrunBirim(mContext).get(mDatas.get(position).ur_no, mDatas.get(position).ur_kullbirim));

                                argoxYazdir.show(manager, "Ürün Yazdır");


                            } else if (item.getTitle().toString().equalsIgnoreCase("Barkod Yazıcı 3")) {
                                ArgoxYazdir argoxYazdir = new ArgoxYazdir();
                                argoxYazdir.setUrun(mDatas.get(position));
                                argoxYazdir.setYazici("3");
                                argoxYazdir.setUrunBirim(new UrunBirim(mContext).get(mDatas.get(position).ur_no, mDatas.get(position).ur_kullbirim));

                                argoxYazdir.show(manager, "Ürün Yazdır");

                            } else if (item.getTitle().toString().equalsIgnoreCase("Ürün Resim Göster")) {

                                // Same address rule as the card thumbnail, but with the larger
                                // "tmb256_" prefix.
                                String resimLink = new Session(mContext).getString("resimLink", "");

                                String add = resimLink + "tmb256_";
                                if (resimLink.indexOf("http") > 0) {
                                    add = "";
                                }

                                resimLink = add + mDatas.get(position).ur_resim;

                                // Shows the image full screen through Picasso, with no close icon;
                                // a tap on the image closes it.
                                final ImagePopup imagePopup = new ImagePopup(mContext);
                                imagePopup.setBackgroundColor(Color.WHITE);    // Optional
                                imagePopup.setFullScreen(true); // Optional
                                imagePopup.setHideCloseIcon(true);  // Optional
                                imagePopup.setImageOnClickClose(true);  // Optional

                                imagePopup.initiatePopupWithPicasso(resimLink);
                                imagePopup.viewPopup();
                            }

                            // Runs after every branch, including the ones that never write to the
                            // port.
                            seriPort.close();

                            return true;
                        }
                    });
                    popupMenu.show();
                    return true;
                });
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including synthetic group, back and main tiles and null spinner
        // placeholders.
        return mDatas.size();
    }


    /**
     * Inflates one of the two layouts chosen by getItemViewType; VIEW_PROG is the fallback for any
     * other type value.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_urun_group, parent, false);
            vh = new UrunAdapter.ViewHolder(v);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progres_spinner, parent, false);
            vh = new UrunAdapter.ProgressViewHolder(v);
        }
        return vh;
    }

    /**
     * Holder for the spinner row; onBindViewHolder only switches its bar to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.loading_spinner);
        }
    }

    /**
     * Callbacks for the four tile kinds. onGrupClick also receives the locally built favourites
     * group with gr_id -1, grupGeri receives the parent group, and grupMain carries no data.
     */
    public interface urunClickListener {
        public void onUrunClick(Urun urun);

        public void onGrupClick(Grup grup);

        public void grupGeri(Grup grup);

        public void grupMain();

    }

    /**
     * Looks each child view up once so binding does not search the layout again; all four tile
     * kinds share this one layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtUrunAdi;
        public TextView txtFiyat;
        public CardView cvUrun;
        public RelativeLayout rlGeriButton;
        public RelativeLayout rlUrAdi;
        public LinearLayout llFiyat;

        /**
         * Shows the back arrow for back tiles and the more-horizontal icon for the main tile.
         */
        public ImageView imageButton;
        /**
         * Filled by ImageLoad with the product thumbnail; it stays hidden for products without a
         * usable image name.
         */
        public NetworkImageView imgUrun;
        public ImageView imgGrp;
        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);

            txtUrunAdi = (TextView) itemView.findViewById(R.id.txtUrunAdi);
            txtFiyat = (TextView) itemView.findViewById(R.id.txtFiyat);
            cvUrun = (CardView) itemView.findViewById(R.id.cvUrun);

            rlGeriButton = (RelativeLayout) itemView.findViewById(R.id.rlGeriButon);
            rlUrAdi = (RelativeLayout) itemView.findViewById(R.id.rlUrAdi);
            llFiyat = (LinearLayout) itemView.findViewById(R.id.llFiyat);

            imageButton = (ImageView) itemView.findViewById(R.id.imageButton);

            imgUrun = (NetworkImageView) itemView.findViewById(R.id.imgUrun);
            imgGrp = (ImageView) itemView.findViewById(R.id.imgGrp);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

        }
    }
}
