package com.eldetor.pro.emoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.eldetor.pro.mms.MessageStore;
import com.eldetor.pro.mms.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat screens' emoji picker. show() fills the activity's R.id.emojilayout with a grid of the
 * recently used emoji followed by the whole catalogue; a tap inserts the emoji's characters at the
 * caret of R.id.editTextMessage and records it as recent in MessageStore. hide() empties the
 * layout again.
 */
public class EmojiPanel implements OnEmojiSelectedListener, AdapterView.OnItemClickListener {
	final Context context;
	private final Activity activity;
	private EmojiGridAdapter adapter;

	public EmojiPanel(Activity activity) {
		this.activity = activity;
		this.context = activity;
	}

	/**
	 * Call after the layout has been given its height.
	 */
	public void show() {
		ViewGroup layout = activity.findViewById(R.id.emojilayout);
		layout.removeAllViews();

		List items = new ArrayList(MessageStore.getRecentEmojis());
		EmojiCatalog.getEmoji(0);
		for (int i = 0; i < EmojiCatalog.emojis.size(); i++) {
			items.add(Integer.valueOf(i));
		}
		adapter = new EmojiGridAdapter(this, items);

		GridView grid = new GridView(context);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f,
				context.getResources().getDisplayMetrics()));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		layout.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void hide() {
		((ViewGroup) activity.findViewById(R.id.emojilayout)).removeAllViews();
		adapter = null;
	}

	/**
	 * The picture of catalogue entry index, or null when its asset is missing.
	 */
	Drawable getEmojiDrawable(int index) {
		try {
			InputStream in = context.getAssets().open("emoji/" + EmojiCatalog.getEmoji(index).fileName);
			try {
				return Drawable.createFromStream(in, null);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		onEmojiSelected(position);
	}

	@Override
	public void onEmojiSelected(int position) {
		int index = ((Integer) adapter.getItem(position)).intValue();

		// "1f1ef-1f1f5.png" gives the two code points U+1F1EF U+1F1F5.
		StringBuilder emoji = new StringBuilder();
		String name = EmojiCatalog.getEmoji(index).fileName;
		for (String hex : name.substring(0, name.lastIndexOf('.')).split("-")) {
			emoji.appendCodePoint(Integer.parseInt(hex, 16));
		}
		EditText input = activity.findViewById(R.id.editTextMessage);
		input.getText().insert(Math.max(input.getSelectionStart(), 0), emoji);

		if (MessageStore.getRecentEmojis().contains(Integer.valueOf(index))) {
			MessageStore.touchRecentEmoji(index);
		} else {
			MessageStore.addRecentEmoji(index);
		}
	}
}
