/*
 * Shows in-app products in a RecyclerView, one row each with title, price and a purchased marker,
 * and reports taps on products not yet bought to an InAppListener. The list given at construction
 * backs the rows directly, so getItemCount and binding read the same list.
 */
package com.tortaria.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortaria.chess.R;

import de.torvivex.inapp.InAppProduct;

import java.util.List;

public class InAppAdapter extends RecyclerView.Adapter<InAppAdapter.InAppViewHolder> {

    /**
     * Callback for a row tap; it is only wired for products whose isPurchased is false.
     */
    public interface InAppListener {
        void onPurchaseProduct(InAppProduct product);
    }

    public static class InAppViewHolder extends RecyclerView.ViewHolder {

        public final ViewGroup rlRoot;
        public final ImageView ivIcon;
        public final TextView tvTitle;
        public final TextView tvPrice;
        public final ImageView ivPurchased;

        public InAppViewHolder(View itemView) {
            super(itemView);
            this.rlRoot = itemView.findViewById(R.id.rlRoot);
            this.ivIcon = itemView.findViewById(R.id.ivIcon);
            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.tvPrice = itemView.findViewById(R.id.tvPrice);
            this.ivPurchased = itemView.findViewById(R.id.ivPurchased);
        }
    }

    public static InAppAdapter fromItemList(Context context, List<InAppProduct> products, InAppListener listener){
        return new InAppAdapter(context, products, listener);
    }

    private final LayoutInflater inflater;
    private final List<InAppProduct> items;
    private final InAppListener listener;

    public InAppAdapter(Context context, List<InAppProduct> products, InAppListener listener) {
        this.inflater = LayoutInflater.from(context);
        // The list is stored as given, not copied, so later changes to it change what getItemCount
        // and onBindViewHolder see.
        this.items = products;
        this.listener = listener;
    }

    @Override
    public InAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InAppViewHolder(inflater.inflate(R.layout.inapp_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(InAppViewHolder holder, int position) {
        final InAppProduct item = items.get(position);

        holder.tvTitle.setText(item.title());
        holder.tvPrice.setText(item.price());

        // Every row gets the same remove-ads icon whatever the product.
        holder.ivIcon.setImageResource(R.drawable.ic_inapp_remove_ads);
        // INVISIBLE instead of GONE keeps the marker's space, so purchased and unpurchased rows
        // keep the same layout.
        holder.ivPurchased.setVisibility(item.isPurchased() ? View.VISIBLE : View.INVISIBLE);
        // A purchased row gets a null listener, which also clears any listener left on a recycled
        // holder by an earlier unpurchased product, so tapping a bought item does nothing.
        holder.rlRoot.setOnClickListener(item.isPurchased() ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onPurchaseProduct(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
