/*
 * Plays a short focus sound through one process-wide SoundPool kept in static fields. The first
 * call builds the pool, loads the sample and plays it once loading completes; later calls play
 * only when that load has finished. close releases the pool, so the next call rebuilds it.
 */
package cyvenor.hupoz;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

public class PlayMusic {
	private static SoundPool soundPool;
	private static int focusId;
	private static boolean readyToPlay;

	private PlayMusic(Context context) {
	};

	public static void playFocusSound(Context context) {
		if (soundPool == null) {
			readyToPlay = false;
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			focusId = soundPool.load(context, R.raw.focus, 1);
			soundPool
					.setOnLoadCompleteListener(new OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool,
								int sampleId, int status) {
							readyToPlay = true;
							soundPool.play(focusId, 1, 1, 1, 0, 1);
						}
					});
		} else {
			// A call made while the sample is still loading plays nothing.
			if (readyToPlay)
				soundPool.play(focusId, 1, 1, 1, 0, 1);
		}
	}
	
	public static void close(){
		if(soundPool!=null){
			soundPool.release();
			soundPool=null;
			readyToPlay=false;
		}
	}

}
