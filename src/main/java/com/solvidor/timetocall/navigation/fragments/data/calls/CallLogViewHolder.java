/*
 * Holds one call log row's views, looked up once by id so binding does not search the layout
 * again. It also carries the flag the adapter sets to request the unsaved-number tooltip, and it
 * gives its HeaderViewHolder base the id of its date view.
 */
package com.solvidor.timetocall.navigation.fragments.data.calls;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.AvatarView;

import app.ui.HeaderViewHolder;

class CallLogViewHolder extends HeaderViewHolder {
  /**
   * Set by the adapter on each bind, and cleared by the fragment once the tooltip is shown.
   */
  boolean showUnsavedTip;
  final AvatarView avatar;
  final TextView displayName;
  final TextView info;
  final TextView time;
  final ImageView icon;
  /**
   * The clickable part of the row, used for taps, long presses and as the tooltip anchor.
   */
  final View minView;
  final View notesView;

  CallLogViewHolder(View itemView) {
    super(itemView);
    avatar = (AvatarView) itemView.findViewById(R.id.contact_avatar);
    displayName = (TextView) itemView.findViewById(R.id.call_cell_display_name);
    info = (TextView) itemView.findViewById(R.id.call_cell_info);
    time = (TextView) itemView.findViewById(R.id.call_cell_time);
    icon = (ImageView) itemView.findViewById(R.id.call_direction_and_disposition_icn);
    minView = itemView.findViewById(R.id.call_cell_min_view);
    notesView = itemView.findViewById(R.id.call_with_notes);
  }

  @Override
  protected int getTextViewId() {
    // The date text view that the base holder uses for the section header.
    return R.id.call_log_cell_date;
  }
}
