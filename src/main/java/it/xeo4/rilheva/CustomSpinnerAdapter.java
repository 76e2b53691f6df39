package it.xeo4.rilheva;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.xeo4.rilheva.datasource.DataRegistri;

import java.util.ArrayList;

/**
 * Spinner adapter for the values of a register: each row shows the value's description and
 * getItem returns the DataRegistri itself.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<DataRegistri> {

	public CustomSpinnerAdapter(Context context, ArrayList<DataRegistri> registri) {
		super(context, android.R.layout.simple_spinner_item, registri);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setText(getItem(position).getDescription());
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
		tv.setText(getItem(position).getDescription());
		return tv;
	}
}
