/*
 * Builds its screen in code: a path label, an OK button and a folder list; a row tap calls
 * showFolder, which sets current and refills entries for the adapter, so OK returns the folder
 * last shown.
 */
package com.lamerman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the file dialog library's FileDialog, in the "save as" form the app uses: it
 * browses the folders from START_PATH ("/" when absent); OK returns RESULT_PATH, the chosen folder
 * joined with FILE_NAME (the folder alone without one), and hands FILE_PATH back unchanged.
 */
public class FileDialog extends Activity {
	private final ArrayList<String> entries = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView pathView;
	private File current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String startPath = getIntent().getStringExtra("START_PATH");

		pathView = new TextView(this);
		Button save = new Button(this);
		save.setText(android.R.string.ok);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileName = getIntent().getStringExtra("FILE_NAME");
				Intent result = new Intent();
				result.putExtra("RESULT_PATH", fileName == null ? current.getPath() : new File(current, fileName).getPath());
				result.putExtra("FILE_PATH", getIntent().getStringExtra("FILE_PATH"));
				setResult(RESULT_OK, result);
				finish();
			}
		});

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String entry = entries.get(position);
				showFolder(entry.equals("..") ? current.getParentFile() : new File(current, entry));
			}
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(pathView);
		root.addView(save, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		showFolder(new File(startPath == null ? "/" : startPath));
	}

	/** Lists the folder's sub-folders, sorted, after ".." when it has a parent. */
	private void showFolder(File folder) {
		current = folder;
		pathView.setText(folder.getPath());
		entries.clear();
		File[] files = folder.listFiles();
		// An unreadable folder gives null here, so it lists at most "..".
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					entries.add(file.getName());
				}
			}
		}
		Collections.sort(entries);
		if (folder.getParentFile() != null) {
			entries.add(0, "..");
		}
		adapter.notifyDataSetChanged();
	}
}
