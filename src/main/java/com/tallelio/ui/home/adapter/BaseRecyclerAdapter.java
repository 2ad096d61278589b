/*
 * Base class for RecyclerView adapters over a JSONArray, with an optional single header at adapter
 * position 0. Subclasses supply the row holder in onCreate and fill it in onBind; this class maps
 * adapter positions to row indexes, skips binding for the header and sets a click listener on each
 * bound row. getItemCount, getItemViewType and the grid span lookup all rest on headerCount, so
 * setting a header moves every row down by one.
 */
package com.tallelio.ui.home.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

/**
 * A list of JSON rows with an optional header view above them. Positions handed to onBind and to
 * the item listener count rows only, without the header.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;

    private JSONArray dataSource = new JSONArray();
    private View headerView;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, Object data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies a single insertion at 0, so it is meant to be called once to add the header.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    /**
     * Null is accepted, and the count then covers the header only.
     */
    public void setDataSources(JSONArray dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    public JSONArray getDateSource() {
        return dataSource;
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The one header view is used as given, so a single header holder serves it.
            return new Holder(headerView);
        }
        return onCreate(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // Example: with a header, adapter position 3 becomes row 2; without one it stays 3.
        final int realPosition = position - headerCount();
        // opt returns null past the end instead of throwing, and the cast to T is unchecked.
        final Object data = dataSource.opt(realPosition);
        onBind(holder, realPosition, (T) data);
        // The listener is set again on each bind and captures that bind's row index and data; the
        // outer listener field is read at click time, so a later setOnItemClickListener still
        // takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(realPosition, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return headerCount() + (dataSource == null ? 0 : dataSource.length());
    }

    /**
     * In a grid the header takes the whole row.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read on attach, so it must be set on the RecyclerView before the
        // adapter for the span lookup to be installed. Example: with span count 3 the header takes
        // 3 spans and each row takes 1.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder holder, int realPosition, T data);

    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
