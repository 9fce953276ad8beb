package com.solmetro.launcher.badgestate;

/**
 * A view that shows a BadgeViewModel.
 */
public interface BadgeHost {
}
