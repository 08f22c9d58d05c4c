/*
 * Manages two sound slots held in parallel arrays, indexed alike: soundData, soundIds, players,
 * loopCounts and priorities. loadSound caches raw bytes in a free slot. play then finds the
 * lowest-priority playing channel and loads the sound. If one channel is already playing, it stops
 * that channel or drops the request. createPlayer picks a MIME type from the sound's first four
 * bytes, builds an MMAPI Player and prefetches it. Every player registers this object as its
 * listener, and all player exceptions are swallowed.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public abstract class SoundPlayer extends TextRenderer implements PlayerListener {

	/**
	 * Mask/value pairs: entry 2k is the value and entry 2k+1 the mask, and pair k selects
	 * mimeTypes[k]. There are six pairs for seven types, so the last type is only reached as the
	 * fallback.
	 */
	public	int[] signatures = { 0x2321414D, 0xFFFFFFFF, 0x4D546864, 0xFFFFFFFF, 0x52494646, 0xFFFFFFFF, 0x63616666, 0xFFFFFFFF, 0x56414770, 0xFFFFFFFF, 0x4D4D4D44, 0xFFFFFFFF };
	public	String[] mimeTypes = { "audio/amr", "audio/midi", "audio/x-wav", "audio/x-caf", "audio/x-vag", "application/vnd.smaf", "audio/mpeg" };

	public	byte[][] soundData = new byte[ 2 ][];

	public	int[] soundIds = new int[ 2 ];

	public	Player[] players = new Player[ 2 ];
	public	int[] loopCounts = new int[ 2 ];
	public	int[] priorities = new int[ 2 ];

	/**
	 * Holds the wall-clock time when the current vibration ends, or 0 after a vibrate call with ms
	 * of zero or less.
	 */
	public static long lastVibrateEnd;

	public static void vibrate( int ms ) {
		MidletApp.display.vibrate( ms );

		if ( ms > 0 )
			lastVibrateEnd = System.currentTimeMillis() + ms;
		else
			lastVibrateEnd = 0;
	}


	// -----------------------------------------
	// loads sound into cache, without creating a player
	// after a sound was loaded, start it using play()
	public final int loadSound( int id ) {
		// Negative ids mean no sound and return -1 without touching any slot.
		if ( id < 0 )
			return -1;

		// A duplicate request returns the slot that already holds this id, as long as that slot
		// still has data or a player.
		for ( int i = 0; i < 2; i++ ) {
			if ( soundIds[i] == id && ( soundData[i] != null || players[ i ] != null ) )
				return i;
		}

		for ( int i = 0; i < 2; i++ ) {
			// A slot is free only when both its data and its player are null. A null load result
			// leaves the slot free, and the search goes on to the next one.
			if ( soundData[i] == null && players[ i ] == null ) {
				soundData[i] = loadSoundData( id );
				if ( soundData[i] != null ) {
					soundIds[i] = id;
					return i;
				}
			}
		}

		return -1;
	}


	/**
	 * Only slots with cached data are freed. Their player is deallocated and dropped, so the next
	 * play must build a new one.
	 */
	public final void unloadSound( int id ) {
		for ( int i = 0; i < 2; i++ ) {
			if ( soundData[i] != null && soundIds[i] == id ) {
				deallocateChannel( i );
				players[ i ] = null;
				soundData[i] = null;
			}
		}
	}


	// -----------------------------------------
	public void play( int id, int priority, int loops ) {
		// Starting minPrio at priority + 1 makes only playing channels with priority at or below
		// the new one eligible. For example, with a new priority of 3, a channel at 3 is evicted,
		// but a channel at 5 blocks the sound.
		if ( id < 0 ) {
			return;
		}

		// get the sound with lowest priority
		int minPrio = priority + 1;
		int minPrioIdx = -1;

		boolean playSound = true;
		int numPlayingPlayers = 0;

		for ( int i = 0; i < 2; i++ ) {
			if ( players[i] != null && isPlaying( players[i].getState() ) ) {
				numPlayingPlayers++;
				if ( minPrio > priorities[i] ) {
					minPrioIdx = i;
					minPrio = priorities[i];
				}
			}
		}

		// Loading happens after the scan, so the priority search sees only the channels that were
		// playing before this call.
		int loadedIndex = loadSound( id );

		if ( loadedIndex != -1 ) {
			if ( numPlayingPlayers >= 1 ) {
				if ( minPrioIdx != -1 ) {
					stopChannel( minPrioIdx );
				} else {
					// A channel is playing, and every playing channel outranks the request, so the
					// new sound is skipped.
					playSound = false;
				}
			}

			if ( playSound ) {
				priorities[ loadedIndex ] = priority;
				createPlayer( loadedIndex );
				// MMAPI treats a loop count of -1 as endless, so loops == 0 means repeat forever.
				loopCounts[ loadedIndex ] = loops == 0 ? -1 : loops;
				try {
					if ( players[ loadedIndex ].getState() == Player.STARTED )
						players[ loadedIndex ].stop();

					players[ loadedIndex ].setLoopCount( loopCounts[ loadedIndex ] );
					try {
						// Rewinding can fail for some players; the start still goes ahead from the
						// current position.
						players[ loadedIndex ].setMediaTime( 0 );
					} catch ( Exception e ) {}

					players[ loadedIndex ].start();
				} catch ( Exception e ) {}
			}
		}
	}


	public final void stopSound( int id ) {
		for ( int i = 0; i < 2; i++ ) {
			if ( players[ i ] != null && soundIds[ i ] == id ) {
				stopChannel( i );
			}
		}
	}


	public final void stopAll() {
		for ( int i = 0; i < 2; i++ )
			stopChannel( i );
	}


	/**
	 * Setting the loop count to 0 before stopping records that this channel should not repeat.
	 */
	public final void stopChannel( int index ) {
		if ( players[ index ] == null )
			return;
		try {
			loopCounts[ index ] = 0;
			players[ index ].stop();
		} catch ( Exception e ) {}
	}


	public final void deallocateChannel( int index ) {
		if ( players[ index ] == null )
			return;
		players[ index ].deallocate();
	}


	public void playerUpdate( Player player, String event, Object data ) {
	}


	public static boolean isPlaying( int state ) {
		return state == Player.STARTED;
	}


	/**
	 * The data must be at least four bytes long. An existing player is reused as is, with no new
	 * type detection.
	 */
	public final void createPlayer( int index ) {
		if ( players[ index ] != null ) {
			return;
		}

		String mimeType = null;
		int mimeIndex = 0;

		if ( soundData[ index ] == null ) {
			return;
		}

		// Packs the first four bytes big-endian for comparison against the signature pairs.
		int soundSignature = ( soundData[ index ][0] & 0xFF ) << 24 | ( soundData[ index ][1] & 0xFF ) << 16 | ( soundData[ index ][2] & 0xFF ) << 8 |soundData[ index ][3];

		mimeIndex = -1;
		for ( int i = 0; i < signatures.length; i += 2 ) {
			// Every pair is checked, so a later match overrides an earlier one. For example, a
			// match on pair i = 4 gives mimeIndex 2, which is "audio/x-wav".
			if ( ( soundSignature & signatures[ i + 1 ] ) == signatures[i] ) {
				mimeIndex = i >> 1;
			}
		}

		// if no signature match, use the last mime type
		if ( mimeIndex == -1 )
			mimeIndex = mimeTypes.length - 1;

		mimeType = mimeTypes[ mimeIndex ];

		ByteArrayInputStream sound = new ByteArrayInputStream( soundData[ index ] );

		try {
			players[ index ] = Manager.createPlayer( sound, mimeType );
			players[ index ].addPlayerListener( this );

			if ( isPlaying( players[ index ].getState() ) ) {
				return;
			}

			// As in play, only a sound of lower or equal priority can be evicted.
			int minPrio = priorities[ index ] + 1;
			int minPrioIdx = -1;

			int numPlayingPlayers = 0;

			for ( int i = 0; i < 2; i++ ) {
				if ( players[i] != null && isPlaying( players[i].getState() ) ) {
					numPlayingPlayers++;
					if ( minPrio > priorities[i] ) {
						minPrioIdx = i;
						minPrio = priorities[i];
					}
				}
			}

			boolean playSound = true;

			// A playing player of lower or equal priority is evicted, which frees its resources
			// before the new sound prefetches.
			if ( numPlayingPlayers >= 1 || numPlayingPlayers >= 1 ) {
				if ( minPrioIdx != -1 ) {
					// The evicted channel is stopped and also deallocated, so its player must
					// re-acquire resources before it can play again.
					stopChannel( minPrioIdx );
					deallocateChannel( minPrioIdx );
				} else {
					playSound = false;
				}
			}

			if ( !playSound ) {
				// If no channel could be evicted, the new player is kept but deallocated instead
				// of prefetched.
				deallocateChannel( index );
			} else {
				players[ index ].prefetch();
			}
		} catch ( Exception e ) {}
	}
}
