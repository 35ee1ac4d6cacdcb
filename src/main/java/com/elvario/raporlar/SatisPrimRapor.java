/*
 * Launches RaporSonuc for "satisPrimRapor", passing the condition array as params. A "sube" extra
 * is included only for branch ids of zero or above.
 */
package com.elvario.raporlar;

import android.content.Intent;

import com.elvario.R;

public class SatisPrimRapor extends BaseRapor {

    public SatisPrimRapor() {
        setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);
    }

    @Override
    void onSubmit(String params, int subeId) {
        Intent intent = new Intent(getContext(), RaporSonuc.class);
        intent.putExtra("rapor", "satisPrimRapor");
        intent.putExtra("params", params);

        if (subeId > -1) {
            intent.putExtra("sube", subeId);
        }

        startActivity(intent);
    }

}
