/*
 * Shows the documents returned by a server search and passes a tapped document on to the shared
 * wizard activity. onCreateView attaches the adapter and picks up the wizard, and getBelgeList
 * later builds a JSON filter from the search type, term and date, calls the list endpoint and
 * refills that adapter. getBelgeList therefore needs onCreateView to have run first, because its
 * callbacks use mListAdapter and mSihirbaz. A stock search's product number is kept in mUrunNo and
 * sent along when a row is tapped.
 */
package com.elvario.online.iade.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.online.iade.IadeSihirbaziActivity;
import com.elvario.online.iade.models.IadeBelge;
import com.elvario.online.iade.retrofit.IadeApi;
import com.elvario.online.iade.views.IadeBelgeView;
import com.elvario.retrofit.RetrofitAPI;
import com.elvario.utils.CustomFragment;
import com.elvario.utils.CustomRecycler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BelgeSecFragment extends CustomFragment {

    private RecyclerView mListView;
    private CustomRecycler<IadeBelge,IadeBelgeView> mListAdapter;
    private IadeSihirbaziActivity mSihirbaz;
    /**
     * Product number from the latest stock search; every getBelgeList call resets it to 0, so taps
     * after any other search type pass 0.
     */
    private int mUrunNo = 0;

    public BelgeSecFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_iade_belge_sec, container, false);

        // Taken from the activity's static accessor; both row taps and load errors drive the
        // wizard through this reference.
        mSihirbaz = IadeSihirbaziActivity.getInstance();

        mListView = view.findViewById(R.id.listview);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapterOlustur();
        mListView.setAdapter(mListAdapter);

        return view;
    }

    private void adapterOlustur()
    {
        mListAdapter = new CustomRecycler<IadeBelge,IadeBelgeView>(new CustomRecycler.Adapter<IadeBelge,IadeBelgeView>(){

            @Override
            public void onBindViewHolder(IadeBelgeView holder, IadeBelge item, int position) {
                holder.belgeNo.setText(item.belgeNo);
                holder.tarih.setText(item.tarih);
                holder.cariAdi.setText(item.cariAdi);
                holder.tutar.setText(item.tutar);

                // A tap first calls forward on the wizard, then getSepetList with the document id,
                // the remembered product number and the tapped item.
                holder.main.setOnClickListener(v -> {
                    mSihirbaz.forward();
                    mSihirbaz.getSepetList(item.id,mUrunNo,item);
                });
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_iade_belge_item,parent,false);
                return new IadeBelgeView(view);
            }

        });
    }

    public void getBelgeList(String type,String sorgu,String tarih)
    {
        Map<String, String> map = new HashMap<>();
        // Reset before parsing so a previous stock search's product does not carry over into a
        // document or account search.
        mUrunNo = 0;

        try {
            JSONObject json = new JSONObject();
            json.putOpt("tarih",tarih);

            // The type picks which key carries sorgu, ignoring case: "cari" sends carino, "belge"
            // sends belgeno and "stok" sends urno; any other type sends only the date.
            if (type.equalsIgnoreCase("cari"))
                json.putOpt("carino",sorgu);
            else if (type.equalsIgnoreCase("belge"))
                json.putOpt("belgeno",sorgu);
            else if (type.equalsIgnoreCase("stok")) {
                json.putOpt("urno", sorgu);
                // Stock searches also keep the product, for example sorgu "42" stores 42, so here
                // sorgu has to be an integer string.
                mUrunNo = Integer.parseInt(sorgu);
            }

            // The filter is sent as a JSON string under "parameters", and "param_type" names its
            // format.
            map.put("parameters",json.toString());
            map.put("param_type","json");
        } catch (JSONException e) { e.printStackTrace();}

        IadeApi api = RetrofitAPI.create(IadeApi.class,getContext());
        new RetrofitAPI<List<IadeBelge>>(api.list(map),new RetrofitAPI.OnCallListener<List<IadeBelge>>() {
            @Override
            public void onStart() {
                mListAdapter.clear();
                // A null item is added as a placeholder row while the request runs.
                mListAdapter.add(null);
            }

            @Override
            public void onComplete(List<IadeBelge> data) {
                // Removes the onStart placeholder, assuming it is still the last item, before the
                // results are appended; a null result leaves the list empty.
                mListAdapter.remove(mListAdapter.getItemCount() - 1);
                if (data != null)
                    mListAdapter.addAll(data);
            }

            @Override
            public void onError(com.elvario.retrofit.Error error) {
                Toast.makeText(getContext(), error.message(), Toast.LENGTH_SHORT).show();
                mListAdapter.clear();
                // On failure the list is emptied and the wizard steps back, matching the forward
                // call made just before the search began.
                mSihirbaz.backward();
            }
        }).call();
    }

    @Override
    public String getName() {
        return "Test";
    }
}
