package soldelix.apiclass;

import android.graphics.Bitmap;

/**
 * One cell of the submit grid: image file path, its thumbnail bitmap and whether it is checked
 * for upload.
 */
public class GalleryItem {
	private String mPath;
	/**
	 * Null until setBitmap is called.
	 */
	private Bitmap mBitmap;
	/**
	 * Defaults to false, so a new item starts unchecked.
	 */
	private boolean mCheckedState;

	public GalleryItem() {
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	public boolean getCheckedState() {
		return mCheckedState;
	}

	public void setCheckedState(boolean checked) {
		this.mCheckedState = checked;
	}
}
