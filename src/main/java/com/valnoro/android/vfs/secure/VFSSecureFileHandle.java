/*
 * Encrypts and decrypts a wrapped VFSFileHandle with AES in counter mode, so ciphertext has the
 * same length and offsets as plaintext. fileOffset mirrors the wrapped handle's position. Before
 * each read or write, initCipher rebuilds the cipher for that offset by deriving the counter from
 * baseIV plus the 16-byte block index and discarding keystream up to the offset within the block.
 * seek and truncate resynchronize fileOffset from the wrapped handle, so moving the position must
 * go through this class.
 */
package com.valnoro.android.vfs.secure;

import com.valnoro.android.vfs.VFSFileHandle;
import com.valnoro.android.vfs.VFSSeekOrigin;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public class VFSSecureFileHandle implements VFSFileHandle {

	/** AES encryption algorithm. */
	public static final String ALGORITHM = "AES/CTR/NoPadding";

	private final Key key;
	/**
	 * The starting counter as an unsigned integer; block n uses baseIV + n.
	 */
	private final BigInteger baseIV;
	private final int blockSize;
	private final VFSFileHandle fileHandle;
	
	/**
	 * Plaintext offset the next initCipher starts from; it must equal the wrapped handle's
	 * position or data is processed with the wrong keystream.
	 */
	private long fileOffset;
	/**
	 * One Cipher per handle, re-initialized before every read and write.
	 */
	private final Cipher cipher;

	public VFSSecureFileHandle(VFSFileHandle fileHandle, Key key, byte[] iv) throws IOException {
		this.fileHandle = fileHandle;
		this.key = key;
		this.blockSize = 16;
		this.fileOffset  = 0;
		// Signum 1 treats iv as an unsigned big-endian number, so a leading high bit does not make
		// it negative.
		this.baseIV = new BigInteger(1, iv);
		
		try {
			this.cipher = Cipher.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException("Cipher initialization failed", e);
		} catch (NoSuchPaddingException e) {
			throw new IOException("Cipher initialization failed", e);
		}
	}
	
	/**
	 * Builds the 16-byte counter block for a block index. toByteArray may return an extra sign
	 * byte or fewer than 16 bytes, so the result is trimmed to its low 16 bytes or left-padded
	 * with zeros. Example: a counter of 5 yields [5], placed as the last byte. A 16-byte all-0xFF
	 * baseIV plus 1 yields 01 followed by 16 zero bytes, trimmed to 16 zeros, so the counter wraps
	 * modulo 2^128.
	 */
	private IvParameterSpec calculateIv(long blockIndex){
	    byte[] ivBytes;
	    byte[] array = (baseIV.add(BigInteger.valueOf(blockIndex))).toByteArray(); 
	    if(array.length >= blockSize){ 
	        ivBytes = Arrays.copyOfRange(array, array.length - blockSize, array.length); 
	    }else{  
	        ivBytes = new byte[blockSize];
	        System.arraycopy(array, 0, ivBytes, blockSize - array.length, array.length); 
	    }
	    return new IvParameterSpec(ivBytes);
	}
	
	private void initCipher(int opmode) throws IOException{
		// Example: fileOffset 37 gives chunkAddress 32, chunkOffset 5 and chunkIndex 2, so the
		// counter is baseIV + 2 and 5 bytes are skipped.
		long chunkAddress = (fileOffset - (fileOffset % this.blockSize)); 
		int chunkOffset = (int) (fileOffset - chunkAddress);
		long chunkIndex = (chunkAddress / this.blockSize);
		
		try {
			this.cipher.init(opmode, this.key, this.calculateIv(chunkIndex));
			if(chunkOffset != 0){
				//Make cipher skip to required chunkOffset in AES chunk
				//Pad chunkOffset many bytes in to the cipher.
				//The output of these bytes is discarded.
			    byte[] skipBlock = new byte[chunkOffset];
			    // In CTR mode any input advances the keystream, so encrypting 5 dummy bytes aligns
			    // the next output with the byte at fileOffset.
			    this.cipher.update(skipBlock);
			}
		} catch (InvalidAlgorithmParameterException e) {
			throw new IOException("Cipher initialization failed", e);
		} catch (InvalidKeyException e) {
			throw new IOException("Cipher initialization failed", e);
		}
	}

	/**
	 * Reads up to amount ciphertext bytes into a temporary array, decrypts them into buffer
	 * starting at index 0, and returns the count actually read, which is 0 at end of file.
	 */
	@Override
	public int read(byte[] buffer, int amount) throws IOException {	
		try {
			this.initCipher(Cipher.DECRYPT_MODE);
			
			byte[] chunkArray = new byte[amount];
			byte[] outputArray;
			amount = this.fileHandle.read(chunkArray, amount);
			
			int resultLength = this.cipher.getOutputSize(amount);
			// If the provider reports more output than the input, only the last amount bytes
			// belong to this read and are copied into buffer.
			if(resultLength <= amount) {
				this.cipher.doFinal(chunkArray, 0, amount, buffer);
			}else{
				outputArray = new byte[resultLength];
				this.cipher.doFinal(chunkArray, 0, amount, outputArray);
				System.arraycopy(outputArray, resultLength-amount, buffer, 0, amount);
			}
			
			// Advancing by the count actually read keeps fileOffset equal to the wrapped handle's
			// new position.
			fileOffset += amount;
			
			return amount;
		} catch (ShortBufferException e) {
			throw new IOException("Data decryption failed", e);
		} catch (BadPaddingException e) {
			throw new IOException("Data decryption failed", e);
		} catch (IllegalBlockSizeException e) {
			throw new IOException("Data decryption failed", e);
		}
	}

	/**
	 * Encrypts amount bytes with the keystream for fileOffset, so stored bytes decrypt correctly
	 * when later read at the same offset.
	 */
	@Override
	public int write(byte[] buffer, int amount) throws IOException {
		try {
			this.initCipher(Cipher.ENCRYPT_MODE);
			
			byte[] encryptedChunk = this.cipher.doFinal(buffer, 0, amount);
			// As in read, any extra leading output is dropped, leaving exactly amount ciphertext
			// bytes.
			if(encryptedChunk.length > amount)
				encryptedChunk = Arrays.copyOfRange(encryptedChunk, encryptedChunk.length-amount, encryptedChunk.length);
			
			amount = fileHandle.write(encryptedChunk, encryptedChunk.length);

			// Uses the count the wrapped handle reports, so fileOffset follows its real position.
			fileOffset += amount;
			
			return amount;
		} catch (IllegalBlockSizeException e) {
			throw new IOException("Data encryption failed", e);
		} catch (BadPaddingException e) {
			throw new IOException("Data encryption failed", e);
		}
    }

	@Override
	public void close() throws IOException {
		this.fileHandle.close();
	}

	@Override
	public void flush() throws IOException {
		this.fileHandle.flush();
	}

	@Override
	public long seek(long offset, VFSSeekOrigin seekOrigin) throws IOException {
		// Offsets are identical for plaintext and ciphertext in CTR mode, so the wrapped handle's
		// absolute position is adopted directly.
		fileOffset = this.fileHandle.seek(offset, seekOrigin);
		return fileOffset;
	}

	@Override
	public long length() throws IOException {
		return fileHandle.length();
	}

	@Override
	public void truncate(int newSize) throws IOException {
		fileHandle.truncate(newSize);
		// A zero seek from CURRENT re-reads the wrapped position, which can change when the file
		// shrinks below it.
		this.fileOffset = fileHandle.seek(0L, VFSSeekOrigin.CURRENT);
	}
}
