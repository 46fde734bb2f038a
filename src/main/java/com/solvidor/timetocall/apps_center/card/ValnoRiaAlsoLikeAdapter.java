/*
 * Runs the "you may also like" list, which shows loading placeholders until data arrives and then
 * one app card per entry. Until updateList() is called with a non-empty list, items stays null and
 * three placeholder rows show only the loading view. Once data arrives, each entry is wrapped as
 * an AppListItem tagged YOU_MAY_ALSO_LIKE and bound through AppViewHolder. The card listener is
 * held weakly, and that same reference is handed to every holder.
 */
package com.solvidor.timetocall.apps_center.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.apps_center.AppViewHolder;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;

import app.databinding2.AppCenterBaseBinding;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import apps.center.tab.AppCardListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ValnoRiaAlsoLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Null means data has not arrived yet. Every method here branches on that, so it must not be
	 * set to an empty list to mean "loading".
	 */
	private List<AppViewHolder.AppListItem> items;

	private WeakReference<AppCardListener> listenerRef;

	ValnoRiaAlsoLikeAdapter(AppCardListener listener)
	{

		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaAlsoLikeAdapter:AppsTabAdapter invoked.");

		listenerRef = new WeakReference<>(listener);
	}

	@Override
	public int getItemCount()
	{
		// Reports three placeholder rows while items is null so the loading layout has something
		// to show. Afterwards the count is the real list size.
		return items == null
				? 3
				: items.size();
	}

	void updateList(List<AppCenterApplicationData> allAppsData)
	{
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaAlsoLikeAdapter:updateList() invoked. ");

		// A null or empty input leaves items as it was, so a first empty result keeps the three
		// loading placeholders. notifyDataSetChanged() still runs either way.
		if (allAppsData != null && allAppsData.size() > 0)
		{
			this.items = new ArrayList<>();
			for (int i = 0; i < allAppsData.size(); i++)
			{
				AppCenterApplicationData data = allAppsData.get(i);
				this.items.add(new AppViewHolder.AppListItem(AppCenterApplicationData.AppCenterCategory.YOU_MAY_ALSO_LIKE, data));
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		// Placeholder rows are never bound to an item. Only the loading and app-frame views are
		// toggled, and both are toggled on every bind so recycled rows reset correctly.
		if (items == null)
		{
			holder.itemView.findViewById(R.id.app_center_also_like_loading).setVisibility(View.VISIBLE);
			holder.itemView.findViewById(R.id.app_center_also_like_app_frame).setVisibility(View.GONE);
		}
		else
		{
			AppViewHolder.AppListItem item = items.get(position);
			((AppViewHolder) holder).bind(item);
			holder.itemView.findViewById(R.id.app_center_also_like_loading).setVisibility(View.GONE);
			holder.itemView.findViewById(R.id.app_center_also_like_app_frame).setVisibility(View.VISIBLE);
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		AppCenterBaseBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
				R.layout.app_center_also_like_app_item, parent, false);

		return (new AppViewHolder(binding, listenerRef));
	}
}
