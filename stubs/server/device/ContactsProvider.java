// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric lacks: the phone rows
// (content://com.android.contacts/data/phones) a test puts in, answered to the queries connection/ReadContactTool makes
// (selection "column=value and column=value"). Register: Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider extends ContentProvider {

	private final List<Map<String, Object>> phones = new ArrayList<>();

	/** One phone row of a contact (type: Phone.TYPE_MOBILE, TYPE_HOME, ...); no photo. */
	public void add(int contactId, String name, String number, int type) {
		Map<String, Object> row = new HashMap<>();
		row.put(Phone.CONTACT_ID, contactId);
		row.put(Phone.DISPLAY_NAME, name);
		row.put(Phone.NUMBER, number);
		row.put(Phone.TYPE, type);
		row.put(Phone.PHOTO_ID, 0);
		phones.add(row);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(projection);
		for (Map<String, Object> row : phones) {
			boolean match = uri.equals(Phone.CONTENT_URI);
			// Only "column=value" terms joined by "and" are read; selectionArgs and sortOrder are
			// ignored, unlike Android's provider.
			for (String term : selection == null ? new String[0] : selection.split("(?i) and "))
				match &= String.valueOf(row.get(term.split("=")[0].trim())).equals(term.split("=")[1].trim());
			if (match) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row.get(projection[i]);
				c.addRow(values);
			}
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The values are dropped and null is returned, unlike Android's provider, which stores the
		// row.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
