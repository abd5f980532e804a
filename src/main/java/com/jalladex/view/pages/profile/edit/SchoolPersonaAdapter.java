/*
 * Adapts a list of personas to single-choice rows whose check mark follows one remembered
 * selection. getView draws a row checked only when its persona id equals the selected persona's
 * id. A tap on a row stores that persona and calls onSelectionChanged, which redraws every row so
 * the earlier check clears. The list is kept by reference as given.
 */
package com.jalladex.view.pages.profile.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.view.MainView;

import java.util.List;

import app.ui.controller.AppController;

/**
 * Single-choice list of a school's personas. A tap selects the persona and calls
 * onSelectionChanged.
 */
public class SchoolPersonaAdapter extends BaseAdapter {
	
	private final AppController controller;
	/**
	 * Count, items and ids are read from this list live, so changes to it appear only after
	 * notifyDataSetChanged.
	 */
	private final List<SchoolPersona> personas;
	@Nullable
	private SchoolPersona selectedPersona = null;
	
	public SchoolPersonaAdapter(@NonNull AppController controller, @NonNull MainView mainView, @NonNull List<SchoolPersona> personas) {
		this.controller = controller;
		this.personas = personas;
	}
	
	@Nullable
	public SchoolPersona getSelectedPersona() {
		return selectedPersona;
	}
	
	/**
	 * Only stores the value; rows keep their old check marks until the adapter is notified.
	 */
	public void setSelectedPersona(@Nullable SchoolPersona persona) {
		this.selectedPersona = persona;
	}
	
	/**
	 * Called after the selection changed.
	 */
	protected void onSelectionChanged() {
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return personas.size();
	}
	
	@Override
	public SchoolPersona getItem(int position) {
		return personas.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return personas.get(position).id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and a new single-choice row is inflated only when
		// none is given; the cast to CheckedTextView relies on that layout.
		CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
				: controller.getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false));
		final SchoolPersona persona = personas.get(position);
		row.setText(persona.name);
		// Compared by id rather than by reference, so a separately loaded persona object with the
		// same id still shows as selected.
		row.setChecked(selectedPersona != null && selectedPersona.id == persona.id);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPersona = persona;
				onSelectionChanged();
			}
		});
		return row;
	}
}
