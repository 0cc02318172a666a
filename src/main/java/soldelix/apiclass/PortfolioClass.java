package soldelix.apiclass;

/**
 * 포트폴리오 한 장 (API 92, AdminMissionWorkActivity). The fields are those of PortFolioMyClass.
 */
public class PortfolioClass extends PortFolioMyClass {

	/**
	 * Adds nothing to PortFolioMyClass; a separate type only.
	 */
	public PortfolioClass() {
	}
}
