/*
 * Starts RaporSonuc with report name "ozetRapor" and the filter JSON. The "sube" extra is left out
 * when the branch id is -1, meaning all branches.
 */
package com.elvario.raporlar;

import android.content.Intent;

import com.elvario.R;

public class OzetRapor extends BaseRapor {

    public OzetRapor() {
        setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);
    }

    @Override
    void onSubmit(String params, int subeId) {
        Intent intent = new Intent(getContext(), RaporSonuc.class);
        intent.putExtra("rapor", "ozetRapor");
        intent.putExtra("params", params);

        if (subeId > -1) {
            intent.putExtra("sube", subeId);
        }

        startActivity(intent);
    }

}
