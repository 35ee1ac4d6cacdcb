/*
 * Shows the lines of a sales basket (Sepet rows) as cards in a RecyclerView and turns taps on them
 * into edits of those rows and calls to a SepetListener. The caller supplies the list, a
 * FragmentManager for the UrunAyrinti detail dialog and flags such as waiter mode. isGarson must
 * be set before holders are created, because onCreateViewHolder and the ViewHolder constructor
 * read it to pick the layout and the plus/minus buttons. onBindViewHolder colors each card, shows
 * or hides buttons by document type, order status and Tools.personelizin results, and builds the
 * VAT-inclusive price line. Rows whose sp_durum is SP_KAYDEDILDI in a RESTORAN_SATIS document are
 * cancelled through an HTTP request; other rows are deleted from the local database.
 */
package com.elvario.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.database.DatabaseHelper;
import com.elvario.dialogs.UrunAyrinti;
import com.elvario.models.Belge;
import com.elvario.models.Sepet;
import com.elvario.models.Urun;
import com.elvario.utils.Connect;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SepetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller, not copied: the constructor and addAll store the given reference,
     * and add, remove and clear change it in place.
     */
    public List<Sepet> mDatas;
    public SepetListener mSepetListener;
    /**
     * Read once in the constructor, so a later change to the preference only applies to a new
     * adapter or a direct assignment.
     */
    public String mServerIp;
    /**
     * When false, select only stores the position and redraws; it never opens a dialog.
     */
    public boolean urunAyrintiDialog = true;
    public int dialogTheme = R.style.AppThemeDialog;
    /**
     * Read once at construction; when true and urunKodu is on, the code line shows the unit
     * barcode instead of the product code.
     */
    boolean sepetBarkodGoster = false;
    /**
     * select opens its dialog only when this is true, the row is a SATIS_FATURASI line and its
     * barcode type is GRAMAJ.
     */
    boolean restoranUrunAyrinti = false;
    Context mContext;
    FragmentManager manager;
    SharedPreferences prefs;
    /**
     * The last detail dialog opened. select dismisses it before opening a new one, but the card
     * tap handler replaces it without dismissing it.
     */
    UrunAyrinti urunAyrinti;
    private Session mSession;
    /**
     * Starts at 0, so the first row is highlighted before anything is selected.
     */
    private int selected;
    private boolean urunKodu = true;
    /**
     * Also decides whether the ViewHolder looks up btnArttir and btnEksilt. Holders that already
     * exist keep the layout they were created with.
     */
    private boolean isGarson;
    private boolean numpadShow = true;

    public SepetAdapter(Context _context, ArrayList<Sepet> _datas, SepetListener _SepetListener) {
        mDatas = _datas;
        mContext = _context;
        mSepetListener = _SepetListener;
        mSession = new Session(_context);
        prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        mServerIp = prefs.getString(WebpossAyar.SOCKET, "192.168.0.15");
        sepetBarkodGoster = prefs.getBoolean(_context.getResources().getString(R.string.key_sepet_barcode_goster), false);
        restoranUrunAyrinti = prefs.getBoolean(WebpossAyar.EKLE_URUN_AYRINTI, false);
    }

    public void setUrunKodu(boolean urunKodu) {
        this.urunKodu = urunKodu;
    }

    public void setFragmentManager(FragmentManager m) {
        this.manager = m;
    }

    /**
     * Empties the shared list in place, so the caller's list is emptied too.
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Adopts the given list as the backing list without copying it.
     */
    public void addAll(ArrayList<Sepet> _datas) {
        mDatas = _datas;
        notifyDataSetChanged();
    }

    /**
     * Inserts at the top so the newest line appears first. The stored selected index is not
     * shifted, so the highlight stays on the same index.
     */
    public void add(Sepet sepet) {
        mDatas.add(0, sepet);
        notifyItemInserted(0);
    }

    public void setUrunAyrintiDialog(boolean urunAyrintiDialog) {
        this.urunAyrintiDialog = urunAyrintiDialog;
    }

    public void setDialogTheme(int dialogTheme) {
        this.dialogTheme = dialogTheme;
    }

    /**
     * Stores the position and redraws every row. When dialogs are enabled and the list is not
     * empty, it also calls onSelect with true and opens the detail dialog for GRAMAJ invoice rows.
     */
    public void select(int position) {
        selected = position;

        if (!urunAyrintiDialog) {
            notifyDataSetChanged();
            return;
        }
        if (mDatas.size() > 0) {
            new Urun(mContext).getUrun(mDatas.get(position).sp_urno);
            if (mDatas.get(position).bl_izahat.equalsIgnoreCase(Belge.SATIS_FATURASI) && mDatas.get(position).bi_barkodturu.equalsIgnoreCase("GRAMAJ") && restoranUrunAyrinti) {
                mSepetListener.onSelect(mDatas.get(position), true);
                // Dismissing the previous dialog first keeps at most one detail dialog open from
                // this path.
                if (urunAyrinti != null)
                    urunAyrinti.dismiss();
                urunAyrinti = new UrunAyrinti();
                urunAyrinti.setListener(new UrunAyrinti.ClickListener() {
                    @Override
                    public void onClick(int id) {

                    }

                    @Override
                    public void onClose(int id, boolean enter) {
                        // Any close, whether entered or not, only forwards dialogClose; the id and
                        // the enter flag are ignored.
                        mSepetListener.dialogClose();
                    }
                });
                urunAyrinti.setSepet(mDatas.get(position));
                urunAyrinti.setNumpadModal(false);
                urunAyrinti.setNumpadShow(numpadShow);
                urunAyrinti.show(manager, "Ürün Ayrıntı");
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The click handlers capture position and sepet when the row is bound, so they act on the row
     * as it was at that moment.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final Sepet sepet = mDatas.get(position);

        // Color precedence: a cancelled row (sp_iptal 1) is red; otherwise a GRAMAJ or ADETLI row
        // with zero quantity is amber; otherwise the selected row is blue and the others white.
        // Restaurant rows may override this below.
        if (sepet.sp_iptal == 1) {
            ((ViewHolder) holder).cvSepet.setCardBackgroundColor(mContext.getResources().getColor(R.color.md_red_200));
        } else if ((sepet.bi_barkodturu.equalsIgnoreCase("GRAMAJ") || sepet.bi_barkodturu.equalsIgnoreCase("ADETLI")) && sepet.sp_adet == 0) {
            ((ViewHolder) holder).cvSepet.setCardBackgroundColor(mContext.getResources().getColor(R.color.md_amber_300));
        } else {
            if (selected == position)
                ((ViewHolder) holder).cvSepet.setCardBackgroundColor(mContext.getResources().getColor(R.color.md_blue_100));
            else
                ((ViewHolder) holder).cvSepet.setCardBackgroundColor(mContext.getResources().getColor(R.color.md_white_1000));
        }

        // sp_siparisdurum picks the one status button that is shown. Null hides all three and
        // forces white; HAZIR, HAZIRLANIYOR and TAMAMLANDI each show their own button; any other
        // value turns the card black.
        if (sepet.bl_izahat.equalsIgnoreCase(Belge.RESTORAN_SATIS)) {
            if (mDatas.get(position).sp_siparisdurum == null) {
                ((ViewHolder) holder).cvSepet.setCardBackgroundColor(mContext.getResources().getColor(R.color.md_white_1000));
                ((ViewHolder) holder).btnHazirlaniyor.setVisibility(View.GONE);
                ((ViewHolder) holder).btnTamamlandi.setVisibility(View.GONE);
                ((ViewHolder) holder).btnHazir.setVisibility(View.GONE);

            } else if (mDatas.get(position).sp_siparisdurum.equalsIgnoreCase("HAZIR")) {
                ((ViewHolder) holder).btnHazir.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).btnHazirlaniyor.setVisibility(View.GONE);
                ((ViewHolder) holder).btnTamamlandi.setVisibility(View.GONE);

            } else if (mDatas.get(position).sp_siparisdurum.equalsIgnoreCase("HAZIRLANIYOR")) {
                ((ViewHolder) holder).btnHazirlaniyor.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).btnHazir.setVisibility(View.GONE);
                ((ViewHolder) holder).btnTamamlandi.setVisibility(View.GONE);

            } else if (mDatas.get(position).sp_siparisdurum.equalsIgnoreCase("TAMAMLANDI")) {
                ((ViewHolder) holder).btnTamamlandi.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).btnHazir.setVisibility(View.GONE);
                ((ViewHolder) holder).btnHazirlaniyor.setVisibility(View.GONE);

            } else
                ((ViewHolder) holder).cvSepet.setCardBackgroundColor(mContext.getResources().getColor(R.color.md_black_1000));

            ((ViewHolder) holder).btnHazir.setOnClickListener(view -> {
                // The HAZIR button advances the order to TAMAMLANDI, then select redraws so the
                // TAMAMLANDI button replaces it.
                sepet.updateSiparisDurum("TAMAMLANDI");
                select(position);
            });

        } else {
            ((ViewHolder) holder).btnHazirlaniyor.setVisibility(View.GONE);
            ((ViewHolder) holder).btnTamamlandi.setVisibility(View.GONE);
            ((ViewHolder) holder).btnHazir.setVisibility(View.GONE);

        }

        // The code is cut to 20 characters plus an ellipsis: a 25-character code shows its first
        // 20 characters followed by three dots.
        String sp_urkod = mDatas.get(position).sp_urkod;

        if (sp_urkod.length() > 20) {
            sp_urkod = sp_urkod.substring(0, 20);
            sp_urkod += "...";
        }

        ((ViewHolder) holder).cvSepet.setTag(new int[]{mDatas.get(position).sp_urno, position});
        ((ViewHolder) holder).cvSepet.setOnClickListener((v) -> {

            // In waiter mode a tap does nothing on RESTORAN_SATIS rows whose sp_durum is
            // SP_KAYDEDILDI.
            if (sepet.bl_izahat.equalsIgnoreCase(Belge.RESTORAN_SATIS) && sepet.sp_durum == Sepet.SP_KAYDEDILDI && isGarson)
                return;

            // Unlike select, a tap opens the detail dialog whatever urunAyrintiDialog, the
            // document type or the barcode type say, and it applies dialogTheme.
            mSepetListener.onSelect(mDatas.get(position), true);
            urunAyrinti = new UrunAyrinti();
            urunAyrinti.setListener(new UrunAyrinti.ClickListener() {
                @Override
                public void onClick(int id) {

                }

                @Override
                public void onClose(int id, boolean enter) {
                    mSepetListener.dialogClose();
                }
            });
            urunAyrinti.setSepet(mDatas.get(position));
            urunAyrinti.setTheme(dialogTheme);
            urunAyrinti.setNumpadModal(false);
            urunAyrinti.setNumpadShow(numpadShow);
            urunAyrinti.show(manager, "Ürün Ayrıntı");
            // selected is set directly instead of through select, which could open a second dialog
            // for a GRAMAJ invoice row.
            selected = position;
            notifyDataSetChanged();
        });

        ((ViewHolder) holder).cvSepet.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press does nothing on saved restaurant rows and on cancelled rows.
                if (sepet.bl_izahat.equalsIgnoreCase(Belge.RESTORAN_SATIS) && sepet.sp_durum == Sepet.SP_KAYDEDILDI)
                    return false;

                if (sepet.sp_iptal == 1)
                    return false;

                // onSelect gets false here, then select may open the GRAMAJ dialog. Returning
                // false leaves the long click unconsumed, so the context menu built by the
                // ViewHolder can still appear.
                mSepetListener.onSelect(mDatas.get(position), false);
                selected = position;
                select(selected);
                return false;
            }
        });

        PopupMenu menu = new PopupMenu(mContext, ((ViewHolder) holder).btnSil);
        menu.getMenuInflater().inflate(R.menu.popup_test, menu.getMenu());
        Menu menu1 = menu.getMenu();

        // Invoice rows get a cancel/restore toggle. An active row shows the close icon and the
        // delete button; a cancelled row shows the restore icon and hides delete. The permission
        // checks below then override both.
        if (sepet.bl_izahat.equalsIgnoreCase(Belge.SATIS_FATURASI)) {
            ((ViewHolder) holder).btnIptal.setVisibility(View.VISIBLE);

            if (sepet.sp_iptal == 0) {
                ((ViewHolder) holder).btnIptal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_close_24dp));
                ((ViewHolder) holder).btnSil.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).btnIptal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_gerial));
                ((ViewHolder) holder).btnSil.setVisibility(View.GONE);
            }


            ((ViewHolder) holder).btnIptal.setOnClickListener(v -> {
                // A result of 0 from Tools.personelizin(1585) blocks the toggle with a toast. The
                // same check below decides whether btnIptal is shown at all.
                if (Tools.personelizin(1585) == 0) {
                    Toast.makeText(mContext, "Bu işlem için yetkiniz yok.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // kalemIptal cancels an active row and kalemGeriAl restores a cancelled one. Then
                // every row is redrawn and onDelete is called.
                if (sepet.sp_iptal == 0)
                    sepet.kalemIptal();
                else
                    sepet.kalemGeriAl();

                notifyDataSetChanged();
                mSepetListener.onDelete();
            });


            // This replaces the visibility set in the sp_iptal branch, so a cancelled row's delete
            // button is shown again whenever Tools.personelizin(1305) is non-zero.
            if (Tools.personelizin(1305) == 0) {
                ((ViewHolder) holder).btnSil.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).btnSil.setVisibility(View.VISIBLE);
            }

            if (Tools.personelizin(1585) == 0) {
                ((ViewHolder) holder).btnIptal.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).btnIptal.setVisibility(View.VISIBLE);
            }
        } else {
            ((ViewHolder) holder).btnIptal.setVisibility(View.GONE);
            // The buttons are null outside waiter mode, so this check is needed. Rows whose
            // sp_durum is SP_KAYDEDILDI hide them and keep no handlers.
            if (((ViewHolder) holder).btnArttir != null) {
                if (mDatas.get(position).sp_durum == Sepet.SP_KAYDEDILDI) {
                    ((ViewHolder) holder).btnArttir.setVisibility(View.GONE);
                    ((ViewHolder) holder).btnEksilt.setVisibility(View.GONE);
                } else {
                    ((ViewHolder) holder).btnArttir.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).btnEksilt.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).btnArttir.setOnClickListener(view -> {
                        // Adds one to the quantity, redraws through select and calls onDelete.
                        sepet.updateAdet(sepet.sp_adet + 1.0, false);
                        select(position);
                        mSepetListener.onDelete();
                    });
                    ((ViewHolder) holder).btnEksilt.setOnClickListener(view -> {
                        // Only quantities above 1 drop by one. At 1 or below nothing happens; 1.5
                        // becomes 0.5.
                        if (sepet.sp_adet > 1) {
                            sepet.updateAdet(sepet.sp_adet - 1.0, false);
                            select(position);
                            mSepetListener.onDelete();
                        }
                    });
                }
            }
        }

        MenuItem tart = menu1.findItem(R.id.tart);
        tart.setVisible(false);

        // Delete icon: red close for saved restaurant rows, plain close for other restaurant rows,
        // the delete icon for everything else.
        if (sepet.bl_izahat.equalsIgnoreCase(Belge.RESTORAN_SATIS) && sepet.sp_durum == Sepet.SP_KAYDEDILDI) {
            ((ViewHolder) holder).btnSil.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_close_red_24dp));
        } else if (sepet.bl_izahat.equalsIgnoreCase(Belge.RESTORAN_SATIS)) {
            ((ViewHolder) holder).btnSil.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_close_24dp));
        } else
            ((ViewHolder) holder).btnSil.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_sil));

        ((ViewHolder) holder).btnSil.setOnClickListener((v) -> {

            // Saved restaurant rows are cancelled on the server after a permission check and a
            // confirmation. All other rows are deleted locally after a confirmation.
            if (sepet.bl_izahat.equalsIgnoreCase(Belge.RESTORAN_SATIS) && sepet.sp_durum == Sepet.SP_KAYDEDILDI) {

                if (Tools.personelizin(1585) == 0) {
                    Toast.makeText(mContext, "İptal yetkiniz yok.", Toast.LENGTH_SHORT).show();
                    return;
                }

                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("İptal etmek istiyor musunuz?")
                        .setTitle("Uyarı!")
                        .setPositiveButton("Sil", (dialogInterface, i) -> {
                            // The user cannot cancel the progress dialog; it stays up until
                            // onComplete or onError dismisses it.
                            final ProgressDialog progressDialog = new ProgressDialog(mContext);
                            progressDialog.setTitle("İptal Ediliyor");
                            progressDialog.setMessage("Ürün iptal ediliyor. Lütfen bekleyiniz...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            Connect connect = new Connect(mContext, new Connect.ConnectInterface() {
                                @Override
                                public void onComplete(JSONObject output) {
                                    try {
                                        // A sonuc of -1 means the cancel failed. Any other value
                                        // cancels the row locally with iptal and kalemIptal. A
                                        // JSONException is only printed, and finally still calls
                                        // onIptal and dismisses the progress dialog.
                                        if (Long.valueOf(output.getString("sonuc")) == -1)
                                            Toast.makeText(mContext, "Ürün iptal edilemedi.", Toast.LENGTH_SHORT).show();
                                        else {
                                            sepet.iptal(sepet.sp_id);
                                            sepet.kalemIptal();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } finally {
                                        mSepetListener.onIptal(sepet);
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onError(String message) {
                                    // After an error or timeout the row is left unchanged, but
                                    // onIptal is still called.
                                    Toast.makeText(mContext, "Ürün iptal edilemedi. Zaman aşımına uğradı.", Toast.LENGTH_SHORT).show();
                                    mSepetListener.onIptal(sepet);
                                    progressDialog.dismiss();
                                }
                            });

                            HashMap<String, String> params = new HashMap<>();
                            params.put("request", "satirIptal");
                            // Sends the server id when it is greater than 0, otherwise the local
                            // sp_id.
                            params.put("id", String.valueOf(sepet.sp_serverid > 0 ? sepet.sp_serverid : sepet.sp_id));
                            connect.setUrl("http://" + mServerIp + ":7715/");
                            // The timeout preference is stored as seconds in a string; the default
                            // "5" gives 5000 ms.
                            connect.setTimeout(Integer.valueOf(preferences.getString(WebpossAyar.TIMEOUT, "5")) * 1000);
                            connect.setParams(params);
                            connect.requestStart();

                        })
                        .setNegativeButton("Vazgeç", null)
                        .create();
                dialog.show();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("Ürünü silmek istiyor musunuz?")
                        .setTitle("Uyarı!")
                        .setPositiveButton("Sil", (dialogInterface, i) -> {
                            // Deletes the row from the database by sp_id, then removes it from the
                            // list at the captured position and redraws every row.
                            new Sepet(mContext).delete(mDatas.get(position).sp_id);
                            mDatas.remove(position);
                            notifyDataSetChanged();
                            mSepetListener.onDelete();
                        })
                        .setNegativeButton("Vazgeç", null)
                        .create();
                dialog.show();
            }


        });

        // Turns a VAT percentage into a multiplier: sp_kdv 18 gives 1.18 and sp_kdv 0 gives 1.0.
        double kdvCarpan = (mDatas.get(position).sp_kdv + 100.0) / 100.0;

        ((ViewHolder) holder).txtUrunAdi.setText(mDatas.get(position).sp_uradi);

        // The code line is hidden when urunKodu is off. With sepetBarkodGoster it shows the unit
        // barcode, or the shortened code if the barcode is null or empty. Otherwise it shows the
        // shortened code followed by sp_durum, always in brackets.
        if (urunKodu) {
            if (sepetBarkodGoster) {
                String bar = new Urun(mContext).getBarcode(mDatas.get(position).sp_urno, mDatas.get(position).sp_birim);
                ((ViewHolder) holder).txtKod.setText(String.format("[%s]", !TextUtils.isEmpty(bar) ? bar : sp_urkod));
            } else {
                ((ViewHolder) holder).txtKod.setText(String.format("[%s]", sp_urkod + " " + mDatas.get(position).sp_durum));
            }
        } else
            ((ViewHolder) holder).txtKod.setVisibility(View.GONE);


        double sp_iskonto = mDatas.get(position).sp_iskonto;
        double sp_iskonto2 = mDatas.get(position).sp_iskonto2;
        double sp_iskonto3 = mDatas.get(position).sp_iskonto3;
        double sp_iskonto4 = mDatas.get(position).sp_iskonto4;

        String iskontolar = "";
        // Only positive discounts are listed, each followed by a space. For example, sp_iskonto 10
        // and sp_iskonto3 5 give "10.0 5.0 ", which becomes "(%10.0 5.0)" below.
        if (sp_iskonto > 0 || sp_iskonto2 > 0 || sp_iskonto3 > 0 || sp_iskonto4 > 0) {
            iskontolar += "" + (sp_iskonto > 0 ? sp_iskonto + " " : "");
            iskontolar += "" + (sp_iskonto2 > 0 ? sp_iskonto2 + " " : "");
            iskontolar += "" + (sp_iskonto3 > 0 ? sp_iskonto3 + " " : "");
            iskontolar += "" + (sp_iskonto4 > 0 ? sp_iskonto4 : "");
        }

        if (!TextUtils.isEmpty(iskontolar)) {
            iskontolar = "%" + iskontolar.trim();
            iskontolar = String.format("(%s)", iskontolar);
        }

        ((ViewHolder) holder).txtIskonto.setText(iskontolar);

        // The discount view is hidden when no discount is positive, so it takes no space.
        if (TextUtils.isEmpty(iskontolar))
            ((ViewHolder) holder).txtIskonto.setVisibility(View.GONE);
        else
            ((ViewHolder) holder).txtIskonto.setVisibility(View.VISIBLE);

        // Total is quantity times the VAT-inclusive price: 2 units at sp_fiyat 10 with sp_kdv 20
        // show 12 per unit and 24 in total. Each number uses its own decimal-places format
        // setting.
        double miktar = mDatas.get(position).sp_adet;
        double fiyatKdvli = (mDatas.get(position).sp_fiyat * kdvCarpan);
        double toplam = miktar * fiyatKdvli;

        ((ViewHolder) holder).txtAdetFiyat.setText(Html.fromHtml(String.format(
                "<font color=#D32F2F>%s</font> %s x %s = %s",
                Tools.decimalFormat(sepet.sp_adet, Tools.getFormat(Tools.STOKBIRIM_ONDALIK)),
                sepet.sp_birim, Tools.decimalFormat(fiyatKdvli, Tools.getFormat(Tools.FIYAT_ONDALIK)),
                Tools.decimalFormat(toplam, Tools.getFormat(Tools.TUTAR_ONDALIK))
        )));

        // The name is set again on every bind above, so the note is appended only once.
        if (sepet.bl_izahat.equalsIgnoreCase(Belge.RESTORAN_SATIS) && !TextUtils.isEmpty(mDatas.get(position).sp_aciklama))
            ((ViewHolder) holder).txtUrunAdi.append("\n(" + mDatas.get(position).sp_aciklama + ")");
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<Sepet> getDatas() {
        return mDatas;
    }

    /**
     * The layout follows isGarson at the time the holder is created.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutRes = R.layout.adapter_sepet;
        if (isGarson)
            layoutRes = R.layout.adapter_sepet_garson;

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ViewHolder(view);
    }

    public void setNumpadShow(boolean numpadShow) {
        this.numpadShow = numpadShow;
    }

    /**
     * Affects only holders created after this call.
     */
    public void setGarson(boolean garson) {
        isGarson = garson;
    }

    /**
     * onDelete follows quantity, cancel-toggle and delete changes. dialogClose follows a detail
     * dialog closing. onSelect follows a tap (true) or long press (false). onIptal follows every
     * server cancel attempt, whatever its outcome.
     */
    public interface SepetListener {
        void onDelete();

        void dialogClose();

        void onSelect(Sepet sepet, boolean secili);

        void onTart(Sepet sepet);

        void onIptal(Sepet sepet);
    }

    /**
     * Holds one row's views and builds that row's context menu. btnArttir and btnEksilt are looked
     * up only in waiter mode and otherwise stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public TextView txtUrunAdi;
        public TextView txtKod;
        public TextView txtIskonto;
        public TextView txtAdetFiyat;
        public CardView cvSepet;
        public ImageButton btnSil, btnIptal, btnArttir, btnEksilt;
        public TextView textSiparisDurum;
        public ImageButton btnHazir, btnHazirlaniyor, btnTamamlandi;

        public ViewHolder(View itemView) {
            super(itemView);
            txtUrunAdi = (TextView) itemView.findViewById(R.id.txtUrunAdi);
            txtKod = (TextView) itemView.findViewById(R.id.txtKod);
            txtIskonto = (TextView) itemView.findViewById(R.id.txtIskonto);
            txtAdetFiyat = (TextView) itemView.findViewById(R.id.txtAdetFiyat);
            cvSepet = (CardView) itemView.findViewById(R.id.cvSepet);
            btnSil = (ImageButton) itemView.findViewById(R.id.btnSil);
            btnIptal = (ImageButton) itemView.findViewById(R.id.btnIptal);
            btnArttir = isGarson ? (ImageButton) itemView.findViewById(R.id.btnArttir) : null;
            btnEksilt = isGarson ? (ImageButton) itemView.findViewById(R.id.btnEksilt) : null;
            textSiparisDurum = (TextView) itemView.findViewById(R.id.textSiparisDurum);
            btnHazir = (ImageButton) itemView.findViewById(R.id.btnHazir);
            btnHazirlaniyor = (ImageButton) itemView.findViewById(R.id.btnHazirlaniyor);
            btnTamamlandi = (ImageButton) itemView.findViewById(R.id.btnTamamlandi);

            itemView.setOnCreateContextMenuListener(this);
        }


        /**
         * Nothing is added for cancelled rows. Otherwise each unit row found in tburunbirim for
         * the product and branch adds an item with the row's sp_id (cast to int) as id, bi_no as
         * order and bi_birim as title.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            if (mDatas.get(getPosition()).sp_iptal == 1)
                return;

            // When the session has no branch stored, -1 is used, and the query matches that value
            // as it is.
            int sube = new Session(mContext).getInt("sube", -1);
            SQLiteDatabase database = new DatabaseHelper(mContext).getReadableDatabase();

            String sql = "SELECT bi_birim,bi_no " +
                    "FROM tburunbirim " +
                    "WHERE bi_urno=" + mDatas.get(getPosition()).sp_urno +
                    " AND bi_sube=" + sube;

            Cursor rs = database.rawQuery(sql, null);
            try {
                if (rs.moveToFirst()) {
                    do {
                        menu.add(0, (int) mDatas.get(getPosition()).sp_id, rs.getInt(rs.getColumnIndex("bi_no")), rs.getString(rs.getColumnIndex("bi_birim")));
                    } while (rs.moveToNext());
                }
            } finally {
                // The cursor and the database are closed in finally, even if reading fails.
                rs.close();
                database.close();
            }
        }
    }

}
