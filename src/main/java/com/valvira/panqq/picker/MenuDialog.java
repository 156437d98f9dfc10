/*
 * Dialog that shows a list of strings, reports the tapped index to a
 * DialogInterface.OnClickListener, then cancels itself. It is built only through Builder, which
 * fills in items and listener before show. The list is wired in show() after super.show(), because
 * onCreate sets the content view during the first show and findViewById needs it.
 */
package com.valvira.panqq.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valvira.panqq.main.BaseApplication;
import com.valvira.pubqq.R;

public class MenuDialog extends Dialog {

	protected DialogInterface dialogInterface;
	private String[] items;
	private DialogInterface.OnClickListener listener;
	private View view;

	private MenuDialog(Context context) {
		super(context, R.style.MyAlertDialog);
	}

	/**
	 * Builds an ArrayAdapter over items using the application context and attaches the click
	 * handler. It runs on every show(), replacing the adapter each time.
	 */
	private void setupList(final MenuDialog dialog) {

		listView = (ListView) findViewById(R.id.listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(BaseApplication.getInstance(),
				R.layout.layout_item_menu, R.id.txt_context, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is the index into items of the tapped row.
				listener.onClick(dialogInterface, position);
				cancel();
			}

		});
	}

	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.context_menu_for_select);
	}
	
	@Override
	public void show() {
		super.show();
		setupList(this);
	}

	public static class Builder {
		private MenuDialog dialog;

		public Builder(Context context) {
			dialog = new MenuDialog(context);
		}

		public MenuDialog create() {
			return dialog;
		}

		/**
		 * Both values must be set before show, because setupList reads them when the dialog
		 * appears.
		 */
		public Builder setItems(String[] items,
				DialogInterface.OnClickListener listener) {
			dialog.items = items;
			dialog.listener = listener;
			return this;
		}

		public Builder setOnDismissListener(
				DialogInterface.OnDismissListener listener) {
			dialog.setOnDismissListener(listener);
			return this;
		}

		public Builder setView(View view) {
			dialog.view = view;
			return this;
		}

		/**
		 * Shows the dialog this builder created. create() returns the same instance, so both paths
		 * act on one dialog.
		 */
		public void show() {
			dialog.show();
		}
	}
}
