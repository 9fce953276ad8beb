/*
 * Runs a swipeable first-launch tour made of a ViewFlipper of screens, a row of bullet images
 * marking the visible screen, and sign-in and register buttons. The layout differs between the
 * personal and enterprise builds. Phones are held in portrait while the tour is open, and
 * onDestroy releases that. Horizontal swipes on the flipper's parent move one screen at a time,
 * and each move calls IndicatePage so the bullets follow the flipper. Both buttons start
 * LaunchActivity with an int extra that encodes the build and the user's choice.
 */
package com.valnoro.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.activity.base.GoodActivity;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;

public class FirstTimeMobileTourActivity extends GoodActivity implements GDStateListener {

	private ViewFlipper viewFlipper;
	private float lastX;
	
	private ImageView BulletImage1;
	private ImageView BulletImage2;
	private ImageView BulletImage3;
	private ImageView BulletImage4;
	private ImageView BulletImage5;

	public static final String FIRST_TIME_SELECTION = "firstTimeSelection";
	/**
	 * These are public codes for other screens. The four result values are negative and distinct,
	 * so a receiver reading FIRST_TIME_SELECTION can tell both the build and the choice from one
	 * int.
	 */
	public static final int FIRST_TIME_TOUR = 12345;
	public static final int FIRST_TIME_TOUR_RESULT_SIGN_PERSONAL = -1;
	public static final int FIRST_TIME_TOUR_RESULT_SIGN_ENTERPRISE = -2;
	public static final int FIRST_TIME_TOUR_RESULT_REGISTER_PERSONAL = -3;
	public static final int FIRST_TIME_TOUR_RESULT_REGISTER_ENTERPRISE = -4;
	private LinearLayout viewFlipperParent;
	/**
	 * Set only when the device is not a tablet, which is exactly when onCreate forces portrait;
	 * onDestroy checks it to undo only that.
	 */
	private boolean isCellolar = false;
	private boolean isPersonal = false;

	@Override
	protected void onDestroy() {
		if (isCellolar) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before the layout is chosen, since the layout and both button codes depend on it.
		isPersonal = ValnoroSDKUtils.isPersonalApp(this);

		if (!ValnoroUtils.isTablet(this)) {
			isCellolar = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		int resId = isPersonal ? R.layout.first_time_mobile_tour_personal : R.layout.first_time_mobile_tour_enterprise;
		setContentView(resId);

		viewFlipper = (ViewFlipper)findViewById(R.id.view_flipper);
		BulletImage1=(ImageView)findViewById(R.id.first_time_tour_image_location_one); 
		BulletImage2=(ImageView)findViewById(R.id.first_time_tour_image_location_two);
		BulletImage3=(ImageView)findViewById(R.id.first_time_tour_image_location_three);
		BulletImage4=(ImageView)findViewById(R.id.first_time_tour_image_location_four);
		BulletImage5=(ImageView)findViewById(R.id.first_time_tour_image_location_five);

		final View registerButton = findViewById(R.id.register);
		final View siginButton = findViewById(R.id.sign_in);

		// Lights the first bullet, since the flipper shows child 0 right after the layout is set.
		IndicatePage();	
		
		//Sign in button
		siginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final Intent res = new Intent(FirstTimeMobileTourActivity.this, LaunchActivity.class);
				// A personal build sends -1 and an enterprise build sends -2; the register button
				// below sends -3 or -4 in the same way.
				int firstTimeSelection = isPersonal ? FIRST_TIME_TOUR_RESULT_SIGN_PERSONAL : FIRST_TIME_TOUR_RESULT_SIGN_ENTERPRISE;
				res.putExtra(FIRST_TIME_SELECTION,firstTimeSelection);
				startActivity(res);
			}
		});
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final Intent res = new Intent(FirstTimeMobileTourActivity.this, LaunchActivity.class);
				int firstTimeSelection = isPersonal ? FIRST_TIME_TOUR_RESULT_REGISTER_PERSONAL : FIRST_TIME_TOUR_RESULT_REGISTER_ENTERPRISE;
				res.putExtra(FIRST_TIME_SELECTION,firstTimeSelection);
				startActivity(res);
			}
		});

		// this next chunk of code is  this flipping the screens thing
		viewFlipperParent = ((LinearLayout)findViewById(R.id.view_flipper_parent));
		viewFlipperParent.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View view, final MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					// Returning true on the press claims the gesture, so the later up or cancel
					// event reaches this listener; lastX keeps the press position for the
					// comparison.
					return true;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Compares the release x with the press x. Equal values, as with a plain tap,
					// match neither branch and change nothing.
					final float currentX = event.getX();

					// swipe to the right: show the previous screen
					if (lastX < currentX) {
						// The first screen has nothing before it, so the swipe is ignored; break
						// leaves the switch and the method returns false.
						if (viewFlipper.getDisplayedChild() == 0) {
							break;
						}

						// The previous screen comes in from the left and the current screen goes out to the right
						viewFlipper.setInAnimation(FirstTimeMobileTourActivity.this, R.anim.in_from_left);
						viewFlipper.setOutAnimation(FirstTimeMobileTourActivity.this, R.anim.out_to_right);

						// Show The Previous Screen
						viewFlipper.showPrevious();
						IndicatePage();
					}
					// swipe to the left: show the next screen
					if (lastX > currentX) {
						// The same applies on the last child, which is found through
						// getChildCount, so the layout decides how many screens there are.
						if (viewFlipper.getDisplayedChild() == (viewFlipper.getChildCount() - 1)) {
							break;
						}

						// The next screen comes in from the right and the current screen goes out to the left
						viewFlipper.setInAnimation(FirstTimeMobileTourActivity.this, R.anim.in_from_right);
						viewFlipper.setOutAnimation(FirstTimeMobileTourActivity.this, R.anim.out_to_left);
						// Show the next screen
						viewFlipper.showNext();
						IndicatePage();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	/**
	 * Turns every bullet off, then lights the one whose position matches the flipper's displayed
	 * child index, 0 through 4. An index above 4 leaves all bullets off.
	 */
	private void IndicatePage() {
		BulletImage1.setImageResource(R.drawable.bullet_off);
		BulletImage2.setImageResource(R.drawable.bullet_off);
		BulletImage3.setImageResource(R.drawable.bullet_off);
		BulletImage4.setImageResource(R.drawable.bullet_off);
		// the fifth bullet may be missing from the layout
		if (BulletImage5 != null) {
			BulletImage5.setImageResource(R.drawable.bullet_off);
		}
		final int childNumber = viewFlipper.getDisplayedChild();
		switch (childNumber) {
		case 0:
			BulletImage1.setImageResource(R.drawable.bullet_on);
			break;
		case 1:
			BulletImage2.setImageResource(R.drawable.bullet_on);
			break;
		case 2:
			BulletImage3.setImageResource(R.drawable.bullet_on);
			break;
		case 3:
			BulletImage4.setImageResource(R.drawable.bullet_on);
			break;
		case 4:
			BulletImage5.setImageResource(R.drawable.bullet_on);
			break;
		default:
			break;
		}	
	}
}
