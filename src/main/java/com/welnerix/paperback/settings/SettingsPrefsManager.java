/*
 * Pushes the app's stored preferences into the native engine and applies side effects for some
 * keys. The constructor registers for change notifications and then replays every stored value.
 * Afterwards, each change is applied locally and forwarded with nativeOnPrefChanged, but only if
 * the engine is initialised. A key equal to pref_key_performancelevel, ignoring case, picks a
 * power mode. Keys containing rendertext render their value into a PNG.
 */
package com.welnerix.paperback.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.b.a.a.ar;
import com.welnerix.paperback.AppContext;
import com.welnerix.paperback.PowerMode;
import com.welnerix.paperback.WinManager;
import com.welnerix.paperback.util.RenderOptions;
import com.welnerix.paperback.util.TextRenderer;
import com.welnerix.paperback.nativeinterface.NativeInterface;

import java.util.Map;

public class SettingsPrefsManager implements SharedPreferences.OnSharedPreferenceChangeListener {
	private Context context;
	private SharedPreferences preferences;

	public SettingsPrefsManager(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(getPreferencesName(),
				Context.MODE_PRIVATE);
		preferences.registerOnSharedPreferenceChangeListener(this);
		applyAllPreferences();
	}

	public static String getPreferencesName() {
		return "PaperbackPreferences";
	}

	private static void applyPreference(Object value, String key) {
		if (key.equalsIgnoreCase("pref_key_performancelevel")) {
			// The value is an index into PowerMode's constants: "1" selects the second. A
			// non-numeric or out-of-range value throws.
			int level = Integer.parseInt(value.toString());
			WinManager.setPowerMode(PowerMode.values()[level]);
		}
		// Renders the preference's text into a PNG in the app's files folder
		if (key.contains("rendertext")) {
			RenderOptions opts = new RenderOptions();
			opts.alpha = 255;
			opts.red = 192;
			opts.green = 166;
			opts.blue = 107;
			opts.text = value.toString();
			opts.width = 512;
			opts.height = 128;
			// The file name is the key plus .png in the files directory, so each such key gets its
			// own image.
			TextRenderer.renderToFile(AppContext.getContext().getFilesDir() + "/" + key + ".png", opts);
		}
	}

	public static void applyAllPreferences() {
		Context appContext = AppContext.getContext();
		SharedPreferences prefs = appContext.getSharedPreferences(
				getPreferencesName(), Context.MODE_PRIVATE);
		// Replays every stored key without checking whether the engine is initialised.
		for (Map.Entry<String, ?> pref : prefs.getAll().entrySet()) {
			String value = pref.getValue().toString();
			String key = pref.getKey();
			// Empty keys are not sent to the engine but still reach applyPreference.
			if (key != null && key.length() > 0) {
				NativeInterface.nativeOnPrefChanged(key, value);
			}

			applyPreference(value, key);
		}
	}

	public void unregisterListener() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Changes made while the engine is not initialised are not forwarded or applied here.
		if (NativeInterface.isEngineInitialised()) {
			Map allPrefs = prefs.getAll();
			// A removed key is absent from getAll, so removals are not forwarded.
			if (allPrefs.containsKey(key)) {
				String prefVal = allPrefs.get(key).toString();

				ar.b("pref changed: " + key);
				applyPreference(prefVal, key);
				NativeInterface.nativeOnPrefChanged(key, prefVal);
			}
		}
	}
}
