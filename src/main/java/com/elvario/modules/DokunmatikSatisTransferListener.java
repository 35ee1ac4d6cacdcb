/*
 * Handles the result of a document transfer for the DokunmatikSatis sales screen. A failed
 * transfer shows only a short notice. When at least one record is transferred, it notifies the
 * user, logs the transfer under the current user's number, depot and branch, and can start one of
 * two print routines on the activity. When nothing is transferred, it shows a report dialog. If
 * duplicate document ids came back, that dialog offers a confirmed deletion through
 * DublicateSilListener.
 */
package com.elvario.modules;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.elvario.kullanici.Kullanici;
import com.elvario.models.TransferModel;
import com.elvario.utils.Tools;

import java.util.List;

class DokunmatikSatisTransferListener implements TransferModel.TransferListener {

    final DokunmatikSatis activity;
    /**
     * Both flags are fixed at construction: yazdirma decides whether anything is printed after a
     * successful send, and yildiz chooses yildizYazdir over okYazdir.
     */
    final boolean yazdirma, yildiz;

    DokunmatikSatisTransferListener(final DokunmatikSatis activity, final boolean yazdirma, final boolean yildiz) {
        this.activity = activity;
        this.yazdirma = yazdirma;
        this.yildiz = yildiz;
    }

    @Override
    public void onError(String error) {
        Tools.bildirim(activity, "Gönderilemedi...", 0, 0);
    }

    @Override
    public void onComplete(int aktarilanKayit, String hataliKayitlar, List<Long> dublicates) {
        // Only a positive count counts as success, so zero transferred records opens the report
        // dialog even when no error text was given.
        if (aktarilanKayit > 0) {
            Tools.bildirim(activity, aktarilanKayit + " Belge Gönderildi...", 0, 1);
            Tools.transferLogStatus(activity, "Webposs Oto Veri Gönder", Kullanici.getNo(), Kullanici.getDepo(), Kullanici.getSubeNo());
            if (yazdirma) {
                if (yildiz) {
                    activity.yildizYazdir();
                } else {
                    activity.okYazdir();
                }
            }
        } else {
            String mesaj = "";
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The message stays empty when hataliKayitlar is null or empty, so the dialog can
            // appear with only a title and buttons.
            if (!TextUtils.isEmpty(hataliKayitlar)) {
                mesaj = "\n\n" + hataliKayitlar;
            }
            builder.setTitle("Gönderim Raporu");
            builder.setMessage(mesaj);
            // Deletion is offered only for a non-empty duplicate list, and a second dialog must
            // confirm it; passing this lets the delete listener reach the activity.
            if (dublicates != null && dublicates.size() > 0) {
                builder.setPositiveButton("Verileri Sil", (dialog, which) -> {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                    builder1.setTitle("Uyarı!");
                    builder1.setMessage("Sunucuya aktarılmış olan faturalar cihazdan silinsin mi?");
                    builder1.setNegativeButton("Hayır", null);
                    builder1.setPositiveButton("Evet", new DublicateSilListener(this, dublicates));
                    builder1.create().show();
                });
            }
            builder.setNegativeButton("Kapat", null);
            builder.create().show();
        }
    }
}
