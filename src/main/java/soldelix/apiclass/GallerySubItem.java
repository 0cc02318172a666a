package soldelix.apiclass;

/**
 * 스냅샷 작업 이미지 한 장 (AdminMyWorkSheetActivity.arrSnapshotList): a GalleryItem.
 */
public class GallerySubItem extends GalleryItem {

	/**
	 * Adds nothing to GalleryItem; all state and defaults come from it.
	 */
	public GallerySubItem() {
	}
}
