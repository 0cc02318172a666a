package soldelix.apiclass;

/**
 * 우수작 포트폴리오 한 장 (API 92, GoodMissionActivity): the PortFolioMyClass fields plus the
 * optional pf_thum_img.
 */
public class PortfolioGoodClass extends PortFolioMyClass {
	/**
	 * Optional in the response, so this may stay null; check it before loading an image from it.
	 */
	private String mPFThumImg;

	public PortfolioGoodClass() {
	}

	public String getPFThumImg() {
		return mPFThumImg;
	}

	public void setPFThumImg(String pfThumImg) {
		this.mPFThumImg = pfThumImg;
	}
}
