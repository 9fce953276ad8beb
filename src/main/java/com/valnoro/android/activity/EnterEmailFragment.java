/*
 * Hosts a recipient field in which typed or suggested addresses become chips, and sorts those
 * chips into plain emails, distribution lists and directory groups for the host activity. onAttach
 * captures the host, which must implement IButtonEnabler and IListPopUpHolder. onCreateView loads
 * the workspace policy, and initAutoComplete then wires the adapter, chip watcher and tokenizer
 * onto one MultiAutoCompleteTextView. Chip add, remove and corruption events pass from the watcher
 * through ButtonEnabler to the host. The help button opens a popup listing the adapter's items,
 * using a dialog that the host keeps and that is reused when present.
 */
package com.valnoro.android.activity;

import android.Manifest;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.valnoro.android.autocomplete.adapter.AutoCompleteEmailAdapter;
import com.valnoro.android.autocomplete.adapter.HelpAddUserAdapter;
import com.valnoro.android.autocomplete.adapter.HelpAddUserDialog;
import com.valnoro.android.autocomplete.adapter.SimpleSpanTokenizer;
import com.valnoro.android.autocomplete.textwatchers.BaseChipTextWatcher;
import com.valnoro.android.autocomplete.textwatchers.EmailChipTextWatcher;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;

import java.util.ArrayList;
import java.util.List;

public class EnterEmailFragment extends Fragment {
	/**
	 * Set to the host activity in onAttach; later code casts it to Activity and FragmentActivity,
	 * so the host must be a FragmentActivity.
	 */
	private Context mContext;
	private MultiAutoCompleteTextView mToAutoComplete;
	private AutoCompleteBaseAdapter mToAutoCompleteAdapter;

	private SimpleSpanTokenizer mSimpleTokenizer;
	/**
	 * Stays null when the policy fetch fails, and server autocomplete is then passed to the
	 * adapter as off.
	 */
	private OrganizationWorkspacesPolicyJson mWorkspPolicy = null;
	private BaseChipTextWatcher mChipWatcher;
	private ImageButton mHelpAddUserButton;
	/**
	 * The help list dialog, taken from or stored into the host through listPopUpHolder in doClick.
	 */
	protected HelpAddUserDialog mListPopup;
	protected ButtonEnabler mShareButtonEnabler;
	private IButtonEnabler listener;
	private IListPopUpHolder listPopUpHolder;
	/*
	 * Flag to indicate that the List has already loaded its contents
	 */
	public boolean mListDataLoaded = false;

	/**
	 * Root view inflated in onCreateView; initAutoComplete and setHint look up children in it, so
	 * both need onCreateView to have run.
	 */
	private View thisFragment = null;

	/**
	 * Forwards each chip event unchanged to the host's IButtonEnabler, so it relies on onAttach
	 * having set listener.
	 */
	public class ButtonEnabler implements IButtonEnabler {
		@Override
		public void chipAdded() {
			listener.chipAdded();
		}

		@Override
		public void chipRemoved() {
			listener.chipRemoved();
		}

		@Override
		public void chipsCorrupted() {
			listener.chipsCorrupted();
		}
	}

	//Activities that contain this fragment must implement button enabler to respond to chip state.
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// Each cast throws ClassCastException if the host lacks the interface, so every host must
		// implement both IButtonEnabler and IListPopUpHolder.
		listener = (IButtonEnabler)activity;
		listPopUpHolder = (IListPopUpHolder)activity;
	}

	/**
	 * Redraws the chips whose source text is in EmailToChange with a red background and marks
	 * their click spans for removal on tap. Each match gets a freshly inflated chip view rendered
	 * to a bitmap, and the new ImageSpan replaces the old one over the same range, so the
	 * underlying text is unchanged. Non-matching chips are left alone, and so is everything below
	 * API 16.
	 */
	@SuppressLint("NewApi")
	public void ConvertToRed(List<String> EmailToChange) {
		// View.setBackground, used below, needs API 16, so older devices return before making any
		// change.
		if (Build.VERSION.SDK_INT < 16 ) return;
		ImageSpan[] spans = mToAutoComplete.getEditableText().getSpans(0, mToAutoComplete.getEditableText().length(), ImageSpan.class);
		for(int i = 0 ; i < spans.length; i++) {
			ImageSpan span = spans[i];
			if(!EmailToChange.contains(span.getSource()))
				  continue;

			Drawable drawable;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				drawable = ContextCompat.getDrawable(mContext, R.drawable.rounded_border_black_fill_red);
			} else {
				drawable = getResources().getDrawable(R.drawable.rounded_border_black_fill_red);
			}
			String spanSource = span.getSource();
			// create a Contact Chip defined in a layout
	        // we need to create a new one each time to have a new background drawable
	        TextView chip = (TextView) ((LayoutInflater)
	                mToAutoComplete.getContext().getSystemService(
	                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.composer_email_chip, null);
	        chip.setBackground(drawable);
            // Sources over 35 characters are shortened: they are cut before a run of four
            // non-breaking spaces if one starts after index 0; otherwise the first 35 characters
            // are kept and "..." is added, so a 40-character address without that run shows as 38
            // characters.
            if (spanSource.length() > 35 )
            {
                if (spanSource.toString().indexOf("\u00a0\u00a0\u00a0\u00a0") > 0)
                    chip.setText(spanSource.toString().substring(0,spanSource.toString().indexOf("\u00a0\u00a0\u00a0\u00a0")));
                else
                    chip.setText(spanSource.toString().substring(0,35) + "...");
            }
            else
            	chip.setText(spanSource);

	        // Measuring with UNSPECIFIED specs and laying out at the measured size gives the
	        // detached view real dimensions; without them the drawing cache would have nothing to
	        // render.
	        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	        chip.measure(widthMeasureSpec, heightMeasureSpec);

	        chip.layout(0, 0, chip.getMeasuredWidth(), chip.getMeasuredHeight());

	        // and create a bitmap
	        chip.setDrawingCacheEnabled(true);

	        // The cache is copied before destroyDrawingCache, so the bitmap remains usable after
	        // the cache is released.
	        Bitmap myBitmap =chip.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
	        chip.destroyDrawingCache();

	        BitmapDrawable bitDraw = new BitmapDrawable(mToAutoComplete.getContext().getResources(), myBitmap);
            // Bounds are set to the bitmap's own size so that the span draws at the chip's
            // measured size.
            bitDraw.setBounds(0, 0, bitDraw.getIntrinsicWidth(), bitDraw.getIntrinsicHeight());
            // The source text is kept on the new span so later calls can match this chip by its
            // text again.
            ImageSpan imageSpan = new ImageSpan(bitDraw,spanSource);

    		// Start and end are read before the old span is removed, since a removed span no
    		// longer has a position in the text.
    		int start = mToAutoComplete.getEditableText().getSpanStart(span);
		    int end = mToAutoComplete.getEditableText().getSpanEnd(span);

		    mToAutoComplete.getEditableText().removeSpan(span);
		    mToAutoComplete.getEditableText().setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		// After converting images, mark the matching ClickSpans for removal on click
		BaseChipTextWatcher.ClickSpan[] list = mToAutoComplete.getEditableText().getSpans(0, mToAutoComplete.getEditableText().length(), BaseChipTextWatcher.ClickSpan.class);
		for (BaseChipTextWatcher.ClickSpan clickSpan : list)
		{
			if(EmailToChange.contains(clickSpan.getEmail()))
				 clickSpan.setShouldRemoveOnClick(true);
		}



	}

  public EnterEmailFragment() {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  // Inflated first because initAutoComplete finds its views inside this root.
	  thisFragment = inflater.inflate(R.layout.enter_mail_layout, container, false);
	  // Created before initAutoComplete, which hands it to the chip watcher.
	  mShareButtonEnabler = new ButtonEnabler();
		   Account account = ValnoRoAccountManager.getActiveAccount(mContext);

			try {
				ValnoRoApiManager valnoroApiManager = ValnoRoComponentManager.getValnoRoApiManager((Activity) mContext, account);
				// Reads the workspace policy from the user data; on a ValnoroSDKException the
				// policy stays null and the views are still built.
				mWorkspPolicy = valnoroApiManager.getSyncingWebAndUpdateCacheApiClient().getUserData().getAbilities().getWorkspacesPolicy();

			} catch (ValnoroSDKException e) {
				WDLog.getLog().printStackTrace(e);
			}

	  initAutoComplete();

	  return thisFragment;
  }

	/**
	 * Hides the soft keyboard for the window that owns the token and logs whether the input method
	 * reported success.
	 */
	protected void hideKeyboard(IBinder token, Context context) {
		InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean success = inputMgr.hideSoftInputFromWindow(token, 0);
		WDLog.getLog().debug(getClass(), "closed keyboard with success " + (success ? "Y":"N"));
	}

	public MultiAutoCompleteTextView getMultiAutoCompleteTextView (){
		return mToAutoComplete;
	}


/**
 * Auto-Complete names
 */
	private void initAutoComplete() {
		// The chip watcher and adapter are built first, then the tokenizer, text watcher and
		// adapter are attached, so the tokenizer and the item click listener share the same
		// mChipWatcher.
		mToAutoComplete = (MultiAutoCompleteTextView) thisFragment.findViewById(R.id.mactvTo);
		mToAutoComplete.setDropDownBackgroundResource(R.drawable.rounded_border_gray);
		// LinkMovementMethod makes clickable spans inside the text respond to taps.
		mToAutoComplete.setMovementMethod(LinkMovementMethod.getInstance());

		ProgressBar loadingSpinner = (ProgressBar)thisFragment.findViewById(R.id.pbAutoCompleteLoading);

		mChipWatcher = (BaseChipTextWatcher) new EmailChipTextWatcher(mToAutoComplete, mShareButtonEnabler);
		mToAutoCompleteAdapter = new AutoCompleteEmailAdapter((FragmentActivity) mContext, getId(),
				mToAutoComplete, loadingSpinner, (mWorkspPolicy != null?mWorkspPolicy.isUseAutoComplete():false), false);

		int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
		// The contact loader starts here only when READ_CONTACTS is already granted; otherwise
		// initLoader() can start it later.
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			mToAutoCompleteAdapter.initLoader(getId());
		}
		mToAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is handed to the chip watcher before the space is appended, so the text
				// change that the append raises reaches a watcher that already holds the item.
				mChipWatcher.setLastItemSelected(mToAutoCompleteAdapter.getItemAt(position));
				mToAutoComplete.getEditableText().append(" ");
			}
		});

		mToAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Only an empty field gets the extra setFocus handling; a field that already has
				// text just takes normal focus.
				if (hasFocus && mToAutoComplete.getEditableText().length() == 0)
				{
					setFocus();
				}
			}

		});

		mSimpleTokenizer = new SimpleSpanTokenizer(mToAutoComplete, mChipWatcher);
		mToAutoComplete.setTokenizer(mSimpleTokenizer);
		mToAutoComplete.addTextChangedListener(mChipWatcher);
		mToAutoComplete.setAdapter(mToAutoCompleteAdapter);

		mHelpAddUserButton = (ImageButton)thisFragment.findViewById(R.id.imgbtnHelpAddUser);
		mHelpAddUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
				// The popup opens only with contact permission and at least one adapter item.
				// Otherwise each of the two known host types is asked to request permission, and
				// any other host gets no response.
				if (permissionCheck == PackageManager.PERMISSION_GRANTED && mToAutoCompleteAdapter != null && mToAutoCompleteAdapter.getItems() != null && mToAutoCompleteAdapter.getItems().size()>0) {
					doClick();
				} else {
					if (getActivity() instanceof PermittedAddGroupActivity) {
						((PermittedAddGroupActivity) getActivity()).requestReadPermissionAndPerformAction(getId());
					}
					if (getActivity() instanceof ShareWorkspaceAdvancedSettingsActivity) {
						((ShareWorkspaceAdvancedSettingsActivity)getActivity()).requestReadPermissionAndPerformAction(getId());
					}
				}
			}
		});

	}

/**
 * Returns three lists in a fixed order: emails, distribution lists, then directory groups. It
 * returns null when the view is not built yet or when the text after the last chip is not a valid
 * email; the second case also reports chipsCorrupted to the host. A valid trailing text counts as
 * the first email even though it is not yet a chip.
 */
public List<List<String>> getAddresses(){
	SimpleSpanTokenizer mSimpleTokenizer = this.mSimpleTokenizer;
	MultiAutoCompleteTextView AutoComplete =this.mToAutoComplete;
	List<List<String>> addresses = new ArrayList<List<String>>();
	String trailingText = null;



	if (mSimpleTokenizer == null || AutoComplete == null)
		return null;

	if (mSimpleTokenizer.hasTextAtEnd()) {
		trailingText = mSimpleTokenizer.getTrailingText();
		if(!EmailChipTextWatcher.isValidEmail(trailingText))
		{
			mShareButtonEnabler.chipsCorrupted();
			return null;

		}

	}

	BaseChipTextWatcher.ClickSpan[] list = AutoComplete.getText().getSpans(0, AutoComplete.getText().length(), BaseChipTextWatcher.ClickSpan.class);
	List<String> emails = new ArrayList<String>();
	List<String> distributionLists = new ArrayList<String>();
	List<String> activeDirectoryGroups = new ArrayList<String>();
	if(trailingText != null)
	{
		emails.add(trailingText);
	}
	String activeGroup;

	for(BaseChipTextWatcher.ClickSpan span : list){
		// For all-groups spans the email itself serves as the group name; other spans use their
		// own directory group, which may be null.
		if (span.isToAllGourps()) {
			activeGroup = span.getEmail();
		} else {
			activeGroup = span.getActiveDirectoryGroup();
		}
		// Order of precedence: Exchange distribution lists, and groups not marked all-groups, go
		// to distributionLists; next, any span with a group name goes to activeDirectoryGroups;
		// only the rest go to emails. For example, an all-groups group span with an email lands in
		// activeDirectoryGroups under that email.
		if ((span.isExchange() && span.isDistrubutionList()) || (span.isGroup() && !span.isToAllGourps())) {
			distributionLists.add(span.getEmail());
		} else if (activeGroup != null){
			activeDirectoryGroups.add(activeGroup);
		} else {
			emails.add(span.getEmail());
		}
	}
	addresses.add(emails);
	addresses.add(distributionLists);
	addresses.add(activeDirectoryGroups);

	return addresses;

}

	/**
	 * Needs onCreateView to have run, since the adapter is created in initAutoComplete.
	 */
	public void setUsersOnly(boolean setting) {
		mToAutoCompleteAdapter.setUsersOnly(setting);
	}


	/**
	 * Focuses the field and shows its cursor on the UI thread. From a pool thread it then injects
	 * a space key and then a delete key through Instrumentation, 20 ms apart, which leaves the
	 * text as it was. Any exception from the injection is swallowed, so a failure leaves only the
	 * focus change.
	 */
	public void setFocus()
	{

		new AsyncTask< Void, Void, Void >(){
			@Override
			protected void onPreExecute()
			{
				mToAutoComplete.setFocusable(true);
				mToAutoComplete.requestFocus();
				mToAutoComplete.setCursorVisible(true);

			}
			@Override
	   	    protected Void doInBackground(Void... paths) {
	   	        try {
	   	            Instrumentation inst = new Instrumentation();
	   	            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_SPACE);//This triggers "space"
	   	            Thread.sleep(20);
	   	            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);//remove space character
	   	            Thread.sleep(20);
	   	        } catch (Exception e) {
	   	        }
	   	      return null;
		    }
	   }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Toggles the help popup along with the button's selected state. A selected button is just
	 * unselected; otherwise the keyboard is hidden and the popup is shown below the field with the
	 * adapter's current items.
	 */
	public void doClick()
	{
		if (mHelpAddUserButton.isSelected()) {
			mHelpAddUserButton.setSelected(false);
		} else {
			hideKeyboard(mToAutoComplete.getWindowToken(), getActivity());
			mHelpAddUserButton.setSelected(true);

			// Reuse the dialog kept by the holder, if any
			mListPopup = listPopUpHolder.getListPopUp();

			// A new dialog is registered with the host, so later openings reuse it instead of
			// building another.
			if (mListPopup == null) {
				mListPopup = new HelpAddUserDialog(getActivity(), R.layout.composer_help_add_user_dialog);
				listPopUpHolder.setListPopUp(mListPopup);
				mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mListPopup.setFocusable(false);
						mListPopup.setOutsideTouchable(true);
						mHelpAddUserButton.performClick();
					}
				});
			}else{
				listPopUpHolder.setListPopUp(mListPopup);
				}
			mListPopup.setFocusable(true);
			mListPopup.setOutsideTouchable(false);
			// Filtering is switched off while the list is open and switched back on by the dismiss
			// listener set below.
			mToAutoCompleteAdapter.disableFiltering(true);

			HelpAddUserAdapter helpAdapter = new HelpAddUserAdapter(getActivity(),
					R.layout.composer_auto_complete_help_add_user_list_item, mToAutoCompleteAdapter.getItems().toArray(), mChipWatcher, mToAutoComplete, true, mSimpleTokenizer);
			mListPopup.setAdapter(helpAdapter);

			if (mListDataLoaded)
				mListPopup.dataLoaded(null, null, null);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			FragmentActivity actBActivity = (FragmentActivity) mContext;
			actBActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			mListPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// On dismiss, filtering is restored and the button is unselected, so the next tap
			// opens the popup again.
			mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mToAutoCompleteAdapter.disableFiltering(false);
					mHelpAddUserButton.setSelected(false);
				}
			});

			// The 5 is scaled by the screen density, so at density 2.0 the offset is 10 pixels.
			ValnoroUtils.showListPopupAsDropDown(mHelpAddUserButton, mListPopup, mToAutoComplete, (int) (5 * displaymetrics.density));
		}
	}

	/**
	 * Lets the host keep the help dialog, so that doClick reuses it across openings.
	 */
	public interface IListPopUpHolder {

		HelpAddUserDialog getListPopUp();

		void setListPopUp(HelpAddUserDialog listPopUp);
		List<String> getCurrentEmailList(int backButton);
	}

/**
 * Starts the contact loader under this fragment's id; initAutoComplete skips that step when
 * READ_CONTACTS is not granted.
 */
public void initLoader()
	{
		mToAutoCompleteAdapter.initLoader(getId());
	}

/**
 * Clears the field and unselects every adapter item, skipping the loop when the item list is null.
 */
public void emptyNames()
	{
		mToAutoComplete.setText("");
		List<HelpAddUserAdapter.AddUserItem> addUserItems = mToAutoCompleteAdapter.getItems();
		if (addUserItems != null)
		{
			for (HelpAddUserAdapter.AddUserItem aui : addUserItems)
			{
				aui.setIsSelected(false);
			}
		}
	}

/**
 * Uses the same classification as getAddresses but returns only the plain email chips. Trailing
 * text that is not yet a chip is not included, and the view must already exist.
 */
public List<String> getCurrentEmails()
{

	MultiAutoCompleteTextView AutoComplete =this.mToAutoComplete;
	BaseChipTextWatcher.ClickSpan[] list = AutoComplete.getText().getSpans(0, AutoComplete.getText().length(), BaseChipTextWatcher.ClickSpan.class);
	List<String> emails = new ArrayList<String>();
	List<String> distributionLists = new ArrayList<String>();
	List<String> activeDirectoryGroups = new ArrayList<String>();
	String activeGroup;

	for(BaseChipTextWatcher.ClickSpan span : list){
		if (span.isToAllGourps()) {
			activeGroup = span.getEmail();
		} else {
			activeGroup = span.getActiveDirectoryGroup();
		}
		if ((span.isExchange() && span.isDistrubutionList()) || (span.isGroup() && !span.isToAllGourps())) {
			distributionLists.add(span.getEmail());
		} else if (activeGroup != null){
			activeDirectoryGroups.add(activeGroup);
		} else {
			emails.add(span.getEmail());
		}
	}

	return  emails;
}

public void setHint(String newHint) {
	// Finds the same view as mToAutoComplete by its id, which works once onCreateView has inflated
	// thisFragment.
	MultiAutoCompleteTextView myText = (MultiAutoCompleteTextView) thisFragment.findViewById(R.id.mactvTo);
	myText.setHint(newHint);

}

}
