/*
 * Robolectric tests of the worksheet's drawing editor: text, a gallery photo and pen strokes
 * placed on a PhotoSortrView, the move, delete and pen modes, pinch scaling, turning and zoom, and
 * the drawing coming back when the sheet is reopened. Each test logs in with MissionSession, opens
 * the sheet with MissionWorkTest.openWork and works on the current page's MissionWorkFragment
 * found by page. Gestures are built as MotionEvents and dispatched straight to the view by touch,
 * stroke and fingers. A panel opened by a button must be laid out by layOut before its grid cells
 * can be tapped.
 */
package net.pelrolix.mission;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.rcgrobal.editor.ImageData;
import com.rcgrobal.editor.PhotoSortrView;
import com.rcgrobal.editor.TotalItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.activity.MissionWorkActivity;
import net.pelrolix.fragment.MissionWorkFragment;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * Runs once before every test of the class; the returned server is not kept because these
	 * tests never read its store.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		AppServer.start();
	}

	/**
	 * The current page is the fragment in the activity's list at the index of the view pager's
	 * current item.
	 */
	static MissionWorkFragment page(MissionWorkActivity a) {
		return (MissionWorkFragment) a.getArrMissionWorkFrgments().get(a.mMWVpager.getCurrentItem());
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now, so each event stands alone and no gesture timing
		// is implied.
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled right after dispatch, so the view may not hold on to it.
		e.recycle();
	}

	/**
	 * xy holds x,y pairs: the first is the DOWN, each later pair a MOVE, and the UP repeats the
	 * last pair. A single pair makes a tap, as stroke(dv, 60, 61) does; xy needs at least two
	 * values and an even count.
	 */
	static void stroke(View v, float... xy) {
		touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2)
			touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	/** A two-finger event; (x0,y0) and (x1,y1) are the fingers. */
	static void fingers(View v, int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The first pointer keeps the default id 0, so the two fingers have ids 0 and 1.
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = x0; coords[0].y = y0; coords[1].x = x1; coords[1].y = y1;
		long now = SystemClock.uptimeMillis();
		// Two pointers, meta and button state 0, x and y precision 1, device, edge flags, source
		// and flags all 0. Callers OR index 1 into the action with ACTION_POINTER_INDEX_SHIFT, so
		// POINTER_DOWN and POINTER_UP name the second finger.
		MotionEvent e = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Lets the main looper lay out a panel just opened. */
	static void layOut() {
		// Advances the paused main looper by 100 ms and runs the tasks that fall due, the layout
		// pass among them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps a colour cell of the open pen panel, which sets the pen and closes the panel. */
	static void chooseColour(MissionWorkFragment f, int cell) {
		// A grid has no child views until it is laid out, and getChildAt would give null here
		// without this step.
		layOut();
		GridView colours = (GridView) f.edit_Layout.findViewById(R.id.pen_color_gv);
		// The cell index serves as view, position and id alike.
		colours.performItemClick(colours.getChildAt(cell), cell, cell);
	}

	/** Types a text into the open text panel and puts it on the sheet. */
	static void putText(MissionWorkFragment f, String text) {
		((EditText) f.text_input_Layout.findViewById(R.id.edt)).setText(text);
		f.text_input_Layout.findViewById(R.id.btn).performClick();
	}

	/** Adds a 60 x 40 photo from the gallery through the photo button's dialog. */
	static File addPhoto(MissionWorkActivity a) throws Exception {
		// btn_edit02 opens a choice dialog; the item at index 1 must be the gallery choice,
		// checked before it is clicked.
		a.findViewById(R.id.btn_edit02).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("갤러리에서 고르기", choice.getListView().getAdapter().getItem(1));
		shadowOf(choice).clickOnItem(1);
		// The pick is only recorded, so the test writes a 60 x 40 PNG into external storage itself
		// and hands back its file Uri as the result.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "leaf.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// receiveResult delivers the result to the activity's onActivityResult as the system
		// would.
		shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		return photo;
	}

	@Test
	public void textPhotoAndPenGoOnTheSheet() throws Exception {
		MissionSession.open("minsu@school.example", "minsu1234", 0);
		MissionWorkActivity a = MissionWorkTest.openWork("나무 관찰하기");
		MissionWorkFragment f = page(a);
		PhotoSortrView dv = f.getDrawView();
		a.findViewById(R.id.btn_imagepopup).performClick();
		// Opening the editor puts the draw view in MOVE mode.
		assertEquals(PhotoSortrView.MOVE, dv.mUIType);

		a.findViewById(R.id.btn_edit01).performClick();
		layOut();
		((android.widget.SeekBar) f.text_input_Layout.findViewById(R.id.text_width_bar)).setProgress(2);
		GridView textColours = (GridView) f.text_input_Layout.findViewById(R.id.text_color_gv);
		textColours.performItemClick(textColours.getChildAt(3), 3, 3);
		putText(f, "잎이 넓다");
		ImageData text = dv.getmData().get(0).getImageData();
		assertEquals(PhotoSortrView.IMAGE_TEXT, text.getImageType());
		assertEquals("잎이 넓다", text.getText());
		assertEquals(3 * 6 + 7, text.getFontSize());
		assertEquals(0xff00ff00, text.getPaintColor());
		// The text lands centred across the sheet, within half a pixel, and the editor returns to
		// MOVE with no text layout left open.
		assertEquals(dv.getWidth() / 2f, text.getCenterX(), 0.5f);
		assertEquals(PhotoSortrView.MOVE, dv.mUIType);
		assertNull(dv.getTextLayout());

		File photo = addPhoto(a);
		ImageData image = dv.getmData().get(1).getImageData();
		assertEquals(PhotoSortrView.IMAGE_PHOTO, image.getImageType());
		assertEquals(photo.getPath(), image.getPath());
		// the placed photo is selected: its delete button sits on its top right corner
		stroke(dv, image.getCenterX() + 30, image.getCenterY() - 20);
		assertEquals(1, dv.getmData().size());

		a.findViewById(R.id.btn_edit03).performClick();
		View highlighter = f.edit_Layout.findViewById(R.id.brush_pen);
		highlighter.performClick();
		chooseColour(f, 2);
		assertEquals(PhotoSortrView.PEN, dv.mUIType);
		// DOWN, two MOVEs and UP give four recorded points; the line takes index 1 because the
		// photo at index 1 was deleted.
		stroke(dv, 40, 60, 60, 70, 90, 80);
		TotalItem line = dv.getmData().get(1);
		assertNotNull(line.getPathData());
		assertEquals(PhotoSortrView.LINE_ALPHA_88, line.getColor().getAlpha());
		assertEquals(0xffe400, line.getColor().getColor() & 0xffffff);
		assertEquals(4, line.getPoint().size());
	}

	@Test
	public void modesMoveDeleteOneDeleteAllAndZoom() throws Exception {
		MissionSession.open("minsu@school.example", "minsu1234", 0);
		MissionWorkActivity a = MissionWorkTest.openWork("나무 관찰하기");
		MissionWorkFragment f = page(a);
		PhotoSortrView dv = f.getDrawView();
		a.findViewById(R.id.btn_imagepopup).performClick();
		a.findViewById(R.id.btn_edit03).performClick();
		chooseColour(f, 0);
		// Two horizontal lines at y 60 and y 200, then the text, give three items in that order.
		stroke(dv, 40, 60, 80, 60);
		stroke(dv, 40, 200, 80, 200);
		a.findViewById(R.id.btn_edit01).performClick();
		putText(f, "크다");
		List<TotalItem> items = dv.getmData();
		assertEquals(3, items.size());

		// MOVE: dragging the text moves it
		ImageData text = items.get(2).getImageData();
		float x = text.getCenterX(), y = text.getCenterY();
		// Dragging from the text's centre by (30, 20) shifts its centre by exactly that much.
		stroke(dv, x, y, x + 30, y + 20);
		assertEquals(x + 30, text.getCenterX(), 0.01f);
		assertEquals(y + 20, text.getCenterY(), 0.01f);
		// two fingers on the text scale and turn it: from 20 px apart side by side to 60 px apart one above the other
		x = text.getCenterX(); y = text.getCenterY();
		// Fingers 20 px apart side by side end 60 px apart one above the other: scale 60 / 20 = 3
		// and angle turns from 0 to PI / 2, while the midpoint keeps x.
		touch(dv, MotionEvent.ACTION_DOWN, x - 10, y);
		fingers(dv, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y);
		fingers(dv, MotionEvent.ACTION_MOVE, x, y - 30, x, y + 30);
		fingers(dv, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 30, x, y + 30);
		touch(dv, MotionEvent.ACTION_UP, x, y - 30);
		assertEquals(3f, text.getScaleX(), 0.01f);
		assertEquals(Math.PI / 2, text.getAngle(), 0.01);
		assertEquals(x, text.getCenterX(), 0.01f);

		// DEL: a tap on the first line deletes that line only
		a.findViewById(R.id.btn_edit04).performClick();
		f.edit_Layout.findViewById(R.id.btn_object).performClick();
		assertEquals(PhotoSortrView.DEL, dv.mUIType);
		// A tap at (60, 61) hits the line at y 60; the line left first in the list starts at y
		// 200.
		stroke(dv, 60, 61);
		assertEquals(2, items.size());
		assertEquals(200f, items.get(0).getPoint().get(0).getPosY(), 0.01f);

		// pinch on empty sheet in MOVE zooms the sheet and the drawing together
		a.findViewById(R.id.btn_edit04).performClick();
		// The second click of btn_edit04 leaves the draw view in MOVE, as the next assertion
		// checks.
		a.findViewById(R.id.btn_edit04).performClick();
		assertEquals(PhotoSortrView.MOVE, dv.mUIType);
		touch(dv, MotionEvent.ACTION_DOWN, 100, 300);
		fingers(dv, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 140, 300);
		// Fingers 40 px apart move to 80 px apart, so the sheet scales by 80 / 40 = 2 around the
		// midpoint x (80 + 160) / 2 = 120.
		fingers(dv, MotionEvent.ACTION_MOVE, 80, 300, 160, 300);
		assertEquals(2.0f, f.edit_lay.getScaleX(), 0.01f);
		assertEquals(120f, f.edit_lay.getPivotX(), 0.01f);
		fingers(dv, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 300, 160, 300);
		touch(dv, MotionEvent.ACTION_UP, 80, 300);

		// delete all
		a.findViewById(R.id.btn_edit04).performClick();
		// btn_all empties the shared item list and sets MOVE again.
		f.edit_Layout.findViewById(R.id.btn_all).performClick();
		assertTrue(items.isEmpty());
		assertEquals(PhotoSortrView.MOVE, dv.mUIType);
	}

	@Test
	public void aSheetShowsItsDrawingAgainWhenReopened() throws Exception {
		MissionSession.open("minsu@school.example", "minsu1234", 0);
		MissionWorkActivity a = MissionWorkTest.openWork("나무 관찰하기");
		MissionWorkFragment f = page(a);
		a.findViewById(R.id.btn_imagepopup).performClick();
		a.findViewById(R.id.btn_edit03).performClick();
		// Colour cell 4 must restore after reopening as opaque blue 0x0000ff, stroke width 7.
		chooseColour(f, 4);
		stroke(f.getDrawView(), 40, 60, 70, 90, 100, 95);
		a.findViewById(R.id.btn_edit01).performClick();
		putText(f, "둥근 잎");
		// The drag starts at (160, half the height) and ends at (130, 100), which the reopened
		// text must keep as its centre; the photo's drag ends at (200, 250).
		stroke(f.getDrawView(), 160, f.getDrawView().getHeight() / 2f, 130, 100);
		File photo = addPhoto(a);
		stroke(f.getDrawView(), 160, f.getDrawView().getHeight() / 2f, 200, 250);
		a.findViewById(R.id.btn_imagepopup).performClick();
		// Cancel closes the editor, then the activity is paused, stopped and destroyed before the
		// sheet is opened anew.
		a.findViewById(R.id.btn_cancel).performClick();
		MissionWorkTest.last.pause().stop().destroy();

		a = MissionWorkTest.openWork("나무 관찰하기");
		List<TotalItem> items = page(a).getDrawView().getmData();
		assertEquals(3, items.size());
		TotalItem line = items.get(0);
		assertEquals(0x0000ff, line.getColor().getColor() & 0xffffff);
		assertEquals(255, line.getColor().getAlpha());
		assertEquals(7f, line.getColor().getStrokeWidth(), 0.01f);
		assertEquals(4, line.getPoint().size());
		assertEquals(95f, line.getPoint().get(3).getPosY(), 0.01f);
		ImageData text = items.get(1).getImageData();
		assertEquals("둥근 잎", text.getText());
		assertEquals(130f, text.getCenterX(), 0.01f);
		assertEquals(100f, text.getCenterY(), 0.01f);
		ImageData image = items.get(2).getImageData();
		assertEquals(photo.getPath(), image.getPath());
		assertEquals(200f, image.getCenterX(), 0.01f);
		assertEquals(250f, image.getCenterY(), 0.01f);
		MissionWorkTest.last.pause().stop().destroy();

		// the drawing is kept per user: a team mate opening the same sheet starts blank
		MissionSession.open("jiyeon@school.example", "jiyeon1234", 0);
		a = MissionWorkTest.openWork("나무 관찰하기");
		assertTrue(page(a).getDrawView().getmData().isEmpty());
	}

	@Test
	public void aSheetWhosePhotoWasDeletedStillReopens() throws Exception {
		MissionSession.open("minsu@school.example", "minsu1234", 0);
		MissionWorkActivity a = MissionWorkTest.openWork("나무 관찰하기");
		a.findViewById(R.id.btn_imagepopup).performClick();
		File photo = addPhoto(a);
		a.findViewById(R.id.btn_edit01).performClick();
		putText(page(a), "넓은 잎");
		a.findViewById(R.id.btn_imagepopup).performClick();
		a.findViewById(R.id.btn_cancel).performClick();
		MissionWorkTest.last.pause().stop().destroy();

		// the student deletes the photo from the gallery, then opens the sheet again
		assertTrue(photo.delete());
		a = MissionWorkTest.openWork("나무 관찰하기");
		List<TotalItem> items = page(a).getDrawView().getmData();
		assertEquals(2, items.size());
		assertEquals(photo.getPath(), items.get(0).getImageData().getPath());
		assertEquals("넓은 잎", items.get(1).getImageData().getText());
	}
}
