/*
 * Lists keyword suggestions in a RecyclerView, one text row each, and passes the tapped row's text
 * to the registered click listener. Its list is the caller's own object, refilled in place by
 * updateData.
 */
package com.lorretra.launcher.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.launcher.R;
import com.lorretra.launcher.bean.FuzzyBean;

import java.util.List;

public class FuzzyAdapter extends RecyclerView.Adapter<FuzzyAdapter.FuzzyViewHolder> {
    private List<FuzzyBean.FuzzyInfo> fuzzyInfos;
    private Context context;
    private OnKeywordClickListener listener;

    /**
     * A null list leaves fuzzyInfos null, which getItemCount reports as zero rows.
     */
    public FuzzyAdapter(Context context, List<FuzzyBean.FuzzyInfo> lists) {
        this.context = context;
        if (lists != null) {
            fuzzyInfos = lists;
        }
    }

    /**
     * An empty list is ignored, so the previous suggestions stay on screen; otherwise the contents
     * are replaced and every row is rebound.
     */
    public void updateData(List<FuzzyBean.FuzzyInfo> lists) {
        if (!lists.isEmpty()) {
            fuzzyInfos.clear();
            fuzzyInfos.addAll(lists);
            notifyDataSetChanged();
        }
    }

    public void setListener(OnKeywordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FuzzyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FuzzyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R
                .layout.fuzzy_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FuzzyViewHolder holder, final int position) {

        holder.textView.setText(fuzzyInfos.get(position).getName());

        // Hover swaps the row between the two background colours; returning false leaves the hover
        // event unconsumed.
        holder.itemView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    v.setBackgroundResource(R.color.search_fuzzy_bg_hover);
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    v.setBackgroundResource(R.color.search_fuzzy_bg_normal);
                }
                return false;
            }
        });

        // The row's position is captured at bind time, and the listener must already be set
        // through setListener before a row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onKeywordClick(fuzzyInfos.get(position).getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return null == fuzzyInfos ? 0 : fuzzyInfos.size();
    }

    class FuzzyViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public FuzzyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.fuzzy_text);
        }
    }

    /**
     * Receives the exact suggestion text shown on the tapped row.
     */
    public interface OnKeywordClickListener {
        void onKeywordClick(String keyword);
    }
}
