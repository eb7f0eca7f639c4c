/*
 * Plays short sounds through one SoundPool. load registers a raw resource under a caller-chosen
 * index, play looks that index up and starts a stream, and stop ends a stream by the id play
 * returned. Volume comes from the music stream.
 */
package com.velmevel.rocketfree;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {

	private SoundPool _soundPool;
	/**
	 * Maps caller indices to SoundPool sample ids; loading a second sound under an index replaces
	 * the first.
	 */
	private HashMap<Integer, Integer> _soundPoolMap;
	private Context _context;
	private AudioManager _audioManager;
	
	
	
	public SoundPlayer(Context theContext) { 
		_context = theContext;
		// At most 5 streams play at once.
		_soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		_soundPoolMap = new HashMap<Integer, Integer>();
		_audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public int play(int index, boolean loop) {
		
		 int streamID = 0;
		 // An index that was never loaded returns stream id 0 without playing anything.
		 Integer soundID = _soundPoolMap.get(index);
		 
		 if(soundID != null){
			float streamVolumeCurrent = 1.0f;
			// The loop flag only picks the volume: other sounds play at 1.0, while flagged sounds
			// scale to the current music volume, e.g. level 6 of max 15 gives 0.4.
			if(loop){
				streamVolumeCurrent = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		        float streamVolumeMax = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        streamVolumeCurrent = streamVolumeCurrent / streamVolumeMax;
			}
		    // Priority 1, loop count 0 and normal rate 1.0 are passed in every case.
		    streamID = _soundPool.play(soundID, streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1f);
		 }
		 
		 return streamID;
	}
	
	public void stop(int streamID){
		try {
			_soundPool.stop(streamID);
		} catch (Throwable e) {
			// ignore
		}
	}
	
	public void load(int index, int resID) {
		_soundPoolMap.put(index, _soundPool.load(_context, resID, 1));
	}

}
