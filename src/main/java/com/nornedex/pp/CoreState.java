/*
 * Holds a five-value status record and carries it across an Android Parcel. writeToParcel writes
 * the four ints and then the string, and CREATOR reads them back in that same order into a new
 * instance. Any field added or reordered must change both sides together, since a Parcel holds no
 * field names.
 */
package com.nornedex.pp;

import android.os.Parcel;
import android.os.Parcelable;


public class CoreState implements Parcelable {

	public int starunpid;
	public int endunpid;
	public int curpos;
	public int cursec;
	public String strStatus;

	public int getStarunpid() {
		return starunpid;
	}

	public void setStarunpid(int starunpid) {
		this.starunpid = starunpid;
	}

	public int getEndunpid() {
		return endunpid;
	}

	public void setEndunpid(int endunpid) {
		this.endunpid = endunpid;
	}

	public int getCurpos() {
		return curpos;
	}

	public void setCurpos(int curpos) {
		this.curpos = curpos;
	}

	public int getCursec() {
		return cursec;
	}

	public void setCursec(int cursec) {
		this.cursec = cursec;
	}

	public String getStrStatus() {
		return strStatus;
	}

	public void setStrStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	@Override
	public String toString() {
		return "CoreState [starunpid=" + starunpid + ", endunpid=" + endunpid
				+ ", curpos=" + curpos + ", cursec=" + cursec + ", strStatus="
				+ strStatus + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here, four ints then the string, is the only thing createFromParcel relies on, so
	 * a mismatch would put values into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(starunpid);
		dest.writeInt(endunpid);
		dest.writeInt(curpos);
		dest.writeInt(cursec);
		dest.writeString(strStatus);
	}

	public static final Parcelable.Creator<CoreState> CREATOR = new Creator<CoreState>() {

		public CoreState[] newArray(int size) {
			return null;
		}

		// Reads each value into a local in the order writeToParcel wrote it, then builds the
		// object with the setters.
		public CoreState createFromParcel(Parcel source) {
			int _starunpid = source.readInt();
			int _endunpid = source.readInt();
			int _curpos = source.readInt();
			int _cursec = source.readInt();
			String _strStatus = source.readString();
			CoreState coreState = new CoreState();
			coreState.setStarunpid(_starunpid);
			coreState.setEndunpid(_endunpid);
			coreState.setCurpos(_curpos);
			coreState.setCursec(_cursec);
			coreState.setStrStatus(_strStatus);
			return coreState;
		}
	};

}
