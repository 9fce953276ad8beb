/*
 * Keeps the position of a zoom element inside a center container, stored as a fraction of the
 * container size. setBounds sets the container and offset, then places the element from the saved
 * fraction. When no fraction is saved, it places the element near the container's bottom-right
 * instead. While a position exists, updateBounds moves the element. Each placement is clamped to
 * the container, converted back to a fraction, saved to LauncherPrefs together with the origin and
 * offset, and reported to the listener.
 */
package com.solmetro.launcher;

import android.support.annotation.NonNull;

import com.solmetro.launcher.geometry.Point2;
import com.solmetro.launcher.geometry.PointF2;
import com.solmetro.launcher.geometry.Size;
import com.solmetro.launcher.storage2.LauncherPrefs;

/**
 * Utility class for controlling bounds changes of the zoom:
 * - bounds are clamped to the center container
 * - an invalid container size resets the state (Size.ZERO, unset scale)
 */
public class ZoomBoundsController {
	/**
	 * Sentinel scale meaning no position is saved. isUnset compares against it and reset restores
	 * it.
	 */
	public static final PointF2 UNSET_SCALE = new PointF2(-1f, -1f);
	public static final Listener NO_OP_LISTENER = new Listener() {
		@Override
		public void onBoundsChanged(Point2 bounds, boolean active) {
		}
	};
	
	private final int padding;
	private final int bottomInset;
	private final int margin;
	private final Listener listener;

	private Point2 bounds;
	private PointF2 scale;
	private Size origin;
	private Size offset;
	private Size containerSize;

	/**
	 * origin and offset start from the values last saved in LauncherPrefs. containerSize stays
	 * unset until setBounds receives a size that passes isValid.
	 */
	private ZoomBoundsController(PointF2 scale, int margin, int padding,
								 int bottomInset, Listener listener) {
		this.scale = scale;
		origin = LauncherPrefs.getLauncherContainerSize();
		offset = LauncherPrefs.getLauncherContainerOffsetSize();
		this.padding = padding;
		this.listener = listener;
		this.bottomInset = bottomInset;
		this.margin = margin;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Displays zoom on screen on coordinates from top left corner.
	 *
	 * @param origin from top left corner (as offset)
	 */
	private void placeAt(Size origin) {
		this.origin = origin;
		scale = LauncherPrefs.getLauncherPosition();
		applyBounds(isUnset() ? defaultOrigin() : computeTargetOrigin());
	}

	public void updateBounds(Point2 bounds) {
		if (isActive())
			applyBounds(bounds);
	}

	public void setBounds(Size containerSize, Size offset) {
		// Shrinks the size by the margin plus the padding on both sides. A result that fails
		// isValid resets the state instead of placing the element.
		final Size size = offsetBy(containerSize);
		if (!size.isValid()) {
			reset();
		} else {
			this.containerSize = size;
			this.offset = offset;
			// The unshrunk container size becomes origin, which defaultOrigin then uses. Example:
			// container 1000x800, margin 10 and padding 20 give a usable 950x750. With offset
			// (0,100) and a saved scale of (0.5,0.25), the target is (475,288), inside the clamp
			// range of x 0..950 and y 100..850. The stored bounds are that point offset by the
			// padding.
			placeAt(containerSize);
		}
	}

	/**
	 * Returns offset of top left corner of zoom from the top left corner of screen.
	 */
	public Size getOrigin() {
		// Adds the offset to origin, which gives the position measured from the screen's top left
		// corner.
		return new Size(origin.getWidth() + offset.getWidth(),
				origin.getHeight() + offset.getHeight());
	}

	public boolean isUnset() {
		return scale.equals(UNSET_SCALE);
	}

	public boolean isActive() {
		return !isUnset();
	}

	private Size offsetBy(Size size) {
		final int containerPadding = -(margin + (padding * 2));
		return size.add(containerPadding, containerPadding);
	}

	private void applyBounds(Point2 newBounds) {
		final Point2 targetBounds = computeTarget(newBounds);
		storeBounds(targetBounds);
	}

	private Point2 computeTarget(Point2 targetBounds) {
		return targetBounds.clamp(
				offset.getWidth(),
				offset.getHeight(),
				containerSize.getWidth() + offset.getWidth(),
				containerSize.getHeight() + offset.getHeight());
	}

	private void storeBounds(Point2 bounds) {
		scale = toScale(bounds);
		// The scale is computed before the padding shift, so the saved fraction describes the
		// clamped point, not the padded one.
		this.bounds = bounds.offset(padding, padding);
		saveState();
		notifyListener();
	}

	/**
	 * Divides by containerSize, which setBounds only assigns after the size passes isValid.
	 */
	private PointF2 toScale(Point2 bounds) {
		return new PointF2((float) (bounds.getX() - offset.getWidth()) / containerSize.getWidth(),
				(float) (bounds.getY() - offset.getHeight()) / containerSize.getHeight());
	}

	private Point2 computeTargetOrigin() {
		final int toX = Math.round(scale.getX() * containerSize.getWidth());
		final int toY = Math.round(scale.getY() * containerSize.getHeight());
		return new Point2(offset.getWidth() + toX, offset.getHeight() + toY);
	}

	private Point2 defaultOrigin() {
		return new Point2(origin.getWidth(), origin.getHeight() - bottomInset);
	}

	/**
	 * Clears the container and scale, then notifies with active false and the last stored bounds.
	 * Nothing is written to LauncherPrefs here.
	 */
	private void reset() {
		containerSize = Size.ZERO;
		origin = containerSize;
		scale = UNSET_SCALE;
		notifyListener();
	}

	private void saveState() {
		LauncherPrefs.saveLauncherPosition(scale);
		LauncherPrefs.saveLauncherContainerSize(origin);
		LauncherPrefs.saveLauncherContainerOffsetSize(offset);
	}

	private void notifyListener() {
		listener.onBoundsChanged(bounds, isActive());
	}

	public static final class Builder {
		private int margin;
		private int padding;
		/**
		 * There is no setter, so every controller uses 120 as the bottom inset. Margin and padding
		 * default to 0, and the listener defaults to a no-op, so notifyListener needs no null
		 * check.
		 */
		private int bottomInset = 120;
		private Listener listener = NO_OP_LISTENER;
		/**
		 * There is no setter for this either, so a new controller starts unset until placeAt reads
		 * the saved position.
		 */
		private PointF2 defaultScale = UNSET_SCALE;

		private Builder() {}

		public Builder setPadding(int padding) {
			this.padding = padding;
			return this;
		}

		public Builder setMargin(int margin) {
			this.margin = margin;
			return this;
		}

		public Builder setListener(@NonNull Listener listener) {
			this.listener = listener;
			return this;
		}

		public ZoomBoundsController build() {
			return new ZoomBoundsController(defaultScale, margin, padding, bottomInset, listener);
		}
	}

	public interface Listener {
		void onBoundsChanged(Point2 bounds, boolean isActive);
	}

}
