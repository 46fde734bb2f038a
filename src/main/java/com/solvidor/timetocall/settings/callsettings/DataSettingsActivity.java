/*
 * Presents two data-usage options as radio rows and stores the index of the chosen row in the
 * settings store. rows is built once in onCreate, and the adapter renders each row from it. Each
 * row's radio state is read from the store every time the row is drawn. Tapping a radio writes
 * that row's index and rebinds the adapter so every row is redrawn against the new value.
 */
package com.solvidor.timetocall.settings.callsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;

import java.util.ArrayList;
import java.util.List;

import settings.AdministrationSettingsStore;

public class DataSettingsActivity extends AppCompatActivity {

	private AdministrationSettingsStore settingsStore;
	private ArrayAdapter<DataOption> adapter;

	private ListView listView;
	/**
	 * A row's array position is the value written to the store.
	 */
	private DataOption[] rows;

	private class DataOption {

		@NonNull
		String header;
		@NonNull
		String subHeader;

		public DataOption(@NonNull String header, @NonNull String subHeader) {
			this.header = header;
			this.subHeader = subHeader;
		}
	}

	public DataSettingsActivity() {
		settingsStore = new AdministrationSettingsStore();
	}

	/**
	 * Build an array of rows for the list view.
	 *
	 * @return an array of rows.
	 */
	private DataOption[] buildRows() {
		List<DataOption> options = new ArrayList<>();
		options.add(new DataOption(getResources().getString(R.string.data_settings_wifi_header), getResources().getString(R.string.data_settings_wifi_sub_header)));
		options.add(new DataOption(getResources().getString(R.string.data_settings_both_header), getResources().getString(R.string.data_settings_both_sub_header)));
		// Order matters: index 0 is the Wi-Fi option and index 1 is the "both" option.
		return options.toArray(new DataOption[options.size()]);
	}

	/**
	 * Create the adapter for the list view.
	 */
	private void createAdapter() {
		adapter = new ArrayAdapter<DataOption>(this, R.layout.data_settings_layout_row, rows) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Inflates a row only when there is no recycled view to reuse.
				if (convertView == null) {
					LayoutInflater inflater = getLayoutInflater();
					convertView = inflater.inflate(R.layout.data_settings_layout_row, parent, false);
				}
				TextView headerTextView = (TextView) convertView.findViewById(R.id.data_settings_row_header);
				TextView subHeaderTextView = (TextView) convertView.findViewById(R.id.data_settings_row_sub_header);
				headerTextView.setText(rows[position].header);
				subHeaderTextView.setText(rows[position].subHeader);
				RadioButton radioBtn = (RadioButton) convertView.findViewById(R.id.data_settings_radio_btn);
				// Queries the store for every row, so only the row whose position equals the
				// stored index is checked.
				radioBtn.setChecked(position == settingsStore.getDataSettingIndex(DataSettingsActivity.this));
				radioBtn.setTag(position);
				radioBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						settingsStore.setDataSettingIndex(DataSettingsActivity.this, position);
						// Setting the same adapter again makes the list rebuild its rows, so the
						// radios reflect the newly stored index.
						bindAdapter();
					}
				});
				return convertView;
			}
		};
	}

	/**
	 * Bind the adapter to the list view (and update UI).
	 */
	private void bindAdapter() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_settings_layout);
		listView = (ListView) findViewById(R.id.data_settings_list_view);
		rows = buildRows();
		// rows must be built first because the adapter is created over that array.
		createAdapter();
		bindAdapter();
	}
}
