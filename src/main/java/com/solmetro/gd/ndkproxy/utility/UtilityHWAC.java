/*
 * Variant of UtilityHAA with its own native initialization that hands each result bundle to native
 * code through UtilS4.
 */
package com.solmetro.gd.ndkproxy.utility;

import android.os.Bundle;

import com.solmetro.gd.attestation.AttestationProvider;

public class UtilityHWAC extends UtilityHAA
{

	public UtilityHWAC( AttestationProvider attestationProvider )
	{
		super( attestationProvider );
	}

	@Override
	protected native void ndkInit();

	@Override
	public final void onResult( Bundle bundle )
	{
		UtilS4( bundle );
	}

	protected native void UtilS4( Bundle bundle );
}
