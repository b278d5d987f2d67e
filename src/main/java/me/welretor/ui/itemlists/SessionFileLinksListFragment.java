/*
 * Lists the files attached to one item. They are loaded from ItemFileTable by the item id found in
 * the fragment arguments and ordered by display order. Tapping a row reads its URL, id, download
 * id and downloaded flag from the adapter's cursor and opens the file through ACTION_VIEW. On the
 * first load with a non-null cursor, one view metric lists every file id, adding the session id
 * when there is one.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.offlinefile.DownloadFileUtils;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class SessionFileLinksListFragment extends AbstractListView {

	private static final int FILE_LINK_LOADER_ID = 1201;
	/**
	 * Taken from the "ARGS" argument and used both in the loader URI and in the click metric.
	 */
	private String mItemFileItemId;
	private String mSessionId;
	private Context mContext;
	private ListView mListView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public boolean isSectionEnabled() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListView = (ListView) getAbsListView();
		mListView.setCacheColorHint(0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		super.onLoadFinished(loader, data);
		trackFilesMetrics(data);
	}

	@Override
	protected void onItemSelection(AbsListView l, View v, int position, long id) {
		// Column indexes follow UtilCursor.IItemFileQuery.PROJECTION
		Cursor itemCursor = (Cursor) getAbstractAdapter().getItem(position);
		String url = itemCursor.getString(3);
		String fileId = itemCursor.getString(1);
		long downloadId = itemCursor.getLong(6);
		boolean isDownloaded = itemCursor.getInt(7) == 1;
		// The row position is passed on as the Index value in the click metric.
		onClicked(url, fileId, position, isDownloaded, downloadId);
	}

	@Override
	protected CursorLoader createCursorLoader(int id, Bundle args) {
		return new CursorLoader(mContext, ItemFileTable.buildByItemFileItemId(mItemFileItemId), UtilCursor.IItemFileQuery.PROJECTION, null, null,
				"item_file_display_order ASC ");
	}

	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {
		String fileName = cursor.getString(2);
		TextView linkNameText = (TextView) view.findViewById(R.id.file_name_textView);
		linkNameText.setText(fileName);
		// File names are drawn in the app's primary colour.
		linkNameText.setTextColor(UIUtils.getPrimaryColor(mContext));
	}

	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.session_file_list_item, parent, false);
	}

	@Override
	protected void getIntentArgs() {
		Bundle arguments = getArguments();
		// Missing arguments show an error toast and finish the host activity, leaving both ids
		// null.
		if (arguments == null) {
			Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		} else {
			mItemFileItemId = getArguments().getString("ARGS");
			mSessionId = getArguments().getString("sessionId");
		}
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
	public String getViewTrackerConstant() {
		return "file";
	}
	
	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	protected void trackFragmentView() {

	}
	
	/**
	 * Ensures the file-list view metric is attempted only once per fragment instance, even when
	 * the loader delivers again.
	 */
	private boolean hasViewBeenTracked = false;

	private void trackFileAttachmentMetric(String fileId, int index) {
		MetricBuilder.create()
				.setMetricType("action")
				.setIdentifier("attachmentButton")
				.addMetadata("FileId", fileId)
				.addMetadata("ItemId", mItemFileItemId)
				.addMetadata("AssociatedViewItemId", mSessionId)
				.addMetadata("View", "list")
				.addMetadata("Index", index)
				.addMetadata("Type", "file")
				.track();
	}

	private void trackFilesMetrics(Cursor cursor) {
		if (!hasViewBeenTracked && cursor != null) {
			hasViewBeenTracked = true;
            MetricBuilder metricBuilder = MetricBuilder
                    .create()
                    .setMetricType("view")
                    .setIdentifier("list");
            if(!StringUtils.isEmpty(mSessionId)){
                metricBuilder.addMetadata("AssociatedViewItemId", mSessionId);
            }
			List<Object> fileIds = new ArrayList<>();
			// Walks forward from the cursor's current position; a freshly delivered cursor starts
			// before its first row, so every file id is collected.
			while (cursor.moveToNext()) {
				fileIds.add(cursor.getString(1));
			}
			// With no files no metric is sent, but the flag stays set, so later loads do not send
			// one either.
			if (fileIds.size() > 0) {
                metricBuilder.addMetadata("Files", fileIds)
				.track();
			}
		}
	}

	protected void onClicked(final String url, String fileId, final int position, boolean isDownloaded, long downloadId) {
		trackFileAttachmentMetric(fileId, position);
		Intent itemToBrowser = new Intent(Intent.ACTION_VIEW);
		// The same open logic as row taps elsewhere: a downloaded copy is opened by its download
		// id, a non-empty URL is opened otherwise, and a toast is shown when no app can handle the
		// intent.
		if(isDownloaded) {
			DownloadFileUtils.setDataAndTypeOnIntentWithDownloadFileId(mContext, downloadId, itemToBrowser);
		} else if(!StringUtils.isEmpty(url)) {
			itemToBrowser.setData(Uri.parse(url));
		}
		if (Utils.canIntentBeHandled(getActivity(), itemToBrowser)) {
	        startActivity(itemToBrowser);
	    } else {
			Toast.makeText(getActivity(), R.string.action_cannot_be_handled, Toast.LENGTH_LONG).show();
	    }
	}
}
