/*
 * Adapts one list of search beans to a RecyclerView. History beans are drawn as text-only rows and
 * app beans as icon-and-name rows, and a caller-supplied footer view forms an extra last row.
 * Positions 0 to items.size()-1 map straight onto the list, and position items.size() is the
 * footer when one is set. Row clicks go to a single listener, which gets the bean, its position
 * and a fixed module string.
 */
package com.lorretra.launcher.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorretra.launcher.R;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.bean.XYBaseBean;
import com.lorretra.launcher.bean.XYHistoryBean;

import java.util.List;

/**
 * Rows of the search dialog: history entries (text only) and apps (icon and name), with an optional
 * footer view after the last row.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private Context context;
    /**
     * The constructor's list is kept by reference and cleared and refilled by setItems, so the
     * caller sees those changes; getItems returns this same list.
     */
    private List<XYBaseBean> items;
    private View footerView;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(Context context, XYBaseBean baseBean, int pos, String module, View v);
    }

    public SearchResultAdapter(Context context, List<XYBaseBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<XYBaseBean> getItems() {
        return items;
    }

    /**
     * The wildcard lets a list of a subtype, such as history beans, be copied in; the list is
     * refilled in place and every row is redrawn.
     */
    public void setItems(List<? extends XYBaseBean> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    /**
     * With three items and a footer, position 3 is the footer; with no footer this is never true,
     * so every row gets TYPE_ITEM.
     */
    public boolean isFooterPosition(int position) {
        return footerView != null && position == items.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer is not inflated: the holder wraps the one footer view the caller gave.
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.a_item_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer rows need no binding.
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        ItemHolder itemHolder = (ItemHolder) holder;
        final XYBaseBean bean = items.get(position);
        // A bean of any other type leaves the row's icon and text as the recycled view last showed
        // them; only the click listener is set anew.
        if (bean instanceof XYHistoryBean) {
            itemHolder.icon.setVisibility(View.GONE);
            itemHolder.name.setText(((XYHistoryBean) bean).getHisInput());
        } else if (bean instanceof AppBean.AppInfo) {
            itemHolder.icon.setVisibility(View.VISIBLE);
            // Glide shows the loading placeholder in the recycled ImageView until the icon URL has
            // loaded.
            Glide.with(context).load(((AppBean.AppInfo) bean).getIconUrl())
                    .placeholder(R.drawable.xy_loading_pic).into(itemHolder.icon);
            itemHolder.name.setText(((AppBean.AppInfo) bean).getName());
        }
        // A new listener on each bind makes the click carry this row's bean and position, not
        // those from an earlier binding of the recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(context, bean, position, "launcher-widget_fuzzy", v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row when a footer is set: five items give six rows, and the sixth is the
        // footer.
        return items.size() + (footerView == null ? 0 : 1);
    }

    /**
     * Finds the icon and name views once per inflated row, so binding need not look them up again.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.xyw_item_icon);
            name = (TextView) itemView.findViewById(R.id.xyw_item_name);
        }
    }
}
