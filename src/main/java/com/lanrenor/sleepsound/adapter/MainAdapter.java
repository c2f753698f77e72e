/*
 * Binds a list of MainData items to RecyclerView rows: onCreateViewHolder inflates item_list into
 * a CustomViewHolder, onBindViewHolder loads the item's image with Glide and sets its title, and a
 * tap on a row reaches the OnDataListener given to the constructor as that row's adapter position.
 * The constructor keeps the caller's list reference rather than a copy, so later changes to that
 * list appear only once the adapter is notified.
 */
package com.lanrenor.sleepsound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanrenor.sleepsound.MainData;
import com.lanrenor.sleepsound.R;

import java.util.ArrayList;

//데이터 연결 하는 곳
public class MainAdapter extends RecyclerView.Adapter<MainAdapter.CustomViewHolder>{
    private ArrayList<MainData> arrayList;
    private Context context;
    private OnDataListener mOnDataListener;

    public MainAdapter(ArrayList<MainData> arrayList, Context context, OnDataListener mOnDataListener) {
        this.arrayList = arrayList;
        this.context = context;
        this.mOnDataListener = mOnDataListener;
    }

    @Override
    public  CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new CustomViewHolder(view, mOnDataListener);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Glide.with(holder.itemView)
                .load(arrayList.get(position).getIv_profile())
                .into(holder.list_profile);

        holder.list_title.setText(arrayList.get(position).getTv_title());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of failing.
        return (arrayList != null ? arrayList.size() : 0);
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView list_profile;
        TextView list_title;
        OnDataListener onDataListener;

        public CustomViewHolder(View itemView, OnDataListener onDataListener) {
            super(itemView);

            this.list_profile = itemView.findViewById(R.id.list_profile);
            this.list_title = itemView.findViewById(R.id.list_title);
            this.onDataListener = onDataListener;
            // The holder listens on the whole row view, so a tap anywhere in the row reaches
            // onClick unless a child view consumes it.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position in the data, which can differ
            // from the position it was bound at; while the row has no valid position it returns
            // RecyclerView.NO_POSITION (-1).
            onDataListener.OnDataClick(getAdapterPosition());
        }
    }

    public interface OnDataListener{
        void OnDataClick(int position);
    }
}
