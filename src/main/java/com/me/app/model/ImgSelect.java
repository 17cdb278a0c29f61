/*
 * Pairs an image Uri with an optional selection order, sorts by that order and can be passed
 * through a Parcel.
 */
package com.me.app.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ImgSelect implements Comparable<ImgSelect>,Parcelable{
	
	private Uri url;
	/**
	 * Null when the object is built with the Uri-only constructor.
	 */
	private Integer order;
	
	public ImgSelect(Uri url) {
		super();
		this.url = url;
	}

	public ImgSelect(Uri url, int order) {
		super();
		this.url = url;
		this.order = order;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	@Override
	public int compareTo(ImgSelect another) {
		// Sorts ascending by order; both orders must be set, since unboxing a null Integer throws.
		return this.getOrder() - another.getOrder();
	}

	public Uri getUrl() {
		return url;
	}

	public void setUrl(Uri url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads url and then order in this same sequence; writeValue lets a
		// null order survive the round trip.
		dest.writeParcelable(this.url, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeValue(this.order);
	}

	public static final Parcelable.Creator<ImgSelect> CREATOR = new Parcelable.Creator<ImgSelect>() {

        @Override
        public ImgSelect createFromParcel(Parcel source) {
            return new ImgSelect(source);
        }

        @Override
        public ImgSelect[] newArray(int size) {
            return new ImgSelect[size];
        }
    };

	/**
	 * Rebuilds an instance from a Parcel written by writeToParcel.
	 */
	public ImgSelect(Parcel in) {
        this.url = in.readParcelable(Uri.class.getClassLoader());
        this.order = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
