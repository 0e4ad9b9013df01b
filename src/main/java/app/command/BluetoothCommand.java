/*
 * An immutable pair of channel and data strings that every box command carries. The constructor is
 * protected, so only subclasses create commands, each building its own data and passing one of the
 * two channel constants.
 */
package app.command;

/**
 * One command for the box: the channel that carries it and its data, both hex.
 */
public class BluetoothCommand {
	/** The channel that carries one card APDU as its data. */
	public static final String CARD_CHANNEL = "A3";
	/** The box's own channel for the time it stays awake, in seconds. */
	public static final String NO_SLEEP_CHANNEL = "A5";

	private final String channel;
	private final String data;

	protected BluetoothCommand(String channel, String data) {
		this.channel = channel;
		this.data = data;
	}

	public String getChannel() {
		return channel;
	}

	public String getData() {
		return data;
	}
}
