package com.valnoro.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Base64;

import com.valnoro.android.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValnoroSecureDataCrypterTest {

	/** A start with a wrong passcode leaves the stored content key alone: the right passcode then reads what was stored. */
	@Test
	public void aWrongPasscodeKeepsTheStoredKeyForTheRightOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHost.device();
		ValnoroSecureDataCrypter crypter = ValnoroSecureDataCrypter.getInstance();
		crypter.init(app, "0000".getBytes());
		assertTrue(crypter.onPasscodeChanged(app, "0000".getBytes(), "2468".getBytes()));
		String stored = crypter.encryptString(app, "Harbour plans");

		// the next start: the content key is only in its file
		File keyFile = new File(app.getFilesDir(), "raw.asc");
		byte[] key = Files.readAllBytes(keyFile.toPath());
		ValnoroSecureDataCrypter.resetDataCrypter(app);
		Files.write(keyFile.toPath(), key);
		ValnoroSecureDataCrypter next = ValnoroSecureDataCrypter.getInstance();
		next.init(app, "1357".getBytes());
		next.getKeyForDB(app);
		next.init(app, "2468".getBytes());
		assertEquals("Harbour plans", next.decryptString(app, stored));
	}

	/** A stored value cut short does not read back: decryptString says so with a cipher error, which its callers catch, not a null pointer error. */
	@Test
	public void aValueCutShortFailsWithACipherError() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHost.device();
		ValnoroSecureDataCrypter crypter = ValnoroSecureDataCrypter.getInstance();
		crypter.init(app, "0000".getBytes());
		assertTrue(crypter.onPasscodeChanged(app, "0000".getBytes(), "2468".getBytes()));
		byte[] stored = Base64.decode(crypter.encryptString(app, "Harbour plans"), Base64.DEFAULT);
		try {
			crypter.decryptString(app, Base64.encodeToString(Arrays.copyOf(stored, stored.length - 3), Base64.DEFAULT));
			fail("read back");
		} catch (BadPaddingException expected) {
		}
	}
}
