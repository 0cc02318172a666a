/*
 * Keeps app-wide settings and session data in static fields reached through a lazily built
 * singleton. instance() must run first: it creates the object and allocates each holder (user,
 * education, mission, team, theme and parameter records). The getters then return those same
 * mutable objects, so a change made through one caller is visible to all. The final mServerType
 * selects which nested server class supplies the API, root and download URL prefixes, and
 * mMethodType steers HTTP_Network.request. Only the medal counts and a few constants live on the
 * instance itself; the rest is static and shared.
 */
package soldelix.apiclass;

import java.util.ArrayList;
import java.util.HashMap;

import net.pelrolix.Beacon.BeaconMissionInfo;

public class PelrolixConfig {
    /**
     * Not final, unlike the two settings below, so other code may switch it at runtime.
     */
    public static boolean mIsReleaseMode = true;             // true : 배포, false : 개발
    /**
     * Fixes which nested server class each prefix getter reads; with REAL, the soldelix.server
     * system property can still redirect all three addresses.
     */
    public static final ServerType mServerType = ServerType.REAL; //server type 설정
    /**
     * HTTP_Network.request reads this; with POST, each request() call ends in requestPost.
     */
    public static final MethodType mMethodType = MethodType.POST; // 메소드 타입 설정

    /**
     * Both start at 0 until other code stores the screen size; getDesiredWidth and
     * getDesiredHeight cap them.
     */
    public static int mDeviceWidth;
    public static int mDeviceHeight;

    /**
     * These stay null until instance() runs for the first time, so a getter called earlier returns
     * null.
     */
    private static AttendanceConf g_atc;
    private static UserConf g_uc;
    private static MyThemeConf g_mtc;
    private static ArrayList<EduConf> g_ec;
    private static ArrayList<EduMissionConf> g_emc;
    private static RegConf g_rc;
    private static TeamConf g_tc;
    private static PercentConf g_pc;
    private static PelrolixParam g_cp;
    private static MissionSubmitPath g_msp;

    private static ArrayList<TeamList> g_tl;
    /**
     * Points at an element of g_ec once setSelectedEduIndex runs; instance() starts it as a blank
     * EduConf whose code is "0".
     */
    private static EduConf g_stdying_edu_conf;

    /**
     * Static int, so it reads 0 before any setter call.
     */
    private static int g_emc_selected_mission_index; //테마 미션 인덱스 임시 저장
    private static String g_emc_selected_themecode;    // 테마 코드
    private static String g_email_id;

    /**
     * Set once by instance(); a direct new PelrolixConfig() leaves it unchanged.
     */
    private static PelrolixConfig PelrolixInstance;


    /* Constants */
    public static final String URL_PREFIX_DIFF_FOR_TEST_SERVER = "http://test.server.example/API/JSP_API_3/";


    /**
     * Returned by getModeFrag, so that method yields false.
     */
    private final boolean MOD_FLAG = false;
    private final int desiredWidth = 720;
    private final int desiredHeight = 1080;

    /**
     * Returns the smaller of mDeviceWidth and 720. A 1080-wide device gives 720, a 480-wide one
     * gives 480, and an unset width gives 0.
     */
    public int getDesiredWidth() {
        if (mDeviceWidth > desiredWidth) {
            return desiredWidth;
        } else {
            return mDeviceWidth;
        }
    }

    /**
     * Same cap for height at 1080: a 1920-high device gives 1080, and an 800-high one gives 800.
     */
    public int getDesiredHeight() {
        if (mDeviceHeight > desiredHeight) {
            return desiredHeight;
        } else {
            return mDeviceHeight;
        }
    }


    /**
     * The array literal builds a new array on each call, so a caller may change the returned array
     * without affecting later calls; how names are matched against it is left to callers.
     */
    public String[] getInvalidNameList() {
        String[] invalidName =
                {"penis", "자지", "보지", "cunt", "vulva", "섹스", "sex", "씨발", "씨팔", "시발", "시팔", "씹", "창녀", "prostitute", "좆", "좃",
                        "오입", "개새끼", "씹새끼", "십새끼", "지랄", "성교", "유방", "글래머", "빠구리", "썅년", "썅놈", "쌍년", "쌍놈"};

        return invalidName;
    }


    /**
     * Shorthand for the API prefix (urlType 1).
     */
    public String getPrefixURL() {
        return getPrefixURL(1);
    }

    // urlType 1 : API URL, 2 : 루트 URL
    public String getPrefixURL(int urlType) {
        // Any urlType other than 1 or 2 falls through to the empty string; with REAL,
        // getPrefixURL(2) returns RealServer.URL_PREFIX_2.
        if (urlType == 1) {

            if (mServerType == ServerType.REAL)
                return RealServer.URL_PREFIX;
            else if (mServerType == ServerType.TEST)
                return TestServer.URL_PREFIX;
            else if (mServerType == ServerType.LOCAL)
                return LocalServer.URL_PREFIX;

        } else if (urlType == 2) {

            if (mServerType == ServerType.REAL)
                return RealServer.URL_PREFIX_2;
            else if (mServerType == ServerType.TEST)
                return TestServer.URL_PREFIX_2;
            else if (mServerType == ServerType.LOCAL)
                return LocalServer.URL_PREFIX_2;

        }

        return "";
    }

    /**
     * Takes no type argument, unlike getPrefixURL; the empty string is returned only if
     * mServerType matches none of the three branches.
     */
    public String getDownloadPrefixURL() {

        if (mServerType == ServerType.REAL)
            return RealServer.DOWN_URL_PREFIX;
        else if (mServerType == ServerType.TEST)
            return TestServer.DOWN_URL_PREFIX;
        else if (mServerType == ServerType.LOCAL)
            return LocalServer.DOWN_URL_PREFIX;

        return "";
    }

    /**
     * Returns the fixed limit of 150 from INDIVIDUAL_MAX; TEAM_MAX below is 50.
     */
    public int getNumberOfMaxIndividual() {
        return INDIVIDUAL_MAX;
    }

    public int getNumberOfMaxTeam() {
        return TEAM_MAX;
    }

    public int getSelectedMissionIndex() {
        return g_emc_selected_mission_index;
    }

    public void setSelectedMissionIndex(int mission_index) {
        g_emc_selected_mission_index = mission_index;
    }

    /**
     * Searches the list in order by comparing g_edu_code strings and returns the first match. With
     * codes ["A","B"] and the studying code "B" it returns 1. It returns -1 when nothing matches,
     * for example right after instance(), when the list is empty and the studying code is "0".
     * With duplicate codes the earlier index wins.
     */
    public int getSelectedEduIndex() {

        for (int i = 0; i < g_ec.size(); i++)
            if (g_ec.get(i).g_edu_code.equals(g_stdying_edu_conf.g_edu_code))
                return i;

        return -1;
    }

    /**
     * Reads through the stored EduConf, so it reflects any later edits to that list element.
     */
    public String getCurrentStudyingEduCode() {

            return   g_stdying_edu_conf.g_edu_code;
    }

    /**
     * Stores the list element itself, not a copy; edu_index must be in 0..size-1, or ArrayList.get
     * throws IndexOutOfBoundsException.
     */
    public void setSelectedEduIndex(int edu_index) {
        g_stdying_edu_conf = g_ec.get(edu_index);
    }

    public String getSelectedThemeCode() {
        return g_emc_selected_themecode;
    }

    public void setSelectedThemeCode(String themecode) {
        g_emc_selected_themecode = themecode;
    }

    public String getEmailId() {
        return g_email_id;
    }

    public void setEmailId(String email_id) {
        g_email_id = email_id;
    }

    /**
     * Unlike the static fields, these live on the instance, so an object made with new
     * PelrolixConfig() has its own counts; each is -1 until a setter stores a value.
     */
    private int mGoldCount = -1; //Good 왕관
    private int mSilverCount = -1; //Good 은별
    private int mBronzeCount = -1; //Good 동메달


    /**
     * This getter and its setter read and write mGoldCount.
     */
    public int getmGoodRefCount() {
        return mGoldCount;
    }

    public void setmGoodRefCount(int cnt) {
        this.mGoldCount = cnt;
    }

    public int getmSilverRefCount() {
        return mSilverCount;
    }

    public void setmSilverRefCount(int cnt) {
        this.mSilverCount = cnt;
    }

    public int getmBronzeRefCount() {
        return mBronzeCount;
    }

    public void setmBronzeRefCount(int cnt) {
        this.mBronzeCount = cnt;
    }


    public enum ServerType {
        REAL,
        TEST,
        LOCAL,
    }

    public enum MethodType {
        GET,
        POST,
    }


    /** URL-Real-Server */

    // 시스템 속성 soldelix.server (예: http://127.0.0.1:18080/) 가 있으면 API, 루트, 다운로드 주소를 모두 그 서버로 보낸다.
    class RealServer {
        /**
         * Read once when RealServer is initialised, so setting the property later in the run does
         * not change these prefixes.
         */
        private static final String SERVER = System.getProperty("soldelix.server");
        private static final String URL_PREFIX = SERVER != null ? SERVER + "API/JSP_API_3/" : "https://www.server.example/API/JSP_API_3/";        // HTTP - URL PREFIX
        private static final String URL_PREFIX_NETTHINK = "http://203.0.113.10/JSP_API_3/";
        private static final String URL_PREFIX_2 = SERVER != null ? SERVER : "https://www.server.example/";
        private static final String URL_PREFIX_2_NETTHINK = "http://203.0.113.10/";

        /**
         * With the property set, downloads use the server root itself rather than a separate
         * storage host.
         */
        private static final String DOWN_URL_PREFIX = SERVER != null ? SERVER : "https://s3-ap-northeast-1.amazonaws.com/"; // Download URI
        private static final String DOWN_URL_PREFIX_NETTHINK = "http://files.storage.example";
    }

    /** URL-Test-Server */

    class TestServer {
        /**
         * The test and local prefixes are fixed strings that the soldelix.server property does not
         * change.
         */
        private static final String URL_PREFIX = "http://test.server.example/API/JSP_API_3/";        // HTTP - URL PREFIX
        private static final String URL_PREFIX_2 = "http://test.server.example/";        // HTTP - URL PREFIX
        private static final String DOWN_URL_PREFIX = "https://s3-ap-northeast-1.amazonaws.com/"; // Download URI
    }

    /** URL-Local-Server */

    class LocalServer {
        private static final String URL_PREFIX = "http://192.168.1.128/API/ins_test_2/";  //HTTP - URL PREFIX
        private static final String URL_PREFIX_2 = "http://192.168.1.128/API/";        // HTTP - URL PREFIX
        private static final String DOWN_URL_PREFIX = "http://s3-ap-northeast-1.amazonaws.com/"; // Download URI
    }


    /**
     * 반별 퍼센테이지 percent conf 전역변수
     */
    public static class PercentConf {
        /**
         * String fields start as "0" rather than null, so reads before assignment return "0".
         */
        public String g_selected_educode = "0";    //교육ID
        public String g_selected_eduname = "0";    //교육명
        public int g_callflow_index = 0;
        public String g_selected_edu_themetype = "0";    //교육 TYPE
        public String g_default_educode = "0";    //교육ID
        public String g_default_eduname = "0";    //교육명
        public String g_selected_orgcode = "0";    //기관 코드
        public String g_selected_orgname = "0";    //기관명
        public String g_selected_partyname = "0";    //소속(반)

        /**
         * Package-private, so only code in soldelix.apiclass can create one; instance() makes the
         * shared object.
         */
        PercentConf() {
        }
    }

    /**
     * 내 테마의 미션 정보
     */
    public static class MyMissionClass {
        public String g_MyMissionTitle = "0";    //미션 Title Name
        public String g_MyMissionDesc = "0";    //미션 Description
        public String g_MyMissionCode = "0";    //미션 코드
        /**
         * Starts at -1, whereas the MyThemeConf field with the same name starts at 0.
         */
        public int g_MyMissionTouchedIndex = -1;
        /**
         * These lists are null until assigned, so callers must allocate them before adding paths.
         */
        public ArrayList<String> g_MyWorkSheetGalleryPaths = null; //서버에서 받아온 새로운 메뉴얼 그림 디바이스 주소들
        public ArrayList<String> g_MyWorkThumGalleryPaths = null; //서버에서 받아온 새로운 메뉴얼 그림 디바이스 주소들
        public ArrayList<String> g_MyAWS3Urls = null; //서버에서 받은 메뉴얼 URL
        public ArrayList<String> g_MyAWS3ThumUrls = null; //서버에서 받은 메뉴얼 URL
    }

    /**
     * 내 테마 정보
     */
    public static class MyThemeConf {
        public String g_MyThemeCode;  //my theme code
        public ArrayList<MyMissionClass> g_MyMissionList = null;
        public int g_MyWorksheetIndex = 0;
        public int g_MyWorkThumIndex = 0;

        public String g_MyThemeDate = "0";   // my theme date
        public String g_MyThemeThumbUrl = "0"; // my theme 썸네일 URL  이미지
        public String g_MyThemeTitle = "0"; // my theme Title
        public String g_MyThemeDesc = "0"; // my theme Description => 보드 디스크리프션
        public int g_MyMissionTouchedIndex = 0;    // 선택된 미션 템 인덱스
        public int g_MyMissionListIndex = 0;    // 선택 미션 목록 인덱스
        public boolean g_isModifiedAndAdd = false;    //수정하고와서 마지막에 한번에 아이템을 추가하기 위해서 선언한 전역변수
        public boolean g_isFromModify = false;    //수정하고와서 마지막에 한번에 아이템을 추가하기 위해서 선언한 전역변수


        public String g_MyThemeThumbUrl_s = "0"; // my theme 작은 썸네일 URL  이미지

        MyThemeConf() {
        }

        /**
         * Resets most fields. g_MyMissionTouchedIndex becomes -1 rather than its initial 0, and
         * g_MyThemeCode becomes "0" rather than null. g_MyMissionListIndex and g_MyThemeThumbUrl_s
         * keep their values.
         */
        public void MyThemeConfClear() {
            g_MyMissionList = null;
            g_MyWorksheetIndex = 0;
            g_MyWorkThumIndex = 0;
            g_MyThemeDate = "0";
            g_MyThemeThumbUrl = "0";
            g_MyThemeTitle = "0";
            g_MyThemeDesc = "0";
            g_MyMissionTouchedIndex = -1;
            g_MyThemeCode = "0";
            g_isModifiedAndAdd = false;
            g_isFromModify = false;
        }

    }

    /**
     * 유저정보
     */
    public static class UserConf {
        public String g_session_code = "0";
        public String g_user_type = "0";
        public String g_party_code = "0";
        public String g_party_name = "0";
        public String g_org_code = "0";
        public String g_org_name = "0";
        /**
         * Has no default, so it is null until set, unlike the "0" defaults around it.
         */
        public String g_user_name;
        public String g_user_org_code = "0";
        public String g_parent_code = "0";
        public String g_parent_user_name = "0";
        public String g_parent_user_email = "0";
        public String g_attendance_go = "0";
        public String g_attendance_go_time = "0";
        public String g_attendance_leave = "0";
        public String g_attendance_leave_time = "0";
        public String g_billing_free_days = "0";

        public String g_pay_status = "0";  // 결제 상태
        public String g_pay_free_days = "0";  // 무료등록 남은 기간
        public String g_pay_expire_day = "0";   // 만료일
        public String g_pay_expire_remain_days = "0"; // 만료까지 남은 기간
    }

    /**
     * 교육과정별
     */
    public static class EduConf {
        public String g_edu_code = "0";    //교육ID
        public String g_edu_img = "0";    //교육 Logo Image URL
        public String g_edu_thum_img = "0";    //교육 Logo 썸네일 Image URL
        public String g_edu_name = "0";    //교육 Name
        public String g_edu_exp;    //교육 Description
        public String g_edu_cate_code = "0";    //교육과정 코드
        public String g_edu_cate_name = "0";    //교육과정 이름
        public String g_edu_th_code = "0";    //교육과정 테마 코드
        public String g_edu_th_name = "0";    //교육과정 테마 이름
        public String g_edu_th_type = "0";    //교육과정 테마 타입
    }

    /**
     * 교육과정별 미션
     */
    public static class EduMissionConf {
        public String g_mission_code = "0";    //미션코드
        public String g_mission_title = "0";  //미션타이틀
        public String g_mission_desc = "0";  //미션 디스크립션
        public String g_mission_thumb = "0";//미션썸네일
        public String g_mission_level = "0";//미션레벨
        public String g_mission_good_count = "0";  //미션GOOD카운트
        public String g_mission_theme_type = "0"; //미션 타입
        public String g_mission_room_code = "0"; //미션 룸코드
        public String g_mission_status = "0"; //미션 상태
        /**
         * Has no default, so it is null until set.
         */
        public String g_mission_percent; //미션 퍼센티지
        public String g_mission_isbeacon = "0"; //비콘 연동 미션
        public String g_mission_beacon_status = "0"; //비콘 대기 : 0, 스캔 상태 : 1, 접근 가능 : 2, 미션 완료 : 3, 미션시간 마감 : 4
        /**
         * Kept private behind accessors; the setter stores the caller's list itself, so later
         * changes to that list show through the getter.
         */
        private ArrayList<BeaconMissionInfo> g_beacon_mission_info_list = new ArrayList<>();
        public String g_mission_vr_no = ""; // vr용 video id
        public boolean g_willBeaconLoop = true; //비콘 스캔 루프여부

        // Beacon Mission
        public String g_mission_puuid = "0";
        public String g_mission_major = "0";
        public String g_mission_minor = "0";
        public boolean g_mission_isopen = false;
        public String g_mission_edu_miss_code  = "0";


        public void setBeaconMissionInfoList(ArrayList<BeaconMissionInfo> infoList) {
            g_beacon_mission_info_list = infoList;
        }
        public ArrayList<BeaconMissionInfo> getBeaconMssionInfoList() {
            return g_beacon_mission_info_list;
        }
    }

    /**
     * 출석정보 세이브용
     */
    public static class AttendanceConf {

        /**
         * Follows the same rule as in EduMissionConf: setAttendanceInfoList keeps the list it is
         * given, not a copy.
         */
        private ArrayList<BeaconMissionInfo> g_attendance_beacon_list = new ArrayList<>();
        public void setAttendanceInfoList(ArrayList<BeaconMissionInfo> infoList) {
            g_attendance_beacon_list = infoList;
        }
        public ArrayList<BeaconMissionInfo> getAttendanceInfoList() {
            return g_attendance_beacon_list;
        }
    }

    /**
     * 마이톡 팀 리스트
     **/
    public static class TeamList {
        public String g_edu_code = "0";
        public String g_team_code = "0";
        public String g_team_name = "0";
    }


    /**
     * 마이톡 팀
     **/

    public static class TeamConf {
        /**
         * Team fields default to "-1", while g_team_type defaults to "0".
         */
        public String g_IsTeam = "-1";
        public String g_team_code = "-1";
        public String g_team_name = "-1";
        public String g_IsTeamSel = "-1";
        public String g_team_type = "0";
    }


    public static class RegConf {

        /**
         * Starts false; the theme fields default to "-1".
         */
        public boolean g_regconf_on = false;
        public String g_theme_code = "-1";
        public String g_theme_whocallme = "-1";
        public String g_theme_cate_code = "-1";

        RegConf() {
        }

    }

    /**
     * 앱 전역 설정값
     **/
    public static class PelrolixParam {


        public String g_JoinStudentUserCode;
        public String g_JoinStudentUserEmail;
        public String g_JoinStudentUserName;
        public String g_JoinStudentOrgNameList;
        public String g_JoinTeacherOrgCode;
        public String g_JoinTeacherPartyCode;
        public String g_JoinTeacherName;
        public String g_JoinTeacherOrgName;
        public String g_JoinTeacherPartyName;
        public String g_JoinStudentStatus;
        public String g_JoinOrgCode;
        public String g_JoinOrgName = "0"; //퍼센테지 ACTIVITY의  학원이름 텍스트뷰 보이기/안보이기
        public boolean g_isMessangerStart = true; //처음 메신저 진입 여부
        public int g_keyboardHeight = 0;   //keyboard height
        public int g_DeviceType = 2;  //디바이스 타입
        public int g_EduListIndex = 0;  // 처음 클릭된 학원의 edu index 값
        public boolean g_isThemeEduListRefesh = false;    //테마 교육 과정 버튼 초기화 여부
        public boolean g_isReload = false;    //로딩바 여부
        public boolean g_isMyTheme = true;
        public boolean g_isDemo = false;
        public boolean g_isDemoProfile = false;
        public boolean g_isDemoMsgBelowButtonPlus = false;    //TYPE 메신저에서 애니메이션 보여주기용
        public boolean g_isDebugTitle = false;    //타이틀 클릭 1초이후재클릭해야함
        public boolean g_isBluetooth = false;
        public boolean g_isCurrentEduInlcudedBeaconMission = false;
        public boolean g_willBeaconLoop = true;
        /**
         * Starts at -1, unlike the other int fields here.
         */
        public int g_beaconMissionIndex = -1;

        //인원 체크를 위한 3페이지 세팅
        public HashMap<String, String> g_PNewMessageSize = null; //한 수신자의 최종메시지 지역변수(개인대화들..) 사이즈
        /**
         * This map and the other three message-size maps are null until assigned, so callers must
         * create them before calling put.
         */
        public HashMap<String, String> g_POldMessageSize = null;    //한 수신자의 로드된 메시지 지역변수(개인대화들..) 사이즈
        public boolean g_Message_Prefresh = false;    //3페이지 리프레쉬용
        public boolean g_Message_refresh = false;
        public HashMap<String, Integer> g_NewMessageSize = null;    //한 수신자의 최종메시지 지역변수(개인대화들..) 사이즈
        public HashMap<String, Integer> g_OldMessageSize = null; //한 수신자의 로드된 메시지 지역변수(개인대화들..) 사이즈
        public String g_GcmRegitID = null;
        public int g_GcmPushNotiIndex = 0; //수신한 메시지의 카운트

        PelrolixParam() {
        }
    }

    /**
     * 미션의 사후 서브밋을 위한 그림/그림FID 전역변수
     */
    public static class MissionSubmitPath {
        public ArrayList<String> ms_ImgPath = null;    //디바이스의 그림 경로 배열
        public ArrayList<String> as_ImgPath = null;    //디바이스의 그림 경로 배열
        public ArrayList<String> as_AWSPath = null;    //AWS 경로 배열
    }

    /**
     * Public, so extra instances can be made, but they share every static holder. Such an object
     * gets only its own medal counts, and its holders stay null unless instance() has run.
     */
    public PelrolixConfig() {
    }

    /**
     * The first call creates the singleton and allocates each static holder, including a blank
     * EduConf as the studying course. Later calls return the same object without reallocating.
     */
    public static PelrolixConfig instance() {
        if (PelrolixInstance == null) {

            PelrolixInstance = new PelrolixConfig();

            g_uc = new UserConf();
            g_ec = new ArrayList<EduConf>();
            g_emc = new ArrayList<EduMissionConf>();
            g_atc = new AttendanceConf();
            g_tc = new TeamConf();
            g_rc = new RegConf();
            g_tl = new ArrayList<TeamList>();
            g_pc = new PercentConf();
            g_cp = new PelrolixParam();
            g_mtc = new MyThemeConf();
            g_stdying_edu_conf = new EduConf();
            g_msp = new MissionSubmitPath();
        }
        return PelrolixInstance;
    }

    /**
     * These getters return the live shared objects, so callers edit global state directly.
     */
    public PercentConf getGlobalPC() {
        return g_pc;
    }

    public PelrolixParam getGlobalCP() {
        return g_cp;
    }

    public UserConf getGlobalUC() {
        return g_uc;
    }

    public ArrayList<EduConf> getGlobalEC() {
        return g_ec;
    }

    public ArrayList<EduMissionConf> getGloablEMC() {
        return g_emc;
    }

    public AttendanceConf getGloablATC() {
        return g_atc;
    }

    /**
     * Replaces the shared attendance holder for every caller; passing null makes getGloablATC
     * return null.
     */
    public void setGloablATC(AttendanceConf atc) {
        g_atc = atc;
    }

    public RegConf getGlobalRC() {
        return g_rc;
    }

    public TeamConf getGlobalTC() {
        return g_tc;
    }

    public ArrayList<TeamList> getGlobalTL() {
        return g_tl;
    }

    public MyThemeConf getGlobalMTC() {
        return g_mtc;
    }

    public MissionSubmitPath getGlobalMSP() {
        return g_msp;
    }

    /**
     * Static int, 0 until set.
     */
    public int getSelectedPercentTeamIndex() {
        return g_pc_selected_percent_team_index;
    }

    public void setSelectedPercentTeamIndex(int team_index) {
        g_pc_selected_percent_team_index = team_index;
    }

    public int getSelectedGoodMissionIndex() {
        return g_pc_selected_good_mission_index;
    }

    public void setSelectedGoodMissionIndex(int mission_index) {
        g_pc_selected_good_mission_index = mission_index;
    }

    public String getFileUriProvider() {
        return "net.pelrolix.academy.fileprovider";
    }

    public boolean getModeFrag() {
        return MOD_FLAG;
    }

    /**
     * Returns a constant false; no branch depends on configuration.
     */
    public boolean getPaymentEnable() {
        return false;
    }

    /**
     * Returns the PUSH_PROEJCT_ID constant declared at the end of the class.
     */
    public String getPushProjectID() {
        return PUSH_PROEJCT_ID;
    }


    private static int g_pc_selected_percent_team_index;
    private static int g_pc_selected_good_mission_index;

    /**
     * Read by getNumberOfMaxIndividual and getNumberOfMaxTeam.
     */
    private static final int INDIVIDUAL_MAX = 150;
    private static final int TEAM_MAX = 50;
    private static final String PUSH_PROEJCT_ID = "YOUR_PUSH_PROJECT_ID";
}
