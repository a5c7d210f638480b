/*
 * Lists promotion choices as rows that pair a name with an image resource id taken from the same
 * index of two parallel lists. Tapping a row hands its position to the callback, so the caller
 * maps that index back to its own choice list. The row count is capped by the shorter list, so a
 * position is never read past the end of either one.
 */
package com.tortaria.chess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortaria.chess.PromotionDialogCallback;
import com.tortaria.chess.R;

import java.util.List;

public class PromotionAdapter
		extends RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder>
{
	private final LayoutInflater inflater;
	private final List<String> names;
	private final List<Integer> images;
	private final PromotionDialogCallback callback;

	public PromotionAdapter(Context context, List<String> names, List<Integer> images, PromotionDialogCallback callback)
	{
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		this.images = images;
		this.callback = callback;
	}

	@Override
	public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v = inflater.inflate(R.layout.adapter_promotion, parent, false);
		return new PromotionViewHolder(v);
	}

	@Override
	public void onBindViewHolder(PromotionViewHolder holder, final int position)
	{
		String name = names.get(position);
		// The image list holds boxed Integers, and a null entry would throw NullPointerException
		// when unboxed here.
		int image = images.get(position);
		holder.tvName.setText(name);
		holder.ivImage.setImageResource(image);
		holder.root.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no callback, taps are ignored. Otherwise the reported index is the position
				// from this bind.
				if(callback != null)
					callback.callback(position);
			}
		});
	}

	@Override
	public int getItemCount()
	{
		// With 4 names and 3 images, only 3 rows are shown and the fourth name is never displayed.
		return Math.min(names.size(), images.size());
	}

	//<editor-fold desc="ViewHolder">
	public static class PromotionViewHolder
			extends RecyclerView.ViewHolder
	{
		private final ViewGroup root;
		private final ImageView ivImage;
		private final TextView tvName;

		public PromotionViewHolder(View itemView)
		{
			super(itemView);
			root = itemView.findViewById(R.id.root);
			ivImage = itemView.findViewById(R.id.ivPiece);
			tvName = itemView.findViewById(R.id.tvName);
		}
	}
	//</editor-fold>
}
