/*
 * Feeds the menu's RecyclerView from one list that mixes entries and ad views. getItemViewType
 * picks the row kind and onCreateViewHolder inflates the matching layout. onBindViewHolder then
 * either fills in the title, subtitle and icon or attaches the ad view itself. Clicking an entry
 * row opens ContentActivity with that MenuObject.
 */
package com.velmevex.mastercode23.model;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.velmevex.mastercode23.GLOBAL;
import com.velmevex.mastercode23.R;
import com.velmevex.mastercode23.ui.ContentActivity;

import java.util.List;

/**
 * The menu's rows: a MenuObject is an item, a NativeExpressAdView an ad slot.
 */
public class RecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int ITEM = 0, AD = 1;
    Context context;
    List<Object> list;

    public RecycleAdapter(Context context, List<Object> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // Everything that is not an ad view counts as an item, so the list must hold only these
        // two kinds, or the MenuObject cast at bind time fails.
        return list.get(position) instanceof NativeExpressAdView ? AD : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == AD ? R.layout.rec_row_ads : R.layout.rec_row, parent, false);
        // An empty anonymous subclass, because ViewHolder is abstract; row views are looked up by
        // id at each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = list.get(position);
        if (item instanceof NativeExpressAdView) {
            NativeExpressAdView adView = (NativeExpressAdView) item;
            // A view can have only one parent, and the ad view may still sit in another row from
            // an earlier bind. It is detached first, or addView would throw.
            if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
            ((ViewGroup) holder.itemView).addView(adView);
            return;
        }
        final MenuObject menu = (MenuObject) item;
        ((TextView) holder.itemView.findViewById(R.id.row_title)).setText(menu.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.row_subtitle)).setText(menu.getSubtitle());
        GLOBAL.loadImage(menu.getIcon(), (ImageView) holder.itemView.findViewById(R.id.row_icon));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ContentActivity.class).putExtra("data", menu));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
