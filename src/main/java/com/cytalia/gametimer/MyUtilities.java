package com.cytalia.gametimer;

/**
 * Time helpers for the clock. The pixel-to-time ratio is a plain constant.
 */
public class MyUtilities {
	
	public static final float PIXEL_TO_TIME_RATIO = .1f;
	
	/**
	 * Hours are left out when zero, and the leading field has no padding. For example, 0h 5m 7s
	 * shows as "5:" followed by the formatted seconds.
	 */
	public static String getTimeWithoutZeros(int hours, int minutes, int seconds) {
		TimeNumberFormatter tF = new TimeNumberFormatter();
		String s;
		if(hours > 0) {
			s = hours + ":" + tF.format(minutes) + ":" + tF.format(seconds);
		} else { 
			s = minutes + ":" + tF.format(seconds); 
		}
		return s;
	}
	
	public static int getTotalSeconds(int hours, int minutes, int seconds) {
		// Example: 1h 2m 3s gives (60 + 2) * 60 + 3 = 3723.
		return (hours * 60 + minutes) * 60 + seconds;
	}
	
	/**
	 * Shifts the given time by timeChange seconds, cutting the seconds to a
	 * multiple of 10. A result below zero becomes 0:00:00.
	 * 
	 * @return new array in the order {seconds, minutes, hours}
	 */
	public static int[] getUpdatedTime(int timeChange, int seconds, int minutes, int hours) {
		int[] newTime = {seconds, minutes, hours};
		newTime[0] = seconds + timeChange;
		// Integer division truncates toward zero, so a negative sum rounds up. For example, -25
		// becomes -20.
		newTime[0] = (newTime[0] / 10) * 10;
		if(newTime[0] >= 60) {
			newTime[1] += newTime[0]/60;
			newTime[0] = newTime[0] % 60;
			if(newTime[1] >= 60) {
				newTime[2] += newTime[1]/60;
				newTime[1] = newTime[1] % 60;
			}
		} else if(newTime[0] < 0) {
			// Borrows whole minutes. Seconds 10 with change -30 gives -20, so minutes drop by 1 and
			// seconds become (-20 % 60 + 60) % 60 = 40; -60 takes exactly one minute and leaves 0.
			newTime[1] = minutes + (newTime[0] - 59) /60;
			newTime[0] = (newTime[0] % 60 + 60) % 60;
			if(newTime[1] < 0) {
				newTime[2] = hours - 1 + newTime[1] /60;
				newTime[1] = newTime[1] + 60;
			}
			if(newTime[2] < 0 || newTime[1] < 0 || newTime[0] < 0) {
				newTime[0] = newTime[1] = newTime[2] = 0;
			}
		} else {
			newTime[2] = hours;
			newTime[1] = minutes;
		}
		
		return newTime;
	}
}
