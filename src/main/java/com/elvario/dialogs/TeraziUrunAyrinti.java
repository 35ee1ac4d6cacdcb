/*
 * Shows one product's quantity, unit price and total, and returns the final quantity through the
 * listener when it is saved. The quantity can be edited by hand or with the plus and minus
 * buttons. When preferences name a scale, a SerialCommunicator is opened and each accepted reading
 * replaces the quantity. For products whose unit is GRAMAJ, a background loop polls the scale
 * until dismissal sets listen to false. setUrun and setListener must be called first, since
 * onCreateView and save use both.
 */
package com.elvario.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.elvario.R;
import com.elvario.models.Urun;
import com.elvario.serial.communicator.SerialCommunicator;
import com.elvario.serial.communicator.SerialCommunicatorFactory;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

public class TeraziUrunAyrinti extends AppCompatDialogFragment {

	private TextView txtTitle;
	private EditText txtAdet;
	private EditText txtBirim;
	private EditText txtFiyat;
	private EditText txtTutar;
	private Button btnArti;
	private Button btnEksi;
	private Button btnKaydet;
	private ImageButton btnGeri;	
	private Urun urun;
	private ClickListener listener;
	private Handler mHandler;
	/**
	 * volatile so the polling thread sees the false written by onDismiss on the main thread.
	 */
	private volatile boolean listen = true;
	private double mDensiDeger;
	private SerialCommunicator mTerazi;

	public TeraziUrunAyrinti() {
		setStyle(STYLE_NO_FRAME, R.style.AppThemeDialog);
	}
		
	public void setUrun(Urun ur){
		this.urun = ur;
	}
	
	public void setListener(ClickListener listener) {
        this.listener = listener;
    }

	@Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_teraziurunayrinti, container);
		mHandler = new Handler(Looper.getMainLooper());
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.x = -20;
		getDialog().setCancelable(true);
		getDialog().getWindow().setAttributes(params);	
		txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtAdet = (EditText) view.findViewById(R.id.txtAdet);
		txtBirim = (EditText) view.findViewById(R.id.txtBirim);	
		txtFiyat = (EditText) view.findViewById(R.id.txtFiyat);
		txtTutar = (EditText) view.findViewById(R.id.txtTutar);
		btnGeri = (ImageButton) view.findViewById(R.id.btnGeri);

		btnArti = (Button) view.findViewById(R.id.btnArti);
		btnEksi = (Button) view.findViewById(R.id.btnEksi);
		btnKaydet = (Button) view.findViewById(R.id.btnKaydet);
		btnGeri.setOnClickListener(v -> {
            teraziKapat();
            getDialog().cancel();
        });
		
		btnArti.setOnClickListener(v -> {
            // Commas are removed before parsing, so "1,250" becomes 1250.0. Unparsable text counts
            // as 0, and "2.5" becomes "3.5".
            String adet = txtAdet.getText().toString().replaceAll(",", "");
            double gelenDeger = adetParse(adet);
            gelenDeger = gelenDeger + 1;
            adet = String.valueOf(gelenDeger);
            txtAdet.setText(adet);
        });
		
		btnEksi.setOnClickListener(v -> {
            String adet = txtAdet.getText().toString().replaceAll(",", "");
            double gelenDeger = adetParse(adet);
            // A quantity of 0 stays 0.
            if (gelenDeger > 0 )
            	gelenDeger = gelenDeger - 1;
            adet = String.valueOf(gelenDeger);
            txtAdet.setText(adet);
        });
		
		btnKaydet.setOnClickListener(v -> {
            teraziKapat();
            // Returns the quantity in txtAdet, which holds the last accepted scale reading unless
            // it was edited by hand or with the plus and minus buttons.
            listener.getValue(adetParse(txtAdet.getText().toString().replaceAll(",", "")));
            getDialog().cancel();
        });
		
		txtTitle.setText(urun.ur_adi);	
		// The product is read again by ur_no to get its stored quantity. Element 2 of
		// kullanilanBirim's result is the unit name that decides whether polling starts.
		Urun uruntemp = new Urun(getContext()).getUrun(urun.ur_no);
		String [] kullbilgi = uruntemp.kullanilanBirim(urun.ur_kullbirim,null,null);
		String birim = kullbilgi[2];
		txtAdet.setText(String.valueOf(uruntemp.ur_adet));
		// Multiplier applied to ur_fiyat for the displayed price. For example, ur_kdv 18 gives
		// 1.18, so a price of 10 shows as 11.8.
		final double kdv = (urun.ur_kdv + 100.0) / 100.0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String teraziName = prefs.getString(WebpossAyar.TERAZI, "");
		
		if (!TextUtils.isEmpty(teraziName)) {
			SerialCommunicatorFactory teraziFactory = new SerialCommunicatorFactory();
			mTerazi = teraziFactory.factory(teraziName, new SerialCommunicator.CommunicatorListener() {

				@Override
				public void onError(int errorCode, String error) {
					// The NullPointerException is caught for the case where the dialog or context
					// is already gone when an error arrives.
					try{
						Toast.makeText(getContext(),error, Toast.LENGTH_SHORT).show();
						getDialog().cancel();
					} catch (NullPointerException e) {
						Log.d("***" , "nullpointerexception "+e);
					}
				}

				@Override
				public void onReceive(String message, SerialCommunicator communicator) {

					try {
						double parse = Tools.densiParse(message);
						// Readings that parse to 0.0, -1.0 or -2.0 are ignored. Any other value
						// plays the notification sound and becomes the quantity, which also
						// triggers the total update.
						if (parse != 0.0 && parse != -1.0 && parse != -2.0) {
							try {
								Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
								r.play();
							} catch (Exception e) {
								e.printStackTrace();
							}
							txtAdet.setText(String.valueOf(parse));
							mDensiDeger = parse;
							Log.d("***teraziurunayrinti"," "+parse);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});	
		}
		
		// The scale is opened only when one was created and is not already open.
		if (mTerazi != null && !mTerazi.isOpen())
			mTerazi.open();
		// Polling starts only for GRAMAJ units with a scale. Otherwise the quantity field gets
		// focus for manual entry.
		if (birim.equalsIgnoreCase("GRAMAJ") && mTerazi!=null) {
			listen = true;
			new Thread(loop).start();
		} else {
			txtAdet.requestFocus();
		}
		
		txtFiyat.setText(Tools.decimalFormat(urun.ur_fiyat*kdv, Tools.getFormat(Tools.FIYAT_ONDALIK)));
		txtBirim.setText(urun.ur_kullbirim);
		
		// Registered after txtAdet is first filled, so the total is computed only once the
		// quantity changes.
		txtAdet.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				if(txtAdet.getText().toString().length()>0) {
					// The formatted price is parsed back and rounded up to three decimals before
					// being multiplied. For example, 11.8 × 2.5 gives 29.5. Empty text sets the
					// total to "0".
					double fiyatNoFormat = Math.ceil(Double.valueOf(Tools.decimalFormat(urun.ur_fiyat*kdv, Tools.getFormat(Tools.FIYAT_ONDALIK)))*1000)/1000;
					double adet = adetParse(txtAdet.getText().toString());
					double tutarDouble = fiyatNoFormat * adet;
					String tutar = Tools.decimalFormat(tutarDouble, Tools.getFormat(Tools.FIYAT_ONDALIK));				
					txtTutar.setText(tutar);
				}else{
					txtTutar.setText("0");
				}
			}
		});

		return view;
	}
	
	/**
	 * This may run more than once, from back, save and onDismiss, but it closes only while the
	 * scale is open. With no scale configured, isOpen throws the NullPointerException caught here.
	 */
	private void teraziKapat() {
		try {
			if (mTerazi.isOpen()) {
				if (mTerazi != null)				
					mTerazi.close();
			}
		} catch (NullPointerException e) {
			Log.d("hata", String.valueOf(e));
		}		
	}
	
	private double adetParse(String s) {
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Stops the polling loop after its current sleep, at most 600 ms later.
		listen = false;
		teraziKapat();
		super.onDismiss(dialog);
	}

	public interface ClickListener{
		void getValue(double deger);
	}	

	// Polls the scale for a reading every 600 ms while it is open
	Runnable loop = new Runnable() {	
		@Override
		public void run() { 
			while (listen) {
				if (mTerazi != null &&  mTerazi.isOpen()) {
					// The write is posted to the main thread, so every scale write happens there
					// and not on the polling thread.
					mHandler.post(() -> mTerazi.write(";001R\r\n"));
				}					

				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}	
	};
}
