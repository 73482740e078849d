/*
 * Presses SendShareActivity's add-picture button twice, once answered from the album and once from
 * the camera, and counts the views in the image container after each.
 */
package com.ralvomex.meifei.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.activity.SendShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectOrTakePhotoTest {

	@Test
	public void theAlbumChoiceBringsBackTheTickedPicturesAndTheCameraChoiceTheFileItWrote() throws Exception {
		Intent start = new Intent().putExtra("imageList", "[]");
		SendShareActivity activity = Robolectric.buildActivity(SendShareActivity.class, start).setup().get();
		LinearLayout images = (LinearLayout) activity.findViewById(R.id.ll_image_container);

		activity.findViewById(R.id.iv_addimage).performClick();
		// The counts 2 then 3 show that the album choice added a view for each of its two files
		// and the camera choice added one more.
		Backend.pick(activity, "one.png", "two.png");
		assertEquals(2, images.getChildCount());

		activity.findViewById(R.id.iv_addimage).performClick();
		Backend.take(activity);
		assertEquals(3, images.getChildCount());
	}
}
