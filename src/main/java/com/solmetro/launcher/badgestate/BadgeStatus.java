package com.solmetro.launcher.badgestate;

/**
 * Severity shown by a badge on the launcher button.
 */
public enum BadgeStatus {
    NONE,
    MEDIUM
}
