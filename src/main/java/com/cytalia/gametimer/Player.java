package com.cytalia.gametimer;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One seat of the time bank game: its color, whether it plays, and its clock. Passed from
 * TimeBankMenuFragment to TimeBankActivity through the intent.
 */
public class Player implements Parcelable {

	public int color;
	/**
	 * True for a dark color, which takes white text and fades from white.
	 */
	public boolean invertedColor;
	public boolean playing;
	// Milliseconds left on this player's clock
	public long timeLeft;
	public boolean outOfTime;

	public Player() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; reordering only one side
	 * mixes up the values.
	 */
	private Player(Parcel in) {
		color = in.readInt();
		invertedColor = in.readInt() != 0;
		playing = in.readInt() != 0;
		timeLeft = in.readLong();
		outOfTime = in.readInt() != 0;
	}

	public void setColor(int color) {
		this.color = color;
		// Perceived brightness on a 0 to 255 scale; below the middle counts as dark.
		int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		invertedColor = brightness < 128;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(color);
		out.writeInt(invertedColor ? 1 : 0);
		out.writeInt(playing ? 1 : 0);
		out.writeLong(timeLeft);
		out.writeInt(outOfTime ? 1 : 0);
	}

	public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
		public Player createFromParcel(Parcel in) {
			return new Player(in);
		}

		public Player[] newArray(int size) {
			return new Player[size];
		}
	};
}
