package com.valnoro.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewDatabase;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebViewDatabase;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of running the app under Robolectric, as Android does it: activities that the app
 * starts are created and brought up, adding an account goes to the authenticator service the
 * manifest declares, the WebView keeps its database file, and {@link #device()} gives what every device has. Use with
 * {@code @Config(shadows = {AppHost.HostAccountManager.class, AppHost.HostWebViewDatabase.class})}.
 */
public class AppHost {

	/**
	 * What every device has before the app starts: its ANDROID_ID, a default notification sound, Android's key store
	 * a Wi-Fi network and the sticky connectivity broadcast; a bound service stays connected until its process dies. Robolectric gives each
	 * test a new device, so each test calls it once.
	 */
	public static void device() {
		Application app = RuntimeEnvironment.getApplication();
		// ValnoroSecureDataCrypter salts the passcode key with it
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// the default sound is one of the device's own, which its media player can play
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, Uri.parse("content://media/internal/audio/media/10"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// a new device's key store is empty (the provider an earlier test registered goes)
		Security.removeProvider("AndroidKeyStore");
		Security.addProvider(new HostKeyStore());
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// on Wi-Fi (Robolectric's own default is mobile data)
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.getActiveNetworkInfo()));
		// Android calls onServiceDisconnected only when the service's process dies, not when the app unbinds
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	/** Starts the activities the app has asked for, in order, until one of the given class is up. */
	public static <T extends Activity> T waitFor(Class<T> screen) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				Activity started = start(next);
				if (screen.isInstance(started)) {
					return screen.cast(started);
				}
			} else {
				Thread.sleep(50);
			}
		}
		throw new AssertionError("no " + screen.getSimpleName() + " came up");
	}

	/** Brings up the activity the intent names. */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The texts the screen shows: visible texts, hints of empty fields in [], ids of text-less buttons in <>. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				texts.add(text.getText().toString());
			} else if (view instanceof EditText && text.getHint() != null) {
				texts.add("[" + text.getHint() + "]");
			}
		} else if (view.hasOnClickListeners() && view.getId() != View.NO_ID) {
			texts.add("<" + view.getResources().getResourceEntryName(view.getId()) + ">");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Android's account manager: addAccount binds the app's authenticator service and asks it. */
	@Implements(AccountManager.class)
	public static class HostAccountManager extends ShadowAccountManager {

		@Implementation
		@Override
		protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
				Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
			Application app = RuntimeEnvironment.getApplication();
			Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
			final Bundle[] result = new Bundle[1];
			try {
				ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
				Service service = Robolectric.setupService(Class.forName(info.serviceInfo.name).asSubclass(Service.class));
				shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
				IAccountAuthenticator.Stub.asInterface(service.onBind(bind)).addAccount(new IAccountAuthenticatorResponse.Stub() {
					@Override
					public void onResult(Bundle value) {
						result[0] = value;
					}

					@Override
					public void onRequestContinued() {
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						result[0] = new Bundle();
					}
				}, accountType, authTokenType, requiredFeatures, options == null ? new Bundle() : options);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			final AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
				public boolean cancel(boolean mayInterruptIfRunning) {
					return false;
				}

				public boolean isCancelled() {
					return false;
				}

				public boolean isDone() {
					return true;
				}

				public Bundle getResult() {
					return result[0];
				}

				public Bundle getResult(long timeout, TimeUnit unit) {
					return result[0];
				}
			};
			if (callback != null) {
				new Handler(handler == null ? Looper.getMainLooper() : handler.getLooper()).post(() -> callback.run(future));
			}
			return future;
		}
	}

	/** The platform WebView's store of form and HTTP-auth data: opening it makes its database file. */
	@Implements(WebViewDatabase.class)
	public static class HostWebViewDatabase extends ShadowWebViewDatabase {

		@Implementation
		protected static WebViewDatabase getInstance(Context context) {
			context.openOrCreateDatabase("http_auth.db", Context.MODE_PRIVATE, null).close();
			return ShadowWebViewDatabase.getInstance(context);
		}
	}

	/**
	 * Android's key store ("AndroidKeyStore"): an RSA key pair made for an alias stays in memory under it. Only what
	 * the app asks of it is there: load, generate a pair for a KeyPairGeneratorSpec, look up, get and delete an entry.
	 */
	static class HostKeyStore extends java.security.Provider {

		final Map<String, KeyStore.PrivateKeyEntry> entries = new ConcurrentHashMap<String, KeyStore.PrivateKeyEntry>();

		HostKeyStore() {
			super("AndroidKeyStore", "1.0", "keys kept in memory");
			putService(new Service(this, "KeyStore", "AndroidKeyStore", Keys.class.getName(), null, null) {
				@Override
				public Object newInstance(Object parameter) {
					return new Keys();
				}
			});
			putService(new Service(this, "KeyPairGenerator", "RSA", Pairs.class.getName(), null, null) {
				@Override
				public Object newInstance(Object parameter) {
					return new Pairs();
				}
			});
		}

		class Pairs extends KeyPairGeneratorSpi {
			String alias;

			@Override
			public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
				alias = ((android.security.KeyPairGeneratorSpec) params).getKeystoreAlias();
			}

			@Override
			public void initialize(int keysize, SecureRandom random) {
				throw new UnsupportedOperationException();
			}

			@Override
			public KeyPair generateKeyPair() {
				try {
					KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
					rsa.initialize(2048);
					KeyPair pair = rsa.generateKeyPair();
					entries.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {new SelfSigned(pair.getPublic())}));
					return pair;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}

		class Keys extends KeyStoreSpi {
			@Override
			public void engineLoad(InputStream stream, char[] password) {
			}

			@Override
			public boolean engineContainsAlias(String alias) {
				return entries.containsKey(alias);
			}

			@Override
			public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
				return entries.get(alias);
			}

			@Override
			public Key engineGetKey(String alias, char[] password) {
				return entries.containsKey(alias) ? entries.get(alias).getPrivateKey() : null;
			}

			@Override
			public void engineDeleteEntry(String alias) {
				entries.remove(alias);
			}

			// what the app never asks
			@Override
			public Certificate[] engineGetCertificateChain(String alias) {
				throw new UnsupportedOperationException();
			}

			@Override
			public Certificate engineGetCertificate(String alias) {
				throw new UnsupportedOperationException();
			}

			@Override
			public Date engineGetCreationDate(String alias) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void engineSetCertificateEntry(String alias, Certificate cert) {
				throw new UnsupportedOperationException();
			}

			@Override
			public Enumeration<String> engineAliases() {
				throw new UnsupportedOperationException();
			}

			@Override
			public int engineSize() {
				throw new UnsupportedOperationException();
			}

			@Override
			public boolean engineIsKeyEntry(String alias) {
				throw new UnsupportedOperationException();
			}

			@Override
			public boolean engineIsCertificateEntry(String alias) {
				throw new UnsupportedOperationException();
			}

			@Override
			public String engineGetCertificateAlias(Certificate cert) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void engineStore(OutputStream stream, char[] password) {
				throw new UnsupportedOperationException();
			}
		}
	}

	/** The certificate the key store makes with a key pair: it carries the public key. */
	static class SelfSigned extends Certificate {
		final PublicKey key;

		SelfSigned(PublicKey key) {
			super("X.509");
			this.key = key;
		}

		@Override
		public PublicKey getPublicKey() {
			return key;
		}

		@Override
		public byte[] getEncoded() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void verify(PublicKey signer) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void verify(PublicKey signer, String sigProvider) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String toString() {
			return "self-signed " + key;
		}
	}
}
