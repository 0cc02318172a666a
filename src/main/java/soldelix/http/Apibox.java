/*
 * Builds request URLs for the server's JSP endpoints from a numeric API id and an operation code.
 * getAPI_URL starts from the prefix held by the PelrolixConfig singleton, picks the endpoint path
 * by apinum, then adds a '?' and joins a fixed number of leading params entries with '&'. Entries
 * are appended verbatim with no encoding, so any key=value form or escaping must already be in
 * each entry. An unknown apinum logs the partial URL and returns null.
 */
package soldelix.http;

import soldelix.apiclass.PelrolixConfig;

import net.pelrolix.util.CLog;

public class Apibox {
	
	/**
	 * params must hold at least as many entries as the chosen endpoint reads, or an
	 * ArrayIndexOutOfBoundsException is thrown; extra entries are ignored. For a known apinum, a
	 * reqOperation that no branch matches appends nothing, so the result is the bare prefix, for
	 * example apinum 65 with reqOperation 2.
	 */
	public String getAPI_URL(int apinum, String[] params, int reqOperation) {
		
		StringBuilder builder = new StringBuilder();
		
		builder.append(PelrolixConfig.instance().getPrefixURL());
		
		switch(apinum) {
		
		case 17: // 테마 조회 API 입니다.
			
			// Operation 1 reads three entries and operation 2 reads four on the same path; params
			// {"a=1","b=2","c=3"} with operation 1 gives prefix +
			// "Category/getTheme.jsp?a=1&b=2&c=3".
			if(reqOperation == 1) {
				builder.append("Category/getTheme.jsp?");
                builder.append(params[0] + "&");
                builder.append(params[1] + "&");
                builder.append(params[2]);
			} else if(reqOperation == 2) {
				builder.append("Category/getTheme.jsp?");
                builder.append(params[0] + "&");
                builder.append(params[1] + "&");
                builder.append(params[2] + "&");
                builder.append(params[3]);
			}
			break;

		// 교육 생성
		case 65:

			// Reads thirteen entries, params[0] through params[12].
			if(reqOperation == 1) {
				builder.append("Education/addEducation.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3] + "&");
				builder.append(params[4] + "&");
				builder.append(params[5] + "&");
				builder.append(params[6] + "&");
				builder.append(params[7] + "&");
				builder.append(params[8] + "&");
				builder.append(params[9] + "&");
				builder.append(params[10] + "&");
				builder.append(params[11] + "&");
				builder.append(params[12]);
			}
			break;
		
		case 35:
			
			// Reads six entries.
			if(reqOperation == 1) { // 팀 진행률 상세 조회
				builder.append("Education/TeamProgressDetail.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3] + "&");
				builder.append(params[4] + "&");
				builder.append(params[5]);
			} 
			
			break;
			
		case 34:
			
			// 수행률 사용
			if(reqOperation == 1) {
				// Reads three entries.
				builder.append("Education/TeamProgress.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2]);
			}
			break;
		
		case 86:
			
			// 교육 활동 상세 조회 - 워크시트
			if(reqOperation == 1) {
				// Reads five entries.
				builder.append("Category/getWorkSheetList.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3] + "&");
				builder.append(params[4]);
			}
			break;
			
		case 92:
			// PF 목록 조회 API 호출
			if(reqOperation == 1) {
				// Every operation from 1 to 3 builds the same two-entry URL, so the operation
				// value does not change the request here.
				builder.append("Category/getPortfolioList.jsp?");
				builder.append(params[0] + "&");
                builder.append(params[1]);
			} else if(reqOperation == 2) {
				builder.append("Category/getPortfolioList.jsp?");
				builder.append(params[0] + "&");
                builder.append(params[1]);
			} else if(reqOperation == 3) {
				builder.append("Category/getPortfolioList.jsp?");
				builder.append(params[0] + "&");
                builder.append(params[1]);
			}
			break;
			
		// 나의 PF 테마 조회
		case 97:		
			if(reqOperation == 1) {
				// Both operations build the same four-entry URL.
				builder.append("Category/getMyTheme.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3]);
			} else if(reqOperation == 2) {
				builder.append("Category/getMyTheme.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3]);
			}
			break;
		
		case 104:
			// 나의 교육별 참여팀 조회
			if(reqOperation == 1) {
				builder.append("Education/findUserOrgParty.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2]);
			}
			break;
		
		case 105:
			// 나의 진행 교육 목록 조회
			if(reqOperation == 1) {
				builder.append("Education/findUserEducation.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3] + "&");
				builder.append(params[4]);
			}
			break;
		
		case 106:
			// 개인 교육 참여
			if(reqOperation == 1) {
				// Operations 1 to 5 all produce the same five-entry URL.
				builder.append("Education/takePartEducation.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3] + "&");
				builder.append(params[4]);
			} else if(reqOperation == 2) {
				builder.append("Education/takePartEducation.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3] + "&");
				builder.append(params[4]);
			} else if(reqOperation == 3) {
				builder.append("Education/takePartEducation.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3] + "&");
				builder.append(params[4]);
			} else if(reqOperation == 4) {
				builder.append("Education/takePartEducation.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3] + "&");
				builder.append(params[4]);
			} else if(reqOperation == 5) {
				builder.append("Education/takePartEducation.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3] + "&");
				builder.append(params[4]);
			}
			break;
		
		case 107:
			// 팀 교육 참여
			if(reqOperation == 1) {
				// Operation 1 reads eight entries and operation 2 reads seven, on the same path.
				builder.append("Education/takePartTeam.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3] + "&");
				builder.append(params[4] + "&");
				builder.append(params[5] + "&");
				builder.append(params[6] + "&");
				builder.append(params[7]);
			} else if(reqOperation == 2) {
				builder.append("Education/takePartTeam.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3] + "&");
				builder.append(params[4] + "&");
				builder.append(params[5] + "&");
				builder.append(params[6]);
			} 
			
			break;
		
		case 108:
			// 교육에 모든 팀 조회
			if(reqOperation == 1) {
				// Reads three entries.
				builder.append("Education/choiceEduTeam.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2]);
			}
			break;
		
		case 109:
			// 팀 별 미션 목록 조회
			if(reqOperation == 1) {
				// Reads four entries.
				builder.append("Education/choiceEduMissionList.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3]);
			}
			break;
			
		case 100:
			// 좋아요 포트폴리오 목록 페이징 조회
			if(reqOperation == 1 || reqOperation == 2 || reqOperation == 3 || reqOperation == 4) {
				builder.append("Category/getGoodPortfolioListThatIsPaging.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3] + "&");
				builder.append(params[4] + "&");
				builder.append(params[5] + "&");
				builder.append(params[6]);
			}
			break;
			
		case 24:
			// 미션 목록 조회
			if(reqOperation == 1) {
				// Reads four entries.
				builder.append("Category/getMissionList.jsp?");
				builder.append(params[0] + "&");
                builder.append(params[1] + "&");
                builder.append(params[2] + "&");
                builder.append(params[3]);
			}
			break;

		// 미션 제출
		case 30:

			if(reqOperation == 1) {
				// Reads seven entries.
				builder.append("Education/submitMission.jsp?");
                builder.append(params[0] + "&");
                builder.append(params[1] + "&");
                builder.append(params[2] + "&");
                builder.append(params[3] + "&");
                builder.append(params[4] + "&");
                builder.append(params[5] + "&");
                builder.append(params[6]);
			} 
			
			break;
		
		// 사용자 정보 조회
		case 91:
			
			// This endpoint is keyed on operation 0 rather than 1 and takes a single entry with no
			// '&'.
			if(reqOperation == 0) {
				builder.append("user/getUserInfoSet.jsp?");
				builder.append(params[0]);
			}
			
			break;

		case 90:

			// 현재 active 된 교육 조회 API
			if(reqOperation == 1) {
				// Reads two entries.
				builder.append("Education/getNowEdu.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1]);
			}

			break;

		case 101:

			// 테마 미션 목록 조회 (기초 테마 1, 나의 테마 2)
			if(reqOperation == 1 || reqOperation == 2) {
				builder.append("Category/getThemeMission.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2]);
			}
			break;

		case 102:
			
			// 사용자 정보 목록 조회
			if(reqOperation == 1 || reqOperation == 2 || reqOperation == 3) {
				builder.append("user/getUserInfoList.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1]);
			}
			break;
		
		case 117:
			// 나의 진행 교육 미션 목록 조회
			if(reqOperation == 1) {
				// Reads five entries.
				builder.append("Category/getMyMission.jsp?");
				builder.append(params[0] + "&");
				builder.append(params[1] + "&");
				builder.append(params[2] + "&");
				builder.append(params[3] + "&");
				builder.append(params[4]);
			}
			break;
		
		default:
			 // Only the prefix has been appended at this point, so that is what gets logged;
			 // callers must check for null.
			 CLog.d("kcn", "Apibox.getAPI_URL() " + builder.toString());
			return null;
		}

		// Reached only for a known apinum, with whatever path and params its matching branch
		// appended.
		return builder.toString();
	}
}
