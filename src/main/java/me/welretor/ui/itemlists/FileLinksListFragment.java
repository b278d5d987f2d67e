/*
 * Lists the files that belong to one list, read by a CursorLoader from FileTable for the list id
 * passed in the host intent and sorted by file name. Each row has a checkbox that adds or removes
 * that row's cursor position in a shared set. The first tick starts a support action mode, and
 * later ticks invalidate it so its title count and menu are rebuilt. Tapping the rest of a row
 * ends any action mode and opens the file through an ACTION_VIEW intent. The email action gathers
 * the URLs of the ticked rows into a numbered message body, and ending the action mode clears
 * every tick.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.offlinefile.DownloadFileUtils;
import me.welretor.db.tables.FileTable;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class FileLinksListFragment extends AbstractListView implements
		ActionMode.Callback {

	private static final String TAG = LogUtils.getTag(FileLinksListFragment.class);

	private static final int FILE_LINK_LOADER_ID = 1302;
	private String listId;
	private Context mContext;
	/**
	 * Holds cursor positions rather than ids, so a tick marks a row index in the current cursor;
	 * it is emptied only through clearAllCheckMark when the action mode ends.
	 */
	private Set<Integer> mCheckedPosition = new HashSet<Integer>();
	/**
	 * Assigned in onCreateActionMode and reset to null in onDestroyActionMode; null means no
	 * selection mode is running, which decides whether a tick starts a mode or refreshes it.
	 */
	private ActionMode mActionMode;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public String getViewTrackerConstant() {
		return "list";
	}

	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	public boolean isSectionEnabled() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView listView = (ListView) getAbsListView();
		listView.setCacheColorHint(0);

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		super.onLoadFinished(loader, data);

	}

	@Override
	protected void onItemSelection(AbsListView l, View v, int position, long id) {
	}

	@Override
	protected CursorLoader createCursorLoader(int id, Bundle args) {
		// The URI depends on listId, so getIntentArgs must have run before the loader is created;
		// the localized collation sorts names by the device's locale rules.
		return new CursorLoader(
				mContext,
				FileTable.buildByListId(listId),
				UtilCursor.IFileQuery.PROJECTION,
				null,
				null,
				"file_name COLLATE LOCALIZED");

	}

	@Override
	protected void getViewImpl(final View view, Context context,
			final Cursor cursor) {
		// Column indexes follow UtilCursor.IFileQuery.PROJECTION
		String fileName = cursor.getString(2);

		final FrameLayout touchInterceptor = (FrameLayout) view.findViewById(R.id.touch_interceptor);

		TextView linkNameText = (TextView) view
				.findViewById(R.id.file_name_textView);
		final String url = cursor.getString(3);
		final String fileId = cursor.getString(1);
		// Captured at bind time so the click listener below acts on the row it was bound for, even
		// after the shared cursor has moved on to bind other rows.
		final int position = cursor.getPosition();
		linkNameText.setText(fileName);

		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.file_multi_mode_checkBox);

		// Restored from the set on every bind because recycled row views would otherwise keep the
		// previous row's tick.
		if (this.mCheckedPosition.contains(position)) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}

		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// By the time the click listener runs, a CheckBox has already toggled itself, so
				// isChecked reports the new state.
				if (checkbox.isChecked()) {
					mCheckedPosition.add(position);
				} else {
					mCheckedPosition.remove(position);
				}
				// The first tick asks the activity to start a mode, which calls onCreateActionMode
				// and then onPrepareActionMode. Later ticks invalidate the mode so
				// onPrepareActionMode recounts; unticking the last box makes that count zero,
				// which finishes the mode.
				if (mActionMode == null) {
					((MainTabActivity) getActivity())
							.startSupportActionMode(FileLinksListFragment.this);
				} else {
					mActionMode.invalidate();
				}
			}
		});

		touchInterceptor.setOnClickListener(new View.OnClickListener() {
			// These are field initialisers of the listener, so they are read while the cursor
			// still sits on this row; reading them inside onClick would see whatever row the
			// cursor was last moved to.
			long downloadId = cursor.getLong(6);
			boolean isDownLoaded = cursor.getInt(7) == 1;
			@Override
			public void onClick(View v) {
				// Ending the mode first triggers onDestroyActionMode, which drops all ticks before
				// the file is opened.
				if (mActionMode != null) {
					mActionMode.finish();
				}
				FileLinksListFragment.this.onClicked(url, fileId, downloadId, isDownLoaded);
			}
		});
	}

	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.file_list_item, parent, false);
	}

	@Override
	protected void getIntentArgs() {
		// The list id comes from the "ARGS" extra; when it is absent an error toast is shown and
		// the host activity is finished.
		String listId = getIntent().getStringExtra("ARGS");

		if (listId == null) {
			Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
		this.listId = listId;
	}

	@Override
	protected int getLoaderIdentifier() {
		return FILE_LINK_LOADER_ID;
	}

	@Override
	protected void triggerDataSync() {

	}

	@Override
	protected void goSearch() {

	}

	@Override
	protected int getGroupColumn() {
		return 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Finishing the mode here runs onDestroyActionMode, so the selection and its ticks do not
		// survive the fragment leaving the screen.
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	@Override
	protected void trackFragmentView() {
		MetricBuilder.create()
				.setMetricType("view")
				.setIdentifier(getViewTrackerConstant())
				.addMetadata("ListId", listId)
				.track();
	}

	// ActionMode
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mActionMode = mode;
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		boolean workHasBeenDone = true;

		// The menu is rebuilt from scratch on each invalidate. The title uses the plural resource
		// with the tick count as both quantity and argument, so three ticks select the quantity
		// form for 3 and format 3 into it.
		menu.clear();
		String formatedMsg  = getResources().getQuantityString(R.plurals.links, mCheckedPosition.size(), mCheckedPosition.size());
		mode.setTitle(formatedMsg);

		switch (mCheckedPosition.size()) {
		// With no ticks left the mode is finished and no menu is added.
		case 0:
			mode.finish();
			break;

		default:
			MenuInflater utilitiesMenu = getActivity().getMenuInflater();
			utilitiesMenu.inflate(R.menu.file_email_menu, menu);
			workHasBeenDone = false;
			break;
		}

		return workHasBeenDone;

	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean workHasBeenDone = false;
		// Only the email item is handled and reported as consumed; its case has no break and falls
		// into the empty default.
		switch (item.getItemId()) {
		case R.id.menu_file_email:
			emailIntent();
			workHasBeenDone = true;
		default:
			break;
		}

		return workHasBeenDone;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

		// Cleared before the ticks so that the next tick starts a new mode; clearAllCheckMark
		// notifies the adapter, so every visible row rebinds unticked.
		mActionMode = null;

		clearAllCheckMark();

	}

	private void trackFileAttachmentMetric(String fileLinkID) {
		MetricBuilder.create()
				.setMetricType("action")
				.setIdentifier("attachmentButton")
				.addMetadata("LinkId", fileLinkID)
				.addMetadata("Type", "file")
				.track();
	}

	/**
	 * A downloaded file is opened from its download id, with data and type set by
	 * DownloadFileUtils; otherwise a non-empty URL is used. If neither applies the intent has no
	 * data. It is started only when some activity can handle it, and a toast is shown otherwise.
	 */
	protected void onClicked(final String url, String linkId, long downloadId, boolean isDownLoaded) {
		trackFileAttachmentMetric(linkId);
		Intent itemToFile = new Intent(Intent.ACTION_VIEW);
		if(isDownLoaded) {
			DownloadFileUtils.setDataAndTypeOnIntentWithDownloadFileId(mContext, downloadId, itemToFile);
		} else if(!StringUtils.isEmpty(url)) {
			itemToFile.setData(Uri.parse(url));
		}
		if (Utils.canIntentBeHandled(getActivity(), itemToFile)) {
	        startActivity(itemToFile);
	    } else {
			Toast.makeText(getActivity(), R.string.action_cannot_be_handled, Toast.LENGTH_LONG).show();
	    }
	}

	private void clearAllCheckMark() {
		mCheckedPosition.clear();
		this.getAbstractAdapter().notifyDataSetChanged();
	}

	private void emailIntent() {

		try {
			String fileLinks = "";

			// Walks the ticked positions in HashSet order, which need not match row order, and
			// skips any position the cursor cannot move to. The numbering counts only the entries
			// that were appended, so ticks {0, 4} give "1. " followed by one URL, then "2. "
			// followed by the other.
			if (getAbstractAdapter() != null) {
				Cursor cursor = getAbstractAdapter().getCursor();
				if (cursor != null) {
					StringBuilder fileLinksBuilder = new StringBuilder ();
					Iterator<Integer> iterator = mCheckedPosition.iterator();
					int index = 1;
					while (iterator.hasNext()) {
						int position = iterator.next();
						if (cursor.moveToPosition(position)) {
							fileLinksBuilder.append(index++).append(". ").append(cursor.getString(3)).append("\n\n");
						}
					}
					fileLinks = fileLinksBuilder.toString();
				}
			}

			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			// A mailto URI with an empty address limits the chooser to email apps and leaves the
			// recipient for the user to enter.
			emailIntent.setData(Uri.fromParts("mailto", "", null));
			// The subject resource is formatted with the name from the current event
			// configuration.
			String subject = String.format(getResources().getString(R.string.link_email_subject), EventConfigManager.getInstance(mContext).getEventConfig().getName());
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, fileLinks);
			startActivity(Intent.createChooser(emailIntent, "Send Email"));

		} catch (Exception e) {
			// Any failure, including one in building the subject, is logged and answered with a
			// generic toast instead of crashing the screen.
			DDLog.e(TAG, e.getMessage(), e);
			Toast.makeText(mContext, R.string.generic_error_message,Toast.LENGTH_SHORT).show();
		}

	}
}
