/*
 * Shows the Google sign-in state and coin balance of the current account, and offers earning coins
 * through an incentivized ad or buying them. onCreate builds the sign-in options and an
 * auto-managed API client. onStart tries a silent sign-in, and that result or the interactive
 * sign-in activity's result goes through handleSignInResult. On success it fills the profile
 * views, stores email and name in AppState and starts GetAccountInfoService with the email.
 * updateHandler redraws the balance from AppState.coinBalance whenever a message is posted to it,
 * and showAccount toggles between the login and account containers.
 */
package com.ralvano.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.vungle.publisher.AdConfig;
import com.ralvano.app.MainActivity;
import com.ralvano.app.R;
import com.ralvano.app.adapter.StoreAdapter;
import com.ralvano.app.common.AppState;
import com.ralvano.app.services.GetAccountInfoService;
import com.ralvano.app.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountFragment extends Fragment implements OnClickListener,
		GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = MyAccountFragment.class.getSimpleName();

	private View rootView;

	private TextView coinsCount;

	private ImageView buyCoinsButton, earnCoinsButton;

	private GoogleApiClient apiClient;

	private GoogleSignInOptions signInOptions;

	/**
	 * Assigned in onCreateView before the saved-state early return, so it points at this fragment
	 * even when no layout was inflated and updateHandler is still null.
	 */
	public static MyAccountFragment instance;

	/**
	 * Public so other code can post to it through instance; it stays null until onCreateView
	 * reaches createHandler.
	 */
	public Handler updateHandler;

	private boolean signedIn;

	private SignInButton signInButton;

	private ImageView profilePhoto;

	private TextView profileEmail;

	private TextView profileName;

	private ProgressDialog progressDialog;

	private ScrollView accountContainer;

	private RelativeLayout loginContainer;

	private ProgressBar loginProgress;

	private TextView logoutView;

	/**
	 * Position of this screen both in the drawer menu and in MainActivity.navItemTitles;
	 * checkMenuItem and setActionBarTitle index by it, so 0 means the first entry.
	 */
	private int menuIndex = 0;

	public MyAccountFragment() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * Needs rootView for the window token, so it can only run after inflation; onResume repeats it
	 * each time the fragment comes back.
	 */
	private void refresh() {
		checkMenuItem();
		setActionBarTitle();
		AppState.getMainActivity().invalidateOptionsMenu();
		InputMethodManager imm = (InputMethodManager) AppState.getMainActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	/**
	 * Handles both silent and interactive sign-in results. Email and name go into AppState before
	 * the request is built, because the request reads AppState.accountEmail rather than the
	 * account object.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		if (result.isSuccess()) {
			// signed in!
			GoogleSignInAccount acct = result.getSignInAccount();
			// With no photo URL, profilePhoto keeps whatever it showed before.
			if (acct.getPhotoUrl() != null) {
				String profileImage = acct.getPhotoUrl().toString();
				// Glide shows a half-size thumbnail first, cross-fades to the full image, and
				// caches both the source and resized versions on disk.
				Glide.with(AppState.getMainActivity()).load(profileImage)
						.thumbnail(0.5f).crossFade()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(profilePhoto);
			}
			AppState.accountEmail = acct.getEmail();
			AppState.accountName = acct.getDisplayName();
			profileName.setText(acct.getDisplayName());
			profileEmail.setText(acct.getEmail());

			// load the coin balance of this account
			JSONObject accountData = new JSONObject();
			try {
				accountData.put("email", AppState.accountEmail);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The service gets the email as URL parameters built from the JSON object, under the
			// extra "data"; if put had thrown, the object is empty and the service is still
			// started.
			Intent accountIntent = new Intent(AppState.getMainActivity(),
					GetAccountInfoService.class);
			accountIntent.putExtra("data", JsonUtils.toUrlParam(accountData));
			AppState.getMainActivity().startService(accountIntent);

			showAccount(true);
		} else {
			// signed out
			AppState.accountEmail = "";
			AppState.accountName = "";
			// showLoggedOut is posted with runOnUiThread, so it may run after the
			// showAccount(false) below; both leave the login container visible and the account
			// container gone.
			AppState.getMainActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showLoggedOut();
				}
			});

			// signed out!
			showAccount(false);
		}
	}

	/**
	 * The parameter shadows the signedIn field and leaves it untouched; afterwards exactly one of
	 * the two containers is visible.
	 */
	private void showAccount(boolean signedIn) {
		if (signedIn) {
			loginContainer.setVisibility(View.GONE);
			accountContainer.setVisibility(View.VISIBLE);
		} else {
			loginContainer.setVisibility(View.VISIBLE);
			accountContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Depends on MainActivity.navigationView already being set up by the activity.
	 */
	private void checkMenuItem() {
		MenuItem item = MainActivity.navigationView.getMenu().getItem(menuIndex);
		item.setChecked(true);
	}

	/**
	 * navItemTitles and the drawer menu are indexed by the same menuIndex, so both have to list
	 * the screens in the same order.
	 */
	private void setActionBarTitle() {
		AppState.getMainActivity().getSupportActionBar().setTitle(MainActivity
				.navItemTitles[menuIndex]);
	}

	// Intentionally left empty.
	private void noop() {
	}

	/**
	 * Reads signInOptions for the button scopes, so onCreate has to have run first, which the
	 * fragment lifecycle ensures before onCreateView. The screen starts on the login container
	 * until a sign-in result switches it.
	 */
	private void initViews() {
		earnCoinsButton = rootView.findViewById(R.id.earn_coins);
		buyCoinsButton = rootView.findViewById(R.id.buy_coins);
		coinsCount = rootView.findViewById(R.id.coins_count);
		accountContainer = rootView.findViewById(R.id.my_account_container);
		loginContainer = rootView.findViewById(R.id.login_container);
		loginContainer.setVisibility(View.VISIBLE);
		accountContainer.setVisibility(View.GONE);
		profileName = rootView.findViewById(R.id.user_profile_name);
		profileEmail = rootView.findViewById(R.id.user_profile_email);
		/*****GOOGLE PROVIDED SIGN_IN BUTTON*********/
		signInButton = rootView.findViewById(R.id.btn_sign_in);
		signInButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startSignIn();
			}
		});
		signInButton.setSize(SignInButton.SIZE_STANDARD);
		// The scopes come from the same options the API client was built with in onCreate.
		signInButton.setScopes(signInOptions.getScopeArray());
		/********************************************/
		profilePhoto = rootView.findViewById(R.id.user_profile_photo);
		earnCoinsButton.setOnClickListener(this);
		buyCoinsButton.setOnClickListener(this);
		View logoutButton = rootView.findViewById(R.id.logout);
		logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				signOut();
			}
		});
		String logoutText = getString(R.string.logout);
		
		// The cast requires the R.id.logout view in the layout to be a TextView or a subclass of
		// it.
		logoutView = (TextView)logoutButton;
		logoutView.setText(logoutText);
		loginProgress = rootView.findViewById(R.id.log_in_progress);
		// Raises the photo in its parent's drawing order so it sits above overlapping siblings.
		profilePhoto.bringToFront();
	}

	private void clearAccount() {
		showAccount(false);
		AppState.accountEmail = "";
		AppState.accountName = "";
	}

	/**
	 * Sets the containers directly and then clearAccount sets them again through
	 * showAccount(false); it also resets the signedIn field and empties the AppState name and
	 * email.
	 */
	private void showLoggedOut() {
		loginContainer.setVisibility(View.VISIBLE);
		accountContainer.setVisibility(View.GONE);
		signedIn = false;
		clearAccount();
	}

	private void createHandler() {

		// Bound to the main looper, so a message sent from any thread updates coinsCount on the UI
		// thread. Any open purchase dialog is dismissed before the balance is redrawn from
		// AppState.coinBalance.
		updateHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message message) {

				// dismiss the purchase dialog if it is open
				if (StoreAdapter.purchaseDialog != null)
					StoreAdapter.purchaseDialog.dismiss();
				// update the coins count. this code will run fine on UI thread
				coinsCount.setText(AppState.coinBalance);
				// The buy-coins branch in onClick reads AppState.coinBalanceShown, so it only becomes true
				// once the shown balance is something other than "Unknown". It is never reset to
				// false here.
				if (!coinsCount.getText().equals("Unknown"))
					AppState.coinBalanceShown = true;
			}

		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		instance = this;
		// On re-creation from saved state with no container to show in, no layout is inflated and
		// rootView, the handler and the views stay unset. Code that uses them (refresh,
		// showAccount, the handler) assumes the normal path ran.
		if (savedInstanceState != null && container == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		// refresh needs only rootView, so it can run before initViews binds the individual views.
		rootView = inflater.inflate(R.layout.my_account, container, false);
		refresh();
		noop();
		createHandler();
		initViews();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/********************************************
	 * GOOGLE SIGNIN IMPLEMENTATION- START
	 *********************************************/

	private void startSignIn() {
		// The activity result comes back to onActivityResult with request code 7, which has to
		// match the check there.
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
		startActivityForResult(signInIntent, 7);
	}

	private void signOut() {
		// On completion only the containers switch; AppState.accountEmail and accountName are left
		// as they were.
		Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				showAccount(false);
			}
		});
	}

	private void showProgress() {
		// The dialog is built once and reused. hideProgress dismisses it, so its window goes, and it
		// can be shown again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(AppState.getMainActivity());
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setIndeterminate(true);
		}

		progressDialog.show();
	}

	// hiding progress dialog
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Any result with request code 7 goes to handleSignInResult, whose failure branch handles
		// unsuccessful sign-ins.
		if (requestCode == 7) {

			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
			handleSignInResult(result);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// An unresolvable error has occurred and Google APIs (including Sign-In)
		// will not be available.
	}

	/********************************************
	 * GOOGLE SIGNIN IMPLEMENTATION- END
	 *********************************************/

	@Override
	public void onClick(final View v) {
		// Handles only the earn and buy buttons; the sign-in and logout buttons have their own
		// listeners from initViews.
		switch (v.getId()) {
			case R.id.earn_coins: {
				// Earning is allowed only once the balance text differs from "Unknown"; otherwise
				// MainActivity.showPaymentError runs.
				if (!coinsCount.getText().equals("Unknown")) {

					// An empty or null AppState.accountEmail (cleared on sign-out) means no
					// signed-in account, so no ad is offered. The comparison with "" checks
					// reference, not content.
					if (!(AppState.accountEmail == null ||
							AppState.accountEmail == "")) {
						AdConfig config = new AdConfig();
						JSONObject obj = new
								JSONObject();
						try {
							obj.put("email", AppState.accountEmail);
							// The key is the current time in milliseconds, so each play gets a
							// different user data string.
							obj.put("key", System.currentTimeMillis());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						config.setIncentivized(true);
						config.setIncentivizedCancelDialogBodyText("Closing this video early will prevent you from earning your coins." +
								" Are you sure?");
						config.setIncentivizedCancelDialogTitle("Cancel Your Reward Coins?");
						config.setIncentivizedCancelDialogCloseButtonText("I don't want coins");
						config.setIncentivizedCancelDialogKeepWatchingButtonText("I want coins");
						String userData = JsonUtils.toUrlParam(obj);
						// The email and key are packed as URL parameters into the incentivized
						// user id passed with the ad.
						config.setIncentivizedUserId(userData);
						AppState.adPublisher.playAd(config);
					}
				} else {
					AppState.getMainActivity().showPaymentError();
				}
				break;
			}
			case R.id.buy_coins: {

				// Buying depends on the AppState.coinBalanceShown flag set by the handler, not on
				// the current balance text as earning does.
				if (!AppState.coinBalanceShown) {
					AppState.getMainActivity().showPaymentError();
				} else {
					final AlertDialog dialog = new AlertDialog.Builder(AppState
							.getMainActivity()).create();
					final TextView tv = new TextView(AppState.getMainActivity());
					tv.setGravity(Gravity.CENTER);
					final SpannableString termsText =
							new SpannableString("By clicking \"BUY COINS\" you are agreeing to the Terms and Conditions( http://legal.example/TOC.html ).");
					Linkify.addLinks(termsText, Linkify.WEB_URLS);
					tv.setText(termsText);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					dialog.setTitle("Buy coins for this account?");
					dialog.setView(tv);
					// Not cancelable, so it closes only through its two buttons; the positive one
					// hands over to MainActivity.showBuyCoins.
					dialog.setCancelable(false);
					dialog.setButton(AlertDialog.BUTTON_POSITIVE,
							"Buy Coins", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									AppState.getMainActivity().showBuyCoins();
								}
							});

					dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
							"Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requesting email makes GoogleSignInAccount.getEmail available, which handleSignInResult
		// stores and sends to the service.
		signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail().build();
		// enableAutoManage ties connecting and disconnecting to MainActivity's lifecycle and sends
		// unresolved connection failures to onConnectionFailed.
		apiClient = new GoogleApiClient.Builder(AppState.getMainActivity()).enableAutoManage(AppState
				.getMainActivity(), this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();
		// silentSignIn may already be done with a cached result, handled at once, or finish later,
		// in which case the progress dialog covers the wait and is hidden before the result is
		// handled.
		OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);
		if (opr.isDone()) {
			handleSignInResult(opr.get());
		} else {
			showProgress();
			opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
				@Override
				public void onResult(GoogleSignInResult googleSignInResult) {
					hideProgress();
					handleSignInResult(googleSignInResult);
				}
			});
		}
	}
}
