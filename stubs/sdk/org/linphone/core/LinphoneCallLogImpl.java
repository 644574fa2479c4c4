// Stand-in for the SIP core library's LinphoneCallLogImpl (stubs/: not the real SDK).
package org.linphone.core;

public class LinphoneCallLogImpl implements LinphoneCallLog {
	private CallDirection direction;
	private LinphoneAddress from;
	private LinphoneAddress to;
	private long timestamp;
	private int duration;
	private String type;

	/**
	 * This stub keeps the values passed in; the library's call logs wrap native records instead.
	 */
	public LinphoneCallLogImpl(CallDirection direction, LinphoneAddress from, LinphoneAddress to, long timestamp, int durationSeconds, String type) {
		this.direction = direction;
		this.from = from;
		this.to = to;
		this.timestamp = timestamp;
		this.duration = durationSeconds;
		this.type = type;
	}

	public CallDirection getDirection() {
		return direction;
	}

	public LinphoneAddress getFrom() {
		return from;
	}

	public LinphoneAddress getTo() {
		return to;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getCallDuration() {
		return duration;
	}

	public String getType() {
		return type;
	}
}
