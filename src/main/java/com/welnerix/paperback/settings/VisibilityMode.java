package com.welnerix.paperback.settings;

/**
 * What a dependency does to its target while the trigger is inactive.
 */
public enum VisibilityMode {
	HideIfInactive, DisableIfInactive
}
