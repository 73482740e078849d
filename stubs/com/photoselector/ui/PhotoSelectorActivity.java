// Stand-in for the PhotoSelector library's picker (no registry serves that library): a small working
// picker that lists the pictures in the device's picture folders (Pictures, DCIM), lets the user tick
// some and returns them as extra "photos" (an ArrayList of PhotoModel) with RESULT_OK.
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoSelectorActivity extends Activity {
	private final List<String> paths = new ArrayList<String>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (String folder : new String[] { Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM }) {
			collect(Environment.getExternalStoragePublicDirectory(folder));
		}
		Collections.sort(paths);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < paths.size(); i++) {
					if (checked.get(i)) {
						photos.add(new PhotoModel(paths.get(i)));
					}
				}
				setResult(RESULT_OK, new Intent().putExtra("photos", photos));
				finish();
			}
		});
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
		layout.addView(done);
		layout.addView(listView);
		setContentView(layout);
	}

	private void collect(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName().toLowerCase();
			if (files[i].isDirectory()) {
				collect(files[i]);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				paths.add(files[i].getPath());
			}
		}
	}
}
