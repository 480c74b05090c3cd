package com.welnerix.paperback.custompreferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.provider.MediaStore;
import android.util.AttributeSet;

/**
 * An entry whose value comes from another activity. A click starts the pick from the settings
 * activity with hashCode() as the request code; the activity hands the result to handleResult.
 */
public class ActivityResultPreference extends Preference {
	public enum RequestType {
		DRT_IMAGE
	}

	private final RequestType requestType;

	public ActivityResultPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		String type = attrs.getAttributeValue(null, "requestType");
		requestType = type == null ? RequestType.DRT_IMAGE : RequestType.valueOf(type);
	}

	public RequestType getRequestType() {
		return requestType;
	}

	@Override
	protected void onClick() {
		// DRT_IMAGE, the only type: pick an image from the media store.
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((Activity) getContext()).startActivityForResult(pick, hashCode());
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		setSummary(restorePersistedValue ? getPersistedString(null) : (String) defaultValue);
	}

	/** Passes the picked file's path through the change listener and keeps it. */
	public void handleResult(String path) {
		if (callChangeListener(path)) {
			persistString(path);
			setSummary(path);
		}
	}
}
