package com.solmetro.gd.screen;

import android.content.Context;

import com.solmetro.gd.block.BlockMessage;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.GDBlockView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;
import com.solmetro.gd.uimessages.UIEvent;
import com.solmetro.gd.uimessages.UIEventType;

public abstract class BaseBlockScreen extends ViewScreen {

	/**
	 * Values for status: STATUS_DEFAULT until a callback is set, then STATUS_SET until resetStatus
	 * is called.
	 */
	public static final class BlockMode {

		public static final int STATUS_DEFAULT	= 1;
		public static final int STATUS_SET		= 2;

		private static final int VALUES[]		= { STATUS_DEFAULT, STATUS_SET };

		protected BlockMode() {
		}

	}

	protected boolean	required;
	protected int		blockType;

	protected String	detail;
	protected String	blockText	= "";
	protected String	subtitle;

	/**
	 * Stays -1 unless the index constructor supplies a value.
	 */
	protected int		index		= -1;

	protected boolean	active		= false;
	protected int		status		= BlockMode.STATUS_DEFAULT;
	protected boolean	dismissable;

	public BaseBlockScreen(UiScreen type, long handle) {
		super(type, handle);
	}

	public BaseBlockScreen(UiScreen type, long handle, int blockType, String detail) {
		super(type, handle);
		this.blockType = blockType;
		this.detail = detail;
	}

	public BaseBlockScreen(UiScreen type, long handle, int blockType, String subtitle, String detail) {
		super(type, handle);
		this.blockType = blockType;
		this.subtitle = subtitle;
		this.detail = detail;
	}

	public BaseBlockScreen(UiScreen type, long handle, boolean required, boolean dismissable, int index) {
		super(type, handle);
		this.required = required;
		this.dismissable = dismissable;
		this.index = index;
	}

	public final int getStatus() {
		return this.status;
	}

	public final void resetStatus() {
		this.status = BlockMode.STATUS_DEFAULT;
	}

	@Override
	public BaseUiView createView(Context context, UiControlManager ucm) {
		return new GDBlockView(context, ucm, this);
	}

	@Override
	public void setCallback(UIEvent callback) {
		if (callback.getType() != UIEventType.STATUS_UPDATE) {
			super.setCallback(callback);
		}
		status = BlockMode.STATUS_SET;
	}

	protected final void updateBlockMessage() {
		// only block types 18 and 24 keep their own non-empty subtitle
		if ((blockType != 18 && blockType != 24) || subtitle == null || subtitle.length() == 0) {
			subtitle = "Blocked";
		}
		// The text depends on block type, detail and the active flag. blockText keeps its old
		// value until this method runs again.
		blockText = BlockMessage.create(getBlockType(), getDetail(), this.isActive()).getText();
	}

	public final int getBlockType() {
		return blockType;
	}

	public final String getDetail() {
		return detail;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDetails() {
		return blockText;
	}

	public boolean isDismissable() {
		return dismissable;
	}

	public final int getIndex() {
		return index;
	}

	public final boolean isActive() {
		return active;
	}

	public final boolean isRequired() {
		return required;
	}

	/**
	 * Returns an empty string unless a subclass overrides it.
	 */
	public String onTimeout() {
		return "";
	}

	public String onLockout() {
		return "";
	}

}
