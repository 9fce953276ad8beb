package com.valnoro.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valnoro.android.AppHost;

import java.io.File;
import java.nio.file.Files;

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
}
