/*
 * Keeps one Picasso loader with an LruCache memory cache for the whole process, built on first
 * request.
 */
package soldelix.apiclass;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * 앱 전체가 함께 쓰는 이미지 로더(Picasso)와 그 메모리 캐시.
 */
public class MkCache {

	private static Picasso mPicasso;

	public static synchronized Picasso getMkCahceInstance(Context context) {
		if (mPicasso == null) {
			// The application context is preferred so that the singleton does not keep the first
			// caller's activity alive; later calls ignore their context.
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			mPicasso = new Picasso.Builder(app).memoryCache(new LruCache(app)).build();
		}
		return mPicasso;
	}
}
