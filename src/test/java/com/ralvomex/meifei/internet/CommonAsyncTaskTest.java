/*
 * Runs the app's network tasks against the Backend rule's server and checks the maps they hand
 * back. post starts a CommonAsyncTask, waits until the shared callback has stored an answer, and
 * checks the servlet name the callback received. The tests cover paging of queryShow.do, a refused
 * login, a stopped server, and a picture upload through CommonPicAsyncTask whose answer is then
 * loaded back as images.
 */
package com.ralvomex.meifei.internet;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.common.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CommonAsyncTaskTest {
	@Rule
	public Backend backend = new Backend();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Map[] answer = new Map[1];
	private final String[] servlet = new String[1];
	private final WhenAsyncTaskFinished finished = new WhenAsyncTaskFinished() {
		@Override
		public void whenAsyncTaskFinished(Map resMap, String servletName) {
			answer[0] = resMap;
			servlet[0] = servletName;
		}
	};

	private Map post(Map request, String servletName) {
		// Cleared first so the wait below cannot end on the answer of an earlier call.
		answer[0] = null;
		new CommonAsyncTask(request, null, finished, servletName).execute();
		waitFor(() -> answer[0] != null);
		assertEquals(servletName, servlet[0]);
		return answer[0];
	}

	@Test
	public void aPageStartsAtTheCountTheAppHolds() {
		Map request = new HashMap();
		// page is an Integer and rows a String; AnimatedServer.number reads both, and its page
		// method treats page as a start index, so the list is cut from the 21st show on.
		request.put("page", 20);
		request.put("rows", "20");
		Map resMap = post(request, "queryShow.do");
		assertEquals("0000", resMap.get("returnCode"));
		List shows = (List) resMap.get("showList");
		assertEquals(3, shows.size());
		assertEquals(21, (int) CommonUtils.null2DoubleZero(((Map) shows.get(0)).get("show_id")));
		assertEquals("1021", ((Map) shows.get(0)).get("show_user_id"));
	}

	@Test
	public void aRefusalComesBackWithItsCodeAndAnUnreachableServerWithAnotherThanSuccess() {
		Map request = new HashMap();
		request.put("user_phone", "13800000000");
		request.put("password", "wrong");
		assertEquals("1003", post(request, "login.do").get("returnCode"));

		backend.server.stop();
		Map resMap = post(request, "login.do");
		// Only success is ruled out here, since this test does not pin the code for a stopped
		// server.
		assertNotEquals("0000", resMap.get("returnCode"));
	}

	@Test
	public void anUploadGoesToTheServerSettingAndAnswersTheLoadablePictureAndItsSize() throws Exception {
		File picture = Backend.picture(folder.newFile("head.png"), 64, 48);
		final String url = "https://www.app-server.example/Animated/uploadimage.do";
		Map fields = new HashMap();
		fields.put("pic_type", "1");
		answer[0] = null;
		CommonPicAsyncTask task = new CommonPicAsyncTask(null, picture.getPath(), finished, url);
		task.prepareDataStr(fields);
		task.execute();
		waitFor(() -> answer[0] != null);

		assertEquals(url, servlet[0]);
		assertEquals("0000", answer[0].get("returnCode"));
		assertEquals(64, (int) CommonUtils.null2DoubleZero(answer[0].get("width")));
		assertEquals(48, (int) CommonUtils.null2DoubleZero(answer[0].get("height")));
		String picPath = CommonUtils.getImagePath(CommonUtils.nullToEmpty(answer[0].get("pic_path")));
		assertEquals(64, ImageIO.read(new URL(picPath)).getWidth());
		// 16 is a quarter of 64: AnimatedServer.picture draws a name_small copy at a quarter of
		// each side.
		assertEquals(16, ImageIO.read(new URL(CommonUtils.getImageTwoPath(picPath))).getWidth());
		assertTrue(picPath.startsWith(CommonAsyncTask.getServer()));
	}
}
