/*
 * Collects a name for a new product category and saves it under the parent group passed in the
 * starting intent's grupId and grupName extras. Save hands the name and parent id to Grup.save and
 * closes the screen only when that call returns a positive value, while Cancel and the Up button
 * just finish.
 */
package com.elvario.modules.Urun;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elvario.R;
import com.elvario.dialogs.Keypad;
import com.elvario.models.Grup;

public class AddCategory extends AppCompatActivity
{
    private EditText txtTopCategory;
    private EditText txtCategoryName;

    private Button btnSave;
    private Button btnCancel;

    /**
     * Parent group id for the new category; it is set from the grupId extra and read back through
     * getGrupId when saving.
     */
    private int grupId;
    private String grupName;

    Keypad pad = null;

    /**
     * Result of the last Grup.save call; a value above 0 counts as success.
     */
    long inserted = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_category);

                Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        // Without extras, grupId stays 0 and grupName stays null, so the category is saved with
        // parent id 0.
        if (bundle != null) {
            this.grupId = bundle.getInt("grupId");
            this.grupName = bundle.getString("grupName");

            setGrupId(grupId);
        }

        init();
    }

    private void init() {
        txtTopCategory = findViewById(R.id.txtTopCategory);
        txtTopCategory.setText(grupName);

        txtCategoryName = findViewById(R.id.txtCategoryName);

        btnSave = findViewById(R.id.btnSave);
        btnCancel = findViewById(R.id.btnCancel);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categorySave();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    public int getGrupId()
    {
        return grupId;
    }

    public void setGrupId(int grupId)
    {
        this.grupId = grupId;
    }

    private void categorySave()
    {
        Grup g = new Grup(AddCategory.this);

        String grupAdi = txtCategoryName.getText().toString();
        // The typed text is passed without any check here, so an empty field still reaches
        // Grup.save.
        inserted = g.save(grupAdi, getGrupId());

        // On failure the activity stays open with the typed name, so the user can try again.
        if (inserted > 0)
        {
            Toast.makeText(AddCategory.this, "Kategori başarıyle eklendi.", Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
        else
            Toast.makeText(this, "eklenemedi", Toast.LENGTH_SHORT)
                    .show();

    }

    private void keyPad(EditText editText)
    {
        if (pad != null && pad.getSettedView() == editText && pad.isShowing())
        {
            return;
        }

        if (pad != null)
        {
            pad.dismiss();
            pad = null;
        }

        pad = new Keypad();
        pad.setTextPadShow(false);
        pad.setView(editText);
        pad.show(getSupportFragmentManager(), "Keypad");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Up finishes the activity; the call still falls through to super, and its result is
        // returned.
        if (id == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void exit()
    {
        finish();
    }
}
