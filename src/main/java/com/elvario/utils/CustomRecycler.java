/*
 * Wraps a caller-supplied Adapter so a RecyclerView can show a list of items plus loading-spinner
 * rows, which are stored as null entries in the same list. getItemViewType decides for each
 * position whether the entry is an item or the spinner. onCreateViewHolder and onBindViewHolder
 * handle spinner rows themselves and hand item rows to the wrapped Adapter. Each list-editing
 * method changes mDatas and then fires a RecyclerView notification; edits made directly to the
 * list returned by getDatas are not announced.
 */
package com.elvario.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;

import java.util.ArrayList;
import java.util.List;

public class CustomRecycler<T,VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the view-type codes returned by getItemViewType; onCreateViewHolder tests only for
     * VIEW_ITEM, so any other code inflates the spinner.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Adapter<T, VH> mAdapter;
    private List<T> mDatas = new ArrayList<>();
    /**
     * Picks which of the two spinner containers is shown when a progress row is bound; it stays
     * CENTER unless setProgressGravitiy is called.
     */
    private ProgressGravitiy mProgressGravitiy = ProgressGravitiy.CENTER;

    /**
     * Supplied by the user of this class to create and bind item rows; the holder reaches its
     * onBindViewHolder through an unchecked cast to VH.
     */
    public static abstract class Adapter<T, VH> {
        public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, T _item, int position);

        public String loadingMessage(String string){
            return string;
        }
    }


    public CustomRecycler(Adapter<T, VH> _adapter){
        mAdapter = _adapter;
    }

    @Override public int getItemCount() {
        return mDatas.size();
    }

    /**
     * A progress holder gets exactly one of its two containers made visible; any other holder is
     * cast to VH and bound by the wrapped Adapter with its list entry.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressViewHolder) {
            if(mProgressGravitiy == ProgressGravitiy.CENTER){
                ((ProgressViewHolder)holder).progressCenter.setVisibility(View.VISIBLE);
                ((ProgressViewHolder)holder).progressLeft.setVisibility(View.GONE);
            }
            else {
                ((ProgressViewHolder)holder).progressCenter.setVisibility(View.GONE);
                ((ProgressViewHolder)holder).progressLeft.setVisibility(View.VISIBLE);
            }
        }
        else
            mAdapter.onBindViewHolder((VH)holder,mDatas.get(position), position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only VIEW_ITEM reaches the wrapped Adapter; the spinner layout is inflated with
        // attachToRoot false because RecyclerView attaches the row itself.
        if(viewType == VIEW_ITEM){
        return  mAdapter.onCreateViewHolder(parent,viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progres_spinner,parent,false);
        return  new ProgressViewHolder(view);
    }

    // A null entry stands for the loading spinner row.
    @Override  public int getItemViewType(int position) {
        if(mDatas.get(position) != null)
        return VIEW_ITEM;
        else return VIEW_PROG;


    }

    /**
     * Appends to the end, and a null obj adds a spinner row; adding to a 3-entry list notifies
     * position 3.
     */
    public void add(T obj){
        if(mDatas==null)
            mDatas = new ArrayList<>();
        this.mDatas.add(obj);
        notifyItemInserted(mDatas.size() - 1);
    }

    /**
     * Shifts later entries down; position must lie in 0..size, otherwise the list throws
     * IndexOutOfBoundsException.
     */
    public void add(int position,T obj){
        this.mDatas.add(position,obj);
        notifyItemInserted(position);
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout progressCenter;
        public LinearLayout progressLeft;
        public ProgressViewHolder(View v) {
            super(v);
         progressCenter = (LinearLayout)v.findViewById(R.id.progressCenter);
            progressLeft = (LinearLayout)v.findViewById(R.id.progressLeft);
        }
    }


    /**
     * Unlike add, position must already exist; setting null turns the row into a spinner row, and
     * notifyItemChanged makes RecyclerView query its view type again.
     */
    public void set(int position, T _item){
        if(mDatas==null)
            mDatas = new ArrayList<>();
        mDatas.set(position, _item);
        notifyItemChanged(position);
    }
    public void remove(int position){
        mDatas.remove(position);
        notifyItemRemoved(this.mDatas.size());
        notifyDataSetChanged();
    }

    /**
     * Example: removing position 2 from 6 entries leaves 5, so positions 2..4 (count 3) are
     * rebound with their shifted positions.
     */
    public void removeOnly(int position){
        mDatas.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDatas.size() - position);

    }

    public void clear(){
        // Empties the list in place, so a list earlier passed to setDatas is emptied as well.
        this.mDatas.clear();
        notifyDataSetChanged();

    }

    public void setDatas(List<T> _datas){
        // Keeps the caller's list object instead of copying it.
        this.mDatas = _datas;
        notifyDataSetChanged();
    }

    public void addAll(List<T> _datas){
        if(mDatas==null)
            mDatas = new ArrayList<>();
        // A null batch adds nothing, but all rows are still refreshed.
        if(_datas!=null){
            this.mDatas.addAll(_datas);
        }

        notifyDataSetChanged();
    }

    public T getItem(int position){
        return mDatas.get(position);
    }

    public List<T> getDatas(){
        return this.mDatas;
    }

    public int getPosition(T _item){
        // Matches with equals, returning -1 when absent and the first match among duplicates;
        // passing null finds the first spinner row.
        return this.mDatas.indexOf(_item);
    }

    public enum ProgressGravitiy{
        LEFT,CENTER;
    }

    public void setProgressGravitiy(ProgressGravitiy _gravitiy) {
        this.mProgressGravitiy = _gravitiy;
    }
}
