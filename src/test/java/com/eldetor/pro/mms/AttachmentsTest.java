package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The attachment list, the picture gallery of a thread and the audio player. */
public class AttachmentsTest extends AppTest {

	/** Stages two pictures in a chat and opens its attachment list from the preview. */
	private AttachmentListActivity attachmentList(HoudiniMmsActivity chat, String... paths) throws Exception {
		attach(chat, R.id.itemGallery);
		answer(chat, new Intent().putExtra("all_path", paths));
		click(chat.findViewById(R.id.imageView));
		return startedActivity(AttachmentListActivity.class);
	}

	/** The rows the list shows once its loader thread has posted the new adapter. */
	private static int rows(AttachmentListActivity list) throws InterruptedException {
		// The loader runs off the main thread, so the sleep lets it finish before idle runs the
		// adapter swap it posts; idle alone runs only the main looper.
		Thread.sleep(100);
		idle(100);
		return ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount();
	}

	@Test
	public void managesSeveralAttachmentsBeforeSending() throws Exception {
		// The account must exist first: the server needs a second user to deliver to, and its
		// secret lets pending read what arrives.
		String secret = account("447700901002");
		HoudiniMmsActivity chat = chat("7700901001", "447700901002");
		// Rows go 2, then 3 after the photo button adds c, then 4 after the camera, then 3 after a
		// is cleared.
		AttachmentListActivity list = attachmentList(chat, picture("a"), picture("b"));
		assertEquals(2, rows(list));
		click(list.findViewById(R.id.btnPhoto));
		answer(list, new Intent().putExtra("all_path", new String[] {picture("c")}));
		assertEquals(3, rows(list));
		// the screen turns: the new one shows the same three
		Bundle state = new Bundle();
		new Instrumentation().callActivityOnSaveInstanceState(list, state);
		// The rebuilt screen gets only the saved bundle and the same intent, so still showing
		// three rows proves the staged list survives in saved state.
		list = Robolectric.buildActivity(AttachmentListActivity.class, list.getIntent()).setup(state).get();
		assertEquals(3, rows(list));
		list.findViewById(R.id.imageViewAction).performLongClick();
		popup(R.id.itemCamera);
		// Peek leaves the camera request queued so that answer can still take it below.
		Intent camera = Shadows.shadowOf(list).peekNextStartedActivityForResult().intent;
		// The camera's result is the file at EXTRA_OUTPUT, so the picture is written there and the
		// answer intent stays empty.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		answer(list, new Intent());
		assertEquals(4, rows(list));
		ListView view = list.findViewById(R.id.listView);
		// Without a layout pass the ListView has no child rows, and getChildAt would return null.
		view.layout(0, 0, 480, 2000);
		click(view.getChildAt(0).findViewById(R.id.btnClear));
		assertEquals(3, rows(list));
		click(list.findViewById(R.id.imageViewAction));
		Intent request = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		// The list's result is handed back to the chat by hand.
		Shadows.shadowOf(chat).receiveResult(request, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
		assertEquals(3, chat.attachments.size());
		click(chat.findViewById(R.id.btnSend));
		// The chat sends one server message per attachment, so three staged pictures give three
		// pending messages.
		waitFor(() -> pending("447700901002", secret).length() == 3);
		String sent = pending("447700901002", secret).toString();
		assertTrue(sent.contains("\"b.jpg\"") && sent.contains("\"c.jpg\"") && sent.contains("_inchatcamera.jpg") && !sent.contains("\"a.jpg\""));
	}

	@Test
	public void showsTheThreadsPicturesAndForwardsOne() throws Exception {
		HoudiniMmsActivity chat = chat("7700901011", "447700901012");
		attach(chat, R.id.itemGallery);
		String first = picture("first");
		answer(chat, new Intent().putExtra("all_path", new String[] {first, picture("second")}));
		click(chat.findViewById(R.id.btnSend));
		// "||" is two rows with empty text: each picture becomes its own message row.
		waitFor(() -> shown(chat).equals("||"));
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemDisplayImages);
		PreviewActivity preview = startedActivity(PreviewActivity.class);
		ViewPager pager = preview.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The preview opens at the last picture: index 1 of 2, shown as "2 / 2".
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2 / 2", ((TextView) preview.findViewById(R.id.editTextPictureAmount)).getText().toString());
		Gallery strip = preview.findViewById(R.id.gallery1);
		assertEquals(2, strip.getAdapter().getCount());
		// Tapping strip item 0 moves the pager to 0, so both forwards below carry the first
		// picture's path.
		strip.performItemClick(null, 0, 0);
		assertEquals(0, pager.getCurrentItem());
		click(preview.findViewById(R.id.forwardImageView));
		choose(R.string.forward);
		Intent forward = Shadows.shadowOf(preview).getNextStartedActivityForResult().intent;
		assertEquals(HoudiniMmsManyActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals(first, forward.getStringExtra("attach_path"));
		click(preview.findViewById(R.id.forwardImageView));
		choose(R.string.forward_to_group);
		assertEquals(first, startedActivity(SelectGroupActivity.class).getIntent().getStringExtra("attach_path"));
	}

	@Test
	public void playsAVoiceNoteAndReportsAMissingOne() throws Exception {
		HoudiniMmsActivity chat = chat("7700901021", "447700901022");
		File note = new File(app.getExternalFilesDir(null), "audionote1.mp3");
		// An empty file is enough, since ShadowMediaPlayer plays from the media info registered
		// below rather than the file's bytes.
		new FileOutputStream(note).close();
		attach(chat, R.id.itemMusic);
		answer(chat, new Intent().setData(Uri.fromFile(note)));
		AttachmentListActivity list = attachmentList(chat, picture("p"));
		ListView view = list.findViewById(R.id.listView);
		view.layout(0, 0, 480, 2000);
		// The 3000 ms duration lets ShadowMediaPlayer prepare and start the note; row 0 is the
		// note because it was staged before the picture.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		view.performItemClick(view.getChildAt(0), 0, 0);
		AudioPlayer player = startedActivity(AudioPlayer.class);
		assertTrue(player.isPlaying());
		assertEquals(note.getPath(), ((TextView) player.findViewById(R.id.now_playing_text)).getText().toString());
		// the note is gone from storage: the phone's player cannot open it
		ShadowMediaPlayer.addException(DataSource.toDataSource(note.getPath()), new FileNotFoundException());
		view.performItemClick(view.getChildAt(0), 0, 0);
		Activity missing = startedActivity(AudioPlayer.class);
		// A player that cannot open the file shows this toast and finishes.
		assertEquals(app.getString(R.string.failed_to_open_soundfile), ShadowToast.getTextOfLatestToast());
		assertTrue(missing.isFinishing());
	}
}
