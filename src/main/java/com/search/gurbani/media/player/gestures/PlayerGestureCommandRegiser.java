package com.search.gurbani.media.player.gestures;

import com.search.gurbani.media.player.GurbaniStreamPlayerActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player commands that a drawn gesture can give, by the name the gesture is saved under.
 */
public class PlayerGestureCommandRegiser {

	/** The names gestures are saved under, in the order the gesture builder offers them. */
	public static final String[] COMMAND_NAMES = {"Play", "Pause", "Stop", "Skip", "Record"};

	/**
	 * A LinkedHashMap keeps the entries in COMMAND_NAMES order.
	 */
	private final Map<String, Runnable> mCommands = new LinkedHashMap<>();

	public PlayerGestureCommandRegiser(final GurbaniStreamPlayerActivity activity) {
		// The keys are taken from COMMAND_NAMES by index, so the array and this mapping must
		// change together.
		mCommands.put(COMMAND_NAMES[0], activity::onPlayClicked);
		mCommands.put(COMMAND_NAMES[1], activity::onPauseClicked);
		mCommands.put(COMMAND_NAMES[2], activity::onStopClicked);
		mCommands.put(COMMAND_NAMES[3], activity::onSkipClicked);
		mCommands.put(COMMAND_NAMES[4], activity::onRecordClicked);
	}

	/**
	 * Runs the command saved under the given name.
	 *
	 * @return whether there is such a command
	 */
	public boolean execute(String commandName) {
		// The lookup is case-sensitive. Unknown or null names give false and run nothing.
		Runnable command = mCommands.get(commandName);
		if (command == null) {
			return false;
		}
		// The command runs on the caller's thread.
		command.run();
		return true;
	}
}
