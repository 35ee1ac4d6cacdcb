/*
 * After the user confirms, removes the locally stored Belge, Nakit and KrediKarti rows for each
 * duplicate document id, all keyed by the same id, then closes the dialog and reports the result.
 */
package com.elvario.modules;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elvario.models.Belge;
import com.elvario.models.KrediKarti;
import com.elvario.models.Nakit;

import java.util.List;

class DublicateSilListener implements DialogInterface.OnClickListener {

    final DokunmatikSatisTransferListener listener;
    final List<Long> dublicates;

    DublicateSilListener(final DokunmatikSatisTransferListener listener, final List<Long> dublicates) {
        this.listener = listener;
        this.dublicates = dublicates;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (Long belge : dublicates) {
            new Belge(listener.activity.getBaseContext()).delete(belge);
            new Nakit(listener.activity.getBaseContext()).delete(belge);
            new KrediKarti(listener.activity.getBaseContext()).delete(belge);
        }
        dialog.cancel();
        // The reported number is the size of the id list, not a count of rows actually deleted.
        Toast.makeText(listener.activity, dublicates.size() + " adet belge silindi.", Toast.LENGTH_SHORT).show();
    }
}
