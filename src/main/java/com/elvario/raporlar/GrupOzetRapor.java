/*
 * Opens RaporSonuc for the "ozetRaporUrun" report with the JSON filter conditions. The branch id
 * is added only when a real branch, not "TÜMÜ", was chosen.
 */
package com.elvario.raporlar;

import android.content.Intent;

import com.elvario.R;

public class GrupOzetRapor extends BaseRapor {

    public GrupOzetRapor() {
        setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);
    }

    @Override
    void onSubmit(String params, int subeId) {
        Intent intent = new Intent(getContext(), RaporSonuc.class);
        intent.putExtra("rapor", "ozetRaporUrun");
        intent.putExtra("params", params);

        if (subeId > -1) {
            intent.putExtra("sube", subeId);
        }

        startActivity(intent);
    }

}
