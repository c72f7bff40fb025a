/*
 * Stand-in for the ComAir5 sound link to the toy robot (a device library that is not to be had
 * here). It keeps the properties it is given and logs each command instead of playing it as sound.
 */
package generalplus.com.GPLib;

import android.util.Log;

public class ComAir5Wrapper {
	public enum eComAir5PropertyTarget {
		eComAir5PropertyTarget_Decode, eComAir5PropertyTarget_Encode
	}

	public enum eComAir5Property {
		eComAir5Property_CentralFreq, eComAir5Property_iDfValue
	}

	private final int[][] properties = new int[2][2];

	public void SetComAir5Property(int target, int property, int value) {
		properties[target][property] = value;
	}

	public void PlayComAirCmd(int cmd, float volume) {
		Log.i("ComAir5", "PlayComAirCmd " + cmd + " volume " + volume + " at "
				+ properties[eComAir5PropertyTarget.eComAir5PropertyTarget_Encode.ordinal()][0] + " Hz");
	}
}
