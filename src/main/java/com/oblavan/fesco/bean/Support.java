/*
 * Parcelable wrapper that carries a Map inside an Intent. writeToParcel writes it with writeMap,
 * and CREATOR reads it back into a new Support.
 */
package com.oblavan.fesco.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * 通过 Intent 传递 Map 数据
 */
public class Support implements Parcelable {

    private Map<String, Object> map;

    public Support() {
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values must be types Parcel.writeMap can write, such as primitives, Strings, Parcelables
        // and nested maps or lists; other types fail at runtime.
        dest.writeMap(map);
    }

    public static final Creator<Support> CREATOR = new Creator<Support>() {
        @Override
        public Support createFromParcel(Parcel source) {
            Support support = new Support();
            // Reads with this class's loader so Parcelable values defined in the app can be
            // resolved. What comes back is a HashMap, whatever Map type was written.
            support.setMap(source.readHashMap(Support.class.getClassLoader()));
            return support;
        }

        @Override
        public Support[] newArray(int size) {
            return new Support[size];
        }
    };
}
