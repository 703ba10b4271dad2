/* Stand-in for the Vungle Publisher SDK's AdConfig (the real SDK can't be had here): playback options kept in fields. */
package com.vungle.publisher;

public class AdConfig {
	private boolean incentivized;
	private boolean backButtonImmediatelyEnabled;

	public void setIncentivized(boolean incentivized) {
		this.incentivized = incentivized;
	}

	public boolean isIncentivized() {
		return incentivized;
	}

	public void setBackButtonImmediatelyEnabled(boolean enabled) {
		this.backButtonImmediatelyEnabled = enabled;
	}
}
