/*
 * Sends the filter JSON to RaporSonuc under report name "satisRapor". The branch id goes in as
 * "sube" only when it is not the -1 "TÜMÜ" entry.
 */
package com.elvario.raporlar;

import android.content.Intent;

import com.elvario.R;

public class SatisRapor extends BaseRapor {

    public SatisRapor() {
        setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);
    }

    @Override
    void onSubmit(String params, int subeId) {
        Intent intent = new Intent(getContext(), RaporSonuc.class);
        intent.putExtra("rapor", "satisRapor");
        intent.putExtra("params", params);

        if (subeId > -1) {
            intent.putExtra("sube", subeId);
        }

        startActivity(intent);
    }


}
