/*
 * Builds a folder browser rooted at external storage that reports the file the user chooses. The
 * builder keeps the current folder, the regex filter and the optional listener. Each show() lists
 * the current folder anew, so setFilter and setOpenDialogListener only affect shows made after
 * them. Clicking a folder stores it in current and calls show() again. Clicking a file passes its
 * absolute path to the listener.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the folders and the files matching the filter, starting in the external storage folder.
 * A folder opens in a new list, ".." goes back up, and a file hands its absolute path to the
 * listener.
 */
public class OpenFileDialog extends AlertDialog.Builder {

	public interface OpenDialogListener {
		void OnSelectedFile(String fileName);
	}

	private final File root = Environment.getExternalStorageDirectory();
	private File current = root;
	/**
	 * Applied with String.matches, so it must match the whole name: a filter of .*\.mp3 would keep
	 * a.mp3 and drop b.txt.
	 */
	private String filter = ".*";
	private OpenDialogListener listener;

	public OpenFileDialog(Context context) {
		super(context);
	}

	public OpenFileDialog setFilter(String filter) {
		this.filter = filter;
		return this;
	}

	public OpenFileDialog setOpenDialogListener(OpenDialogListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public AlertDialog show() {
		final List<File> files = new ArrayList<File>();
		List<String> names = new ArrayList<String>();
		// The '..' entry is offered only below root, so browsing never climbs above external
		// storage.
		if (!current.equals(root)) {
			files.add(current.getParentFile());
			names.add("..");
		}
		// listFiles returns null when current cannot be listed; the null check then leaves only
		// the '..' entry.
		File[] found = current.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() || file.getName().matches(filter);
			}
		});
		if (found != null) {
			Arrays.sort(found);
			for (File file : found) {
				files.add(file);
				names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
			}
		}
		setTitle(current.getPath());
		// files and names are filled in step, so the clicked index which picks the matching File.
		setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				File file = files.get(which);
				if (file.isDirectory()) {
					current = file;
					show();
				} else if (listener != null) {
					listener.OnSelectedFile(file.getAbsolutePath());
				}
			}
		});
		return super.show();
	}
}
