package com.ralvomex.meifei.activity;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyImagesActivityTest {
	@Rule
	public Backend backend = new Backend();

	private int userId;

	/**
	 * Reads back the first page of up to 20 of the user's pictures, more than this test ever adds.
	 */
	private List onServer() throws Exception {
		return (List) backend.call("queryuserimage.do", "user_id", userId, "page", 0, "rows", 20).get("userImages");
	}

	@Test
	public void everyPickedPictureIsAddedATapOpensTheViewerAndTheSelectedOrAllAreDeleted() throws Exception {
		userId = backend.logIn(RuntimeEnvironment.getApplication(), "13900000008", "secret1", "小雪", "2");
		final MyImagesActivity activity = Robolectric.buildActivity(MyImagesActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gv_imageList);

		// a damaged file among the picked is refused and the screen says why; the others are still added
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// The file exists and has a picture's name, but its bytes cannot be decoded as an image.
		Files.write(new File(pictures, "0.png").toPath(), "not a picture".getBytes());
		activity.findViewById(R.id.tv_add_image).performClick();
		Backend.pick(activity, "0.png", "a.png", "b.png");
		// Three files are picked and one is refused, so two pictures must reach both the grid and
		// the server.
		waitFor(() -> grid.getAdapter().getCount() == 2 && onServer().size() == 2);
		assertTrue(ShadowToast.showedToast("不是图片"));

		// Outside select mode a tap opens the viewer, and the page is the tapped position.
		grid.performItemClick(null, 1, 0);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("page", -1));

		activity.findViewById(R.id.tv_select).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_all).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_delete).getVisibility());
		// The grid only has child cells after a layout, and getChildAt needs them.
		Backend.layout(activity);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_tag).getVisibility());
		// cancel drops the selection: only the picture selected after it is deleted
		activity.findViewById(R.id.tv_cancel).performClick();
		Backend.layout(activity);
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_tag).getVisibility());
		// Only the second picture is selected after the cancel, so the first one must be what
		// survives.
		Object kept = ((Map) onServer().get(0)).get("image_path");
		activity.findViewById(R.id.tv_select).performClick();
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		activity.findViewById(R.id.tv_delete).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 1 && onServer().size() == 1);
		assertEquals(kept, ((Map) onServer().get(0)).get("image_path"));

		activity.findViewById(R.id.tv_all).performClick();
		activity.findViewById(R.id.tv_delete).performClick();
		// Select all then delete must empty both the grid and the server.
		waitFor(() -> onServer().size() == 0 && grid.getCount() == 0);
	}
}
