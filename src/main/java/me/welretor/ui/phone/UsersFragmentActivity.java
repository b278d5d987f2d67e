/*
 * Shows a list of users in a tab activity, choosing the fragment by whether the launching intent
 * carries a data URI.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.List;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.SelectedUsersListFragment;

public class UsersFragmentActivity extends TabFragmentActivity {


    public static Intent createUserListIntent(Context context, List<String> attendees){
        // The attendee list is encoded into a URI by UserTable and set as intent data, which
        // onCreatePane later checks.
        Uri uri = UserTable.buildUserListApi(attendees);
        Intent intent = new Intent(context, UsersFragmentActivity.class);
        intent.setData(uri);
        return intent;
    }

    public static Intent createUserListIntent(Context context){
        return new Intent(context, UsersFragmentActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        // A data URI selects SelectedUsersListFragment; a missing intent or missing data falls
        // back to CUsersListFragment, as the no-argument factory produces.
        return (getIntent() != null && getIntent().getData() != null) ? new SelectedUsersListFragment() : new CUsersListFragment();
    }
}
