package com.solmevo.r01f.guids;

/**
 * Dispensador de GUIDs (ver {@link GUIDDispenserManager}).
 */
public interface GUIDDispenser {
	public String getGUID();
}
