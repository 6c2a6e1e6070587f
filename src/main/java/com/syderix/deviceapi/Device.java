package com.syderix.deviceapi;

/*
 * This class is used to record the power state of a peripheral device.
 */
abstract class Device {

	/**
	 * Starts false. Subclasses change it only after a native open or close returns 1.
	 */
	protected boolean powerOn = false;

	public boolean isPowerOn() {
		return powerOn;
	}

	protected void setPowerOn(boolean powerOn) {
		this.powerOn = powerOn;
	}
}
