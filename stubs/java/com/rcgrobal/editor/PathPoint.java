// Stand-in for com.rcgrobal.editor.PathPoint (drawing editor library, not served): one point of a pen stroke.
package com.rcgrobal.editor;

public class PathPoint {

	private float mPosX;
	private float mPosY;

	public PathPoint(float x, float y) {
		mPosX = x;
		mPosY = y;
	}

	public float getPosX() {
		return mPosX;
	}

	public float getPosY() {
		return mPosY;
	}
}
