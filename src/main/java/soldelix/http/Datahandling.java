/*
 * Turns JSON responses from numbered server APIs into model objects and pushes them into the
 * Android screen that asked for them. reqParsing stores the requesting screen as the reference
 * object, loads the bytes into a ParserJson, and switches on the api number and sub-type to read
 * fields. Many branches then hand what they built to DataHandling, which routes it to a
 * processAPI_<api>_SW_<sub> method; that method casts the reference object to the screen it
 * expects and binds adapters or pagers. Other branches write straight into PelrolixConfig's global
 * singletons (user, team, education, mission and attendance settings) or start a follow-up request
 * through the screen's main object. Each branch needs the reference object to be the screen type
 * it casts to, or a ClassCastException follows.
 */
package soldelix.http;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.EduPerson;
import soldelix.apiclass.MissionWorkSheetInfo;
import soldelix.apiclass.MyThemeClass;
import soldelix.apiclass.PercentEduClass;
import soldelix.apiclass.PortFolioMyClass;
import soldelix.apiclass.PortfolioClass;
import soldelix.apiclass.PortfolioGoodClass;
import soldelix.apiclass.ScheduledMissionClass;
import soldelix.apiclass.ThemeClass;
import soldelix.apiclass.ThemeCollectionClass;
import soldelix.parserjson.ParserJson;

import java.util.ArrayList;
import java.util.HashMap;

import net.pelrolix.Beacon.BeaconInfo;
import net.pelrolix.Beacon.BeaconLink;
import net.pelrolix.Beacon.BeaconMap;
import net.pelrolix.Beacon.BeaconMissionInfo;
import net.pelrolix.R;
import net.pelrolix.activity.AdminBasicThemeRegActivity;
import net.pelrolix.activity.AdminEduQuickModeActivity;
import net.pelrolix.activity.AdminMissionWorkActivity;
import net.pelrolix.activity.AdminMyThemeRegActivity;
import net.pelrolix.activity.GoodMissionActivity;
import net.pelrolix.activity.MissionWorkActivity;
import net.pelrolix.activity.PercentTeamActivity;
import net.pelrolix.activity.PortFolioActivity;
import net.pelrolix.activity.QuickConfActivity;
import net.pelrolix.adapter.AdminMissionWorkAdapter;
import net.pelrolix.adapter.BasicEduAdapter;
import net.pelrolix.adapter.GoodMissionAdapter;
import net.pelrolix.adapter.MissionWorkAdapter;
import net.pelrolix.adapter.PortFolio_PagerAdapter;
import net.pelrolix.adapter.ViewPagerAdminMissionWork;
import net.pelrolix.adapter.ViewPagerGoodMission;
import net.pelrolix.adapter.ViewPagerGoodlListAdapter;
import net.pelrolix.adapter.ViewPagerMissionWork;
import net.pelrolix.adapter.ViewPagerMissionlListAdapter;
import net.pelrolix.adapter.ViewPagerMyFolio;
import net.pelrolix.adapter.ViewPagerPercentListAdapter;
import net.pelrolix.adapter.ViewPagerPercentTeamListAdapter;
import net.pelrolix.fragment.AdminEduListFragment;
import net.pelrolix.fragment.AdminMissionWorkFragment;
import net.pelrolix.fragment.AdminMyEduListFragment;
import net.pelrolix.fragment.GoodListFragment;
import net.pelrolix.fragment.GoodMissionFragment;
import net.pelrolix.fragment.MissionListFragment;
import net.pelrolix.fragment.MissionWorkFragment;
import net.pelrolix.fragment.PercentFragment;
import net.pelrolix.fragment.PortFolio_Fragment;
import net.pelrolix.fragment.ThemeFragment;
import net.pelrolix.item.GoodListItem;
import net.pelrolix.item.MissionListItem;
import net.pelrolix.item.MyLink;
import net.pelrolix.item.PercentListItem;
import net.pelrolix.item.PercentTeamListItem;
import net.pelrolix.util.CLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;

public  class Datahandling {
    /**
     * Log tag used only by the api 90 branch; the other log calls pass literal tags.
     */
    String TAG = "Datahandling";

    private final String NEW_LINE = "\n";
    /**
     * Read once from the global user config when this object is built, so the api 104 branch sees
     * the user type as it was at construction. Integer.parseInt throws NumberFormatException if
     * g_user_type is null or not a decimal integer, and then construction itself fails. The api
     * 109 branch parses the current global value again instead of using this field.
     */
    int mUserType = Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type);

    /**
     * The screen (fragment or activity) that the current response belongs to. reqParsing replaces
     * it at the start of every call. Every branch and process method casts it to the screen type
     * that its api and sub-type expect.
     */
    private Object mRefObj = null;

    public Datahandling() {
        super();
    }

    /**
     * Returns false when the bytes fail conversion, when the api number has no case, or when a
     * branch meets result "2000" and shows the screen's expiration view. Otherwise it returns
     * true, including sub-types for which a case does nothing. The parser keeps a current object:
     * parsingObject reads a key from it, parsingArray splits an array string into element strings,
     * and chgJson loads one element so that later reads come from it. Each branch must therefore
     * read its top-level keys before its first chgJson.
     */
    public boolean reqParsing(byte[] respBytes, int api, Object obj, int subType) {
        // Stored first so that every branch, and any process method it reaches through
        // DataHandling, casts the same screen.
        setRefView(obj);
        StringBuilder sb = new StringBuilder();

        // The raw body is logged before any parsing, so a response that later fails conversion
        // still appears in the log with its api number.
        CLog.v("kcn", "reqParsing.. api:" + api + ", response : " + new String(respBytes));
        ParserJson pj = new ParserJson();

        // On a failed conversion no branch runs and the reference screen gets no callback; the
        // caller only sees false.
        if (pj.convJson(respBytes) == false) {
            CLog.d("kcn", "Datahandling.reqParsing() UTF-8 conversion fail");
            return false;
        }

        // The api number selects the response layout. Inside each case the sub-type selects which
        // screen the reference object is and, for some apis, which fields are kept.
        switch (api) {
            case 24:
                if (subType == 1) {
                    // Api 24 discards the status reads and turns each element of the data array
                    // into a MissionListItem. The data key must be present, since size() is called
                    // on the parsed list directly.
                    ArrayList<MissionListItem> items = new ArrayList<MissionListItem>();
                    pj.parsingObject("result");
                    pj.parsingObject("result_desc");
                    pj.parsingObject("type");

                    String mData = pj.parsingObject("data");
                    ArrayList<String> list = pj.parsingArray(mData);

                    for (int i = 0; i < list.size(); i++) {
                        pj.chgJson(list.get(i));
                        MissionListItem item = new MissionListItem();

                        // Each field is passed through toString, so if parsingObject returns null
                        // for a key, this element throws NullPointerException instead of storing
                        // null.
                        item.setMissionLevel(pj.parsingObject("mission_level").toString());
                        item.setmMissionThumb(pj.parsingObject("mission_thumb").toString());
                        item.setMissionTitle(pj.parsingObject("mission_title").toString());
                        item.setMissionCode(pj.parsingObject("mission_code").toString());
                        item.setMissionDesc(pj.parsingObject("mission_desc").toString());
                        items.add(item);
                    }
                    DataHandling(items, api, subType);
                }

                break;
            case 17:

                if (subType == 1 || subType == 2) {
                    ArrayList<ThemeClass> items = new ArrayList<ThemeClass>();
                    // The ref view is an AdminEduListFragment for sub-type 2 and a ThemeFragment
                    // for sub-type 1, as processAPI_17_SW_1 casts it.
                    AdminEduListFragment eduFrag = subType == 2 ? (AdminEduListFragment) this.getRefView() : null;
                    // The result is checked before any list is read. "2000" shows the expiration
                    // view on whichever fragment asked and returns false, with no themes
                    // delivered.
                    String mResult = pj.parsingObject("result");

                    CLog.d("ijk_billing_test", "Api 17 c_pay_status is " + mResult);

                    if (mResult.equals("2000")) {
                        if (eduFrag != null) eduFrag.showExpiration();
                        else ((ThemeFragment) this.getRefView()).showExpiration();
                        return false;
                    }

                    sb.append(pj.parsingObject("result") + NEW_LINE)
                            .append(pj.parsingObject("result_desc") + NEW_LINE)
                            .append(pj.parsingObject("type") + NEW_LINE)
                            .append("\n" + "START 1st JOSNArray" + "------------" + "\n");

                    // data is an array of groups, each carrying its own theme_list array. The
                    // themes of all groups are flattened into one list in group order.
                    String mData = pj.parsingObject("data");
                    ArrayList<String> list = pj.parsingArray(mData);
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            pj.chgJson(list.get(i));
                            String themeList = pj.parsingObject("theme_list");
                            CLog.d("JH", "API 17 Parsing Data : " + themeList);
                            // A group whose theme_list string is empty adds nothing, and the outer
                            // loop moves on to the next group.
                            if (themeList.length() <= 0) continue;

                            // The nested array is split before the inner chgJson calls. After this
                            // point the parser sits on theme elements, not on the group.
                            ArrayList<String> listThemeList = pj.parsingArray(themeList);
                            if (listThemeList != null) {
                                for (int ii = 0; ii < listThemeList.size(); ii++) {
                                    ThemeClass item = new ThemeClass();
                                    pj.chgJson(listThemeList.get(ii));
                                    CLog.d("kcn", "Datahandling 17 : (" + ii + ")" + listThemeList.get(ii));
                                    item.setThemeCode(pj.parsingObject("theme_code").toString());
                                    item.setThemeName(pj.parsingObject("theme_title").toString());
                                    CLog.d("JH", "API 86 : Origin URL : " + pj.parsingObject("theme_title"));
                                    item.setThemeDesc(pj.parsingObject("theme_desc").toString());
                                    item.setThemeThumb(pj.parsingObject("theme_thumb").toString());
                                    // theme_cate becomes the category code that processAPI_17_SW_1
                                    // parses as an integer, so it must hold a number.
                                    item.setCatCode(pj.parsingObject("theme_cate").toString());
                                    items.add(item);
                                }
                            }
                        }
                    }

                    // Called even when no theme was found, so the screen still gets its (empty)
                    // category lists and count labels.
                    DataHandling(items, api, subType);
                }
                break;

            case 34: // 진행단계 리스트
                if (subType == 1) {
                    ArrayList<PercentListItem> items = new ArrayList<PercentListItem>();
                    // Cast before the result check because the same fragment also receives the
                    // expiration view.
                    PercentFragment frg34 = (PercentFragment) this.getRefView();
                    String mResult = pj.parsingObject("result");

                    CLog.d("ijk_billing_test", "Api 34 c_pay_status is " + mResult);

                    if (mResult.equals("2000")) {
                        frg34.showExpiration();
                        return false;
                    } else {

                        pj.parsingObject("result");
                        pj.parsingObject("result_desc");
                        pj.parsingObject("type");
                        pj.parsingObject("last_index");

                        String mData = pj.parsingObject("data");
                        // team_type is a single top-level value, read here while the parser is
                        // still on the root object. Each item gets a copy inside the loop.
                        String mTeamType = pj.parsingObject("team_type");
                        ArrayList<String> list = pj.parsingArray(mData);

                        // A missing data array gives an empty list, which still reaches
                        // processAPI_34_SW_1 and empties the adapter's contents.
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                pj.chgJson(list.get(i));
                                PercentListItem item = new PercentListItem();
                                item.setmTeamCode(pj.parsingObject("team_code").toString());
                                item.setmTeamTitle(pj.parsingObject("team_title").toString());
                                item.setmProgressRate(pj.parsingObject("progress_rate").toString());

                                item.setmTeamType(mTeamType.toString());
                                items.add(item);
                            }
                        }
                        DataHandling(items, api, subType);
                    }

                }
                break;
            case 35: // 팀 진행단계 리스트

                if (subType == 1) {
                    ArrayList<PercentTeamListItem> items = new ArrayList<PercentTeamListItem>();
                    pj.parsingObject("result");
                    pj.parsingObject("result_desc");
                    pj.parsingObject("type");
                    pj.parsingObject("last_index");

                    String mData = pj.parsingObject("data");
                    // The status keys and last_index are read and dropped. Each data element
                    // becomes one PercentTeamListItem.
                    ArrayList<String> list = pj.parsingArray(mData);

                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            pj.chgJson(list.get(i));
                            PercentTeamListItem item = new PercentTeamListItem();
                            item.setmPercentTeamMissionThumb(pj.parsingObject("mission_thumb").toString());
                            item.setmPercentTeamMissionTitle(pj.parsingObject("mission_title").toString());
                            item.setmPercentTeamMissionCode(pj.parsingObject("mission_code").toString());
                            item.setmPercentTeamProgressRate(pj.parsingObject("progress_rate").toString());
                            // pf_code is stored without toString, so a missing value is kept as
                            // null instead of throwing.
                            item.setmPercentTeamPfCode(pj.parsingObject("pf_code"));

                            items.add(item);
                        }
                    }
                    // processAPI_35_SW_1 expects the reference object to be a PercentTeamActivity,
                    // not the PercentFragment used by api 34.
                    DataHandling(items, api, subType);
                }
                break;
            case 86: // 미션 활동지 목록 조회

                if (subType == 1) {
                    // The map carries up to three entries to processAPI_86_SW_1: the worksheet
                    // list under "data", which is always present, and the beacon list and map
                    // under "beacon_data" and "beacon_map".
                    HashMap<String, Object> map = new HashMap<>();
                    ArrayList<MissionWorkSheetInfo> list = new ArrayList<>();
                    ArrayList<BeaconInfo> beaconDataList;
                    BeaconMap missionBeaconMap;
                    // Both top-level strings are read before chgJson moves the parser into
                    // worksheet elements.
                    String data = pj.parsingObject("data");
                    String beacon_data = pj.parsingObject("beacon_data");
                    ArrayList<String> listItem = pj.parsingArray(data);

                    if (listItem != null) {
                        for (int i = 0; i < listItem.size(); i++) {
                            pj.chgJson(listItem.get(i));
                            MissionWorkSheetInfo info = new MissionWorkSheetInfo();
                            info.setWorkCode(pj.parsingObject("work_code").toString());
                            info.setWorkDesc(pj.parsingObject("work_desc").toString());
                            info.setWorkImage(pj.parsingObject("work_img").toString());
                            info.setWorkLevel(pj.parsingObject("work_level").toString());
                            info.setWorkTitle(pj.parsingObject("work_title").toString());

                            list.add(info);
                        }
                    }
                    map.put("data", list);
                    if (beacon_data != null) {
                        beaconDataList = new ArrayList<>();
                        JSONArray array;
                        try {
                            // The beacon block is parsed with org.json directly, not with
                            // ParserJson. Every element needs a beacon_link array. A JSONException
                            // anywhere skips the remaining elements and both puts, leaving those
                            // two keys absent from the map.
                            array = new JSONArray(beacon_data);
                            // An empty beacon array adds neither key, so the activity receives
                            // null for both.
                            if (array.length() > 0) {
                                for (int k = 0; k < array.length(); k++) {
                                    JSONObject jsonObject = array.getJSONObject(k);
                                    BeaconInfo beaconData = new BeaconInfo(jsonObject);
                                    JSONArray beacon_link = jsonObject.getJSONArray("beacon_link");
                                    ArrayList<BeaconLink> beaconLinkList = new ArrayList<>();
                                    if (beacon_link.length() > 0) {
                                        for (int j = 0; j < beacon_link.length(); j++) {
                                            JSONObject object = beacon_link.getJSONObject(j);
                                            // Each link element needs both a title and a URL;
                                            // getString throws JSONException if either is absent.
                                            BeaconLink beaconLink = new BeaconLink(object.getString("beacon_link_title"),
                                                    object.getString("beacon_link_url"));
                                            beaconLinkList.add(beaconLink);
                                        }
                                    }
                                    beaconData.setBeaconLinkList(beaconLinkList);
                                    beaconDataList.add(beaconData);
                                }
                                // The map index and URL come from the first beacon element only;
                                // the map fields of the other elements are not read here.
                                JSONObject jsonObject = array.getJSONObject(0);
                                String map_index = jsonObject.getString("map_index");
                                String map_url = jsonObject.getString("map_url");
                                missionBeaconMap = new BeaconMap(map_index, map_url);

                                map.put("beacon_data", beaconDataList);
                                map.put("beacon_map", missionBeaconMap);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    DataHandling(map, api, subType);
                }
                break;

            case 90: // 등록된 예정미션 조회
                if (subType == 1) {
                    // Api 90 reads education codes and titles from the data array into
                    // PercentEduClass items.
                    ArrayList<PercentEduClass> items = new ArrayList<PercentEduClass>();
                    pj.parsingObject("result");
                    pj.parsingObject("result_desc");
                    pj.parsingObject("type");
                    pj.parsingObject("last_index");

                    String mData = pj.parsingObject("data");
                    ArrayList<String> list = pj.parsingArray(mData);

                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            pj.chgJson(list.get(i));
                            PercentEduClass item = new PercentEduClass();
                            item.setEduCode(pj.parsingObject("edu_code").toString());
                            item.setEduName(pj.parsingObject("edu_title").toString());
                            items.add(item);
                        }
                    }
                    // Once the list is built, the branch asks the main object to send api 34 for
                    // the same fragment with sub-type 1, so the progress list arrives later
                    // through case 34.
                    PercentFragment frg90 = (PercentFragment) this.getRefView();
                    CLog.v(TAG, "frgPercent: " + frg90);
                    frg90.getRefMain().sndMainReqHTTP(34, frg90, 1);
                }
                break;
            case 91:
                break;

            case 92:   //pf_confirm, 포트폴리오 목록 조회

                if (subType == 1) {

                    // Screen state (mission state, user type, confirm flag) is pushed to the
                    // activity before the portfolio list. These are top-level keys, so they must
                    // be read before chgJson.
                    AdminMissionWorkActivity amw = (AdminMissionWorkActivity) this.getRefView();
                    ArrayList<PortfolioClass> list = new ArrayList<>();
                    String EduMissState = pj.parsingObject("edu_miss_state");
                    amw.setEduMissState(EduMissState);
                    pj.parsingObject("result");
                    pj.parsingObject("user_type_name");
                    String utype = pj.parsingObject("user_type");
                    amw.setUserType(utype);
                    String confirm = pj.parsingObject("pf_confirm");
                    amw.setPfConfirm(confirm);

                    // portfolio_info holds one element per portfolio entry. All three sub-types
                    // read the same keys from it.
                    String mData = pj.parsingObject("portfolio_info");
                    ArrayList<String> listItem = pj.parsingArray(mData);

                    // A missing portfolio_info gives an empty list, as in sub-types 2 and 3.
                    for (int i = 0; listItem != null && i < listItem.size(); i++) {
                        pj.chgJson(listItem.get(i));
                        PortfolioClass info = new PortfolioClass();
                        info.setEduCode(pj.parsingObject("edu_code").toString());
                        info.setTeamCode(pj.parsingObject("team_code").toString());
                        info.setPfCode(pj.parsingObject("pf_code").toString());
                        info.setEduMisscode(pj.parsingObject("edu_miss_code").toString());
                        info.setUserCode(pj.parsingObject("user_code").toString());
                        info.setPfCount(pj.parsingObject("pf_count").toString());
                        info.setPfRegDate(pj.parsingObject("pf_reg_date").toString());
                        info.setPfGroup(pj.parsingObject("pf_group").toString());
                        info.setMissCode(pj.parsingObject("miss_code").toString());
                        info.setPfImgUrl(pj.parsingObject("pf_img").toString());
                        info.setPfThemeType(pj.parsingObject("theme_type").toString());

                        list.add(info);
                    }
                    DataHandling(list, api, subType);
                }
                if (subType == 2) {

                    // Same layout as sub-type 1, but for GoodMissionActivity. The user type is
                    // read and dropped here.
                    GoodMissionActivity goodMission = (GoodMissionActivity) this.getRefView();
                    ArrayList<PortfolioGoodClass> list = new ArrayList<>();
                    String EduMissState = pj.parsingObject("edu_miss_state");
                    goodMission.setEduMissState(EduMissState);
                    pj.parsingObject("result");
                    pj.parsingObject("user_type_name");
                    pj.parsingObject("user_type");
                    String confirm = pj.parsingObject("pf_confirm");
                    goodMission.setPfConfirm(confirm);

                    String mData = pj.parsingObject("portfolio_info");
                    // The raw portfolio array is logged before parsing.
                    CLog.d("kcn", "api 92 response : " + mData);
                    ArrayList<String> listItem = pj.parsingArray(mData);

                    if (listItem != null) {
                        for (int i = 0; i < listItem.size(); i++) {
                            pj.chgJson(listItem.get(i));
                            PortfolioGoodClass info = new PortfolioGoodClass();
                            info.setEduCode(pj.parsingObject("edu_code").toString());
                            info.setTeamCode(pj.parsingObject("team_code").toString());
                            info.setPfCode(pj.parsingObject("pf_code").toString());
                            info.setEduMisscode(pj.parsingObject("edu_miss_code").toString());
                            info.setUserCode(pj.parsingObject("user_code").toString());
                            info.setPfCount(pj.parsingObject("pf_count").toString());
                            info.setPfRegDate(pj.parsingObject("pf_reg_date").toString());
                            info.setPfGroup(pj.parsingObject("pf_group").toString());
                            info.setMissCode(pj.parsingObject("miss_code").toString());
                            info.setPfImgUrl(pj.parsingObject("pf_img").toString());
                            info.setPfThemeType(pj.parsingObject("theme_type").toString());

                            // pf_thum_img is optional: the thumbnail is set only when the key
                            // yields a value, and otherwise the item keeps what PortfolioGoodClass
                            // starts with.
                            String pfThumImg = pj.parsingObject("pf_thum_img");

                            if (pfThumImg != null) {
                                info.setPFThumImg(pfThumImg.toString());
                            }
                            list.add(info);
                        }
                    }
                    DataHandling(list, api, subType);
                }
                if (subType == 3) {

                    // Same layout again, for PortFolioActivity. Only the mission state and the
                    // confirm flag are passed to the screen.
                    PortFolioActivity portFolio = (PortFolioActivity) this.getRefView();
                    ArrayList<PortFolioMyClass> list = new ArrayList<>();
                    String EduMissState = pj.parsingObject("edu_miss_state");
                    portFolio.setEduMissState(EduMissState);

                    pj.parsingObject("result");
                    pj.parsingObject("user_type_name");
                    pj.parsingObject("user_type");
                    String confirm = pj.parsingObject("pf_confirm");
                    portFolio.setPfConfirm(confirm);

                    String mData = pj.parsingObject("portfolio_info");
                    ArrayList<String> listItem = pj.parsingArray(mData);

                    if (listItem != null) {
                        for (int i = 0; i < listItem.size(); i++) {
                            pj.chgJson(listItem.get(i));
                            PortFolioMyClass info = new PortFolioMyClass();
                            info.setEduCode(pj.parsingObject("edu_code").toString());
                            info.setTeamCode(pj.parsingObject("team_code").toString());
                            info.setPfCode(pj.parsingObject("pf_code").toString());
                            info.setEduMisscode(pj.parsingObject("edu_miss_code").toString());
                            info.setUserCode(pj.parsingObject("user_code").toString());
                            info.setPfCount(pj.parsingObject("pf_count").toString());
                            info.setPfRegDate(pj.parsingObject("pf_reg_date").toString());
                            info.setPfGroup(pj.parsingObject("pf_group").toString());
                            info.setMissCode(pj.parsingObject("miss_code").toString());
                            info.setPfImgUrl(pj.parsingObject("pf_img").toString());
                            info.setPfThemeType(pj.parsingObject("theme_type").toString());

                            list.add(info);
                        }
                    }
                    DataHandling(list, api, subType);

                }

                break;

            case 97:   //나의 교육리스트 조회

                if (subType == 1) {
                    ArrayList<MyThemeClass> list = new ArrayList<>();
                    // Cast before the result check so that the expiration view can be shown on
                    // this fragment.
                    AdminMyEduListFragment mMEF = (AdminMyEduListFragment) this.getRefView();
                    String result = pj.parsingObject("result");

                    CLog.d("ijk_billing_test", "Api 17 c_pay_status is " + result);

                    // A result of "2000" ends parsing with false and shows the expiration view; no
                    // list is delivered.
                    if (result.equals("2000")) {
                        mMEF.showExpiration();
                        return false;
                    }

                    pj.parsingObject("result");
                    pj.parsingObject("result_desc");
                    String type = pj.parsingObject("type");
                    sb.append(type + NEW_LINE);
                    sb.append("\n" + "START 1st JOSNArray" + "------------" + "\n");

                    // With no theme_list there is no DataHandling call. The fragment only
                    // dismisses its progress dialog and keeps whatever list it had.
                    String mData = pj.parsingObject("theme_list");
                    if (mData != null) {
                        ArrayList<String> listItem = pj.parsingArray(mData);
                        // Values are stored as returned, without toString, so a missing field
                        // stays null rather than throwing.
                        for (int i = 0; i < listItem.size(); i++) {
                            pj.chgJson(listItem.get(i));
                            MyThemeClass info = new MyThemeClass();
                            info.setThemeImg(pj.parsingObject("th_img"));
                            info.setThemeDesc(pj.parsingObject("th_desc"));
                            info.setPartyCode(pj.parsingObject("party_code"));
                            info.setCatCode(pj.parsingObject("cat_code"));
                            info.setThemeThumb(pj.parsingObject("th_thum_img"));
                            info.setThemeCode(pj.parsingObject("th_code"));
                            info.setThemeTitle(pj.parsingObject("th_title"));
                            info.setOrgCode(pj.parsingObject("org_code"));
                            info.setThemeType(pj.parsingObject("theme_type"));
                            info.setThemeDate(pj.parsingObject("th_date"));

                            list.add(info);
                        }
                        DataHandling(list, api, subType);
                    } else {
                        AdminMyEduListFragment frg = (AdminMyEduListFragment) this.getRefView();
                        frg.progressDismiss();
                    }
                } else if (subType == 2) {
                    pj.parsingObject("result");
                    pj.parsingObject("result_desc");
                    String type = pj.parsingObject("type");
                    sb.append(type + NEW_LINE);
                    sb.append("\n" + "START 1st JOSNArray" + "------------" + "\n");

                    // Sub-type 2 reads my_theme_list, using the my_th_ prefixed keys.
                    String mData = pj.parsingObject("my_theme_list");
                    if (mData != null) {
                        ArrayList<String> listItem = pj.parsingArray(mData);

                        for (int i = 0; i < listItem.size(); i++) {
                            pj.chgJson(listItem.get(i));
                            ThemeClass info = new ThemeClass();
                            info.setCatCode(pj.parsingObject("cat_code"));
                            info.setThemeType(pj.parsingObject("theme_type"));
                            info.setThemeThumb(pj.parsingObject("my_th_thum_img"));
                            info.setThemeName(pj.parsingObject("my_th_title"));
                            info.setThemeCode(pj.parsingObject("my_th_code"));
                            info.setThemeDesc(pj.parsingObject("my_th_desc"));

                            // Each entry overwrites mQuickThemeCode on the quick-mode activity, so
                            // after the loop it holds the code of the last entry. The ThemeClass
                            // objects are not collected, and an empty array leaves the field
                            // unchanged.
                            AdminEduQuickModeActivity quickMode = (AdminEduQuickModeActivity) this.getRefView();
                            quickMode.mQuickThemeCode = info.getThemeCode();
                        }
                    }
                }
                break;

            case 117:

                if (subType == 1) {
                    ArrayList<MissionListItem> items = new ArrayList<MissionListItem>();
                    sb.append(pj.parsingObject("result") + NEW_LINE)
                            .append(pj.parsingObject("result_desc") + NEW_LINE)
                            .append(pj.parsingObject("type") + NEW_LINE)
                            .append("\n" + "START 1st JOSNArray" + "------------" + "\n");

                    // DataHandling runs only when my_mission_list is present. Its elements use
                    // my_-prefixed keys, unlike the data array of api 24.
                    String mData = pj.parsingObject("my_mission_list");
                    if (mData != null) {
                        ArrayList<String> listItem = pj.parsingArray(mData);
                        for (int i = 0; i < listItem.size(); i++) {
                            pj.chgJson(listItem.get(i));
                            MissionListItem item = new MissionListItem();
                            item.setCateCode(pj.parsingObject("cat_code"));
                            item.setMissionImage(pj.parsingObject("my_miss_img"));
                            item.setMissionDesc(pj.parsingObject("my_miss_desc"));
                            item.setThemeType(pj.parsingObject("theme_type"));
                            item.setThemeCode(pj.parsingObject("my_th_code"));
                            item.setmMissionThumb(pj.parsingObject("my_miss_thum_img"));
                            item.setMissionTitle(pj.parsingObject("my_miss_title"));

                            items.add(item);
                        }
                        DataHandling(items, api, subType);
                    }
                }
                break;

            case 100:   // 교육별 우수작 조회

                // Sub-types 1 to 4 share one parse and one process method.
                if (subType == 1 || subType == 2 || subType == 3 || subType == 4) {
                    ArrayList<GoodListItem> items = new ArrayList<GoodListItem>();
                    pj.parsingObject("result");

                    String mData;
                    ArrayList<String> list;

                    // portfolio_info is read while the parser is still on the top-level object.
                    // The list is split only after the result has passed the "2000" check.
                    mData = pj.parsingObject("portfolio_info");
                    CLog.d("kcn", "Datahandling 100 : " + " " + mData);
                    GoodListFragment goodListFragment = (GoodListFragment) this.getRefView();

                    String mResult = pj.parsingObject("result");
                    CLog.d("ijk_billing_test", "Api 100 c_pay_status is " + mResult);

                    if (mResult.equals("2000")) {
                        goodListFragment.showExpiration();
                        return false;
                    }

                    list = pj.parsingArray(mData);

                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            pj.chgJson(list.get(i));
                            GoodListItem item = new GoodListItem();
                            item.setmGoodThumb(pj.parsingObject("miss_thum_img").toString());
                            item.setmGoodTitle(pj.parsingObject("miss_name").toString());
                            item.setmGoodParty(pj.parsingObject("party_name").toString());
                            item.setmGoodUser(pj.parsingObject("user_name").toString());
                            item.setmGoodCount(pj.parsingObject("pf_count").toString());
                            item.setmGoodPFolio(pj.parsingObject("pf_code").toString());

                            items.add(item);
                        }

                        // The three reference counts are reset to -1 whenever parsingArray
                        // returned a list. A null result leaves them as they were.
                        PelrolixConfig.instance().setmGoodRefCount(-1);
                        PelrolixConfig.instance().setmSilverRefCount(-1);
                        PelrolixConfig.instance().setmBronzeRefCount(-1);
                    }
                    // A missing portfolio_info still reaches processAPI_100_SW_1, as a page with
                    // no items.
                    DataHandling(items, api, subType);
                }
                break;
            case 101: // 기초 테마 조회

                if (subType == 1 || subType == 2) {

                    ArrayList<MissionListItem> items = new ArrayList<MissionListItem>();
                    String mThemeCode = pj.parsingObject("cat_code");
                    // Without cat_code an empty list is delivered, which processAPI_101 turns into
                    // a toast and a spinner hold, and the method returns true.
                    if (mThemeCode == null) {
                        DataHandling(items, api, subType);
                        return true;
                    }
                    // The trimmed category code is saved globally before any mission is read, even
                    // if the session_code check below stops early.
                    PelrolixConfig.instance().getGlobalRC().g_theme_cate_code = mThemeCode.trim().toString();

                    sb.append(mThemeCode + NEW_LINE)
                            .append(pj.parsingObject("result_desc") + NEW_LINE)
                            .append(pj.parsingObject("result") + NEW_LINE)

                            .append(pj.parsingObject("th_img") + NEW_LINE)
                            .append(pj.parsingObject("session_code") + NEW_LINE);
                    // session_code is read a second time here; this read only decides whether to
                    // stop early with an empty list.
                    if (pj.parsingObject("session_code") == null) {
                        DataHandling(items, api, subType);
                        return true;
                    }
                    sb.append(pj.parsingObject("theme_type") + NEW_LINE)
                            .append(pj.parsingObject("th_code") + NEW_LINE)
                            .append(pj.parsingObject("th_name") + NEW_LINE)
                            .append(pj.parsingObject("th_reg_date") + NEW_LINE)
                            .append(pj.parsingObject("th_exp") + NEW_LINE)
                            .append("\n" + "START 1st JOSNArray" + "------------" + "\n");

                    String mData = pj.parsingObject("data");
                    // data must be present here, since size() is called on the parsed list
                    // directly.
                    ArrayList<String> list = pj.parsingArray(mData);
                    for (int i = 0; i < list.size(); i++) {
                        MissionListItem item = new MissionListItem();

                        pj.chgJson(list.get(i));
                        item.setMissionLevel(pj.parsingObject("mission_level"));
                        // Items with a missing or empty thumbnail are dropped from the result.
                        String mMissionThumb = pj.parsingObject("mission_thumb");
                        if (mMissionThumb == null || mMissionThumb.trim().equals("")) continue;
                        item.setmMissionThumb(mMissionThumb.trim());
                        item.setMissionTitle(pj.parsingObject("mission_title"));
                        item.setMissionCode(pj.parsingObject("mission_code"));
                        item.setMissionDesc(pj.parsingObject("mission_desc"));

                        // Both link arrays are split before either loop runs. Each loop moves the
                        // parser onto its own elements, so the mission element could not be read
                        // afterwards. Entries from link_data are added before entries from
                        // file_link_data, all into the same MyLink list.
                        ArrayList<String> mMyLinkList = pj.parsingArray(pj.parsingObject("link_data"));
                        ArrayList<String> mMyFileList = pj.parsingArray(pj.parsingObject("file_link_data"));
                        if (mMyLinkList != null) {
                            for (int ii = 0; ii < mMyLinkList.size(); ii++) {
                                MyLink Link = new MyLink();

                                pj.chgJson(mMyLinkList.get(ii));

                                Link.setTitle(pj.parsingObject("link_title"));
                                Link.setUrl(pj.parsingObject("link_url"));
                                Link.setType(pj.parsingObject("link_type"));

                                item.addMyLink(Link);
                            }
                        }

                        if (mMyFileList != null) {
                            for (int ii = 0; ii < mMyFileList.size(); ii++) {
                                MyLink Link = new MyLink();

                                pj.chgJson(mMyFileList.get(ii));

                                Link.setTitle(pj.parsingObject("link_title"));
                                Link.setUrl(pj.parsingObject("link_url"));
                                Link.setType(pj.parsingObject("link_type"));

                                item.addMyLink(Link);
                            }
                        }

                        // The item is added only after both link loops, so a mission dropped for a
                        // missing thumbnail never reaches this point.
                        items.add(item);
                    }

                    DataHandling(items, api, subType);
                }
                break;
            case 102: // 기관/단체 리스트 요청

                // Sub-types 1 and 3 and sub-type 2 parse the same org_info layout. They differ
                // only in which screen DataHandling feeds later. org_info must be present, because
                // size() is called on the parsed list directly.
                if (subType == 1 || subType == 3) {
                    ArrayList<EduPerson> items = new ArrayList<EduPerson>();

                    String mRes = pj.parsingObject("result");
                    sb.append(mRes + NEW_LINE)
                            .append(pj.parsingObject("user_code") + NEW_LINE)
                            .append("\n" + "START 1st JOSNArray" + "------------" + "\n");

                    String mData = pj.parsingObject("org_info");
                    ArrayList<String> list = pj.parsingArray(mData);
                    for (int i = 0; i < list.size(); i++) {
                        EduPerson item = new EduPerson();

                        pj.chgJson(list.get(i));
                        item.setOrgName(pj.parsingObject("org_name"));
                        item.setPartyCode(pj.parsingObject("party_code"));
                        // user_code fills the EduPerson session code slot and user_org_code fills
                        // its org code, which is different from the org_code key that api 104
                        // uses.
                        item.setSessionCode(pj.parsingObject("user_code"));
                        item.setOrgCode(pj.parsingObject("user_org_code"));
                        item.setPartyName(pj.parsingObject("party_name"));
                        items.add(item);
                    }
                    DataHandling(items, api, subType);
                } else if (subType == 2) {
                    ArrayList<EduPerson> items = new ArrayList<EduPerson>();

                    String mRes = pj.parsingObject("result");
                    sb.append(mRes + NEW_LINE)
                            .append(pj.parsingObject("user_code") + NEW_LINE)
                            .append("\n" + "START 1st JOSNArray" + "------------" + "\n");

                    String mData = pj.parsingObject("org_info");
                    ArrayList<String> list = pj.parsingArray(mData);
                    for (int i = 0; i < list.size(); i++) {
                        EduPerson item = new EduPerson();

                        pj.chgJson(list.get(i));
                        item.setOrgName(pj.parsingObject("org_name"));
                        item.setPartyCode(pj.parsingObject("party_code"));
                        item.setSessionCode(pj.parsingObject("user_code"));
                        item.setOrgCode(pj.parsingObject("user_org_code"));
                        item.setPartyName(pj.parsingObject("party_name"));
                        items.add(item);
                    }
                    DataHandling(items, api, subType);
                }
                break;
            case 104:

                if (subType == 1) {
                    // Copies organisation, party and user-name fields into the global user config.
                    // These six keys are required, because toString on a null result throws
                    // NullPointerException.
                    pj.parsingObject("result");

                    String userOrgcode = pj.parsingObject("user_org_code");
                    PelrolixConfig.instance().getGlobalUC().g_user_org_code = userOrgcode.toString();

                    String partyCode = pj.parsingObject("party_code");
                    PelrolixConfig.instance().getGlobalUC().g_party_code = partyCode.toString();
                    CLog.d("kcn", "party_code : " + PelrolixConfig.instance().getGlobalUC().g_party_code);

                    String partyName = pj.parsingObject("party_name");
                    PelrolixConfig.instance().getGlobalUC().g_party_name = partyName.toString();

                    String orgCode = pj.parsingObject("org_code");
                    PelrolixConfig.instance().getGlobalUC().g_org_code = orgCode.toString();
                    CLog.d("kcn", "org_code : " + PelrolixConfig.instance().getGlobalUC().g_org_code);

                    String orgName = pj.parsingObject("org_name");
                    PelrolixConfig.instance().getGlobalUC().g_org_name = orgName.toString();
                    CLog.d("kcn", "g_org_name : " + PelrolixConfig.instance().getGlobalUC().g_org_name);

                    String userName = pj.parsingObject("user_name");
                    PelrolixConfig.instance().getGlobalUC().g_user_name = userName.toString();

                    String parentCode = pj.parsingObject("parent_code");
                    // The parent fields are optional: an absent one leaves the previous global
                    // value in place rather than clearing it.
                    if (parentCode != null) {
                        PelrolixConfig.instance().getGlobalUC().g_parent_code = parentCode.toString();
                        CLog.d("kcn", "g_parent_code : " + PelrolixConfig.instance().getGlobalUC().g_parent_code);
                    }

                    String parentUserName = pj.parsingObject("parent_user_name");
                    if (parentUserName != null) {
                        PelrolixConfig.instance().getGlobalUC().g_parent_user_name = parentUserName.toString();
                        CLog.d("kcn", "g_parent_user_name : " + PelrolixConfig.instance().getGlobalUC().g_parent_user_name);
                    }
                    String parentUserEmail = pj.parsingObject("parent_user_email");
                    if (parentUserEmail != null) {
                        PelrolixConfig.instance().getGlobalUC().g_parent_user_email = parentUserEmail.toString();
                        CLog.d("kcn", "g_parent_user_email : " + PelrolixConfig.instance().getGlobalUC().g_parent_user_email);
                    }
                    String attendance_go = pj.parsingObject("attendance_go");
                    // An absent attendance value defaults to "0", so this branch never writes null
                    // into any of the four attendance fields.
                    if (attendance_go == null) {
                        PelrolixConfig.instance().getGlobalUC().g_attendance_go = "0";
                    } else {
                        PelrolixConfig.instance().getGlobalUC().g_attendance_go = attendance_go.toString();
                    }

                    CLog.d("ijk", "attendance_go : " + PelrolixConfig.instance().getGlobalUC().g_attendance_go);

                    String attendance_go_time = pj.parsingObject("attendance_go_time");
                    if (attendance_go_time == null) {
                        PelrolixConfig.instance().getGlobalUC().g_attendance_go_time = "0";
                    } else {
                        PelrolixConfig.instance().getGlobalUC().g_attendance_go_time = attendance_go_time.toString();
                    }

                    CLog.d("ijk", "attendance_go_time : " + PelrolixConfig.instance().getGlobalUC().g_attendance_go_time);

                    String attendance_leave = pj.parsingObject("attendance_leave");
                    if (attendance_leave == null) {
                        PelrolixConfig.instance().getGlobalUC().g_attendance_leave = "0";
                    } else {
                        PelrolixConfig.instance().getGlobalUC().g_attendance_leave = attendance_leave.toString();
                    }

                    CLog.d("ijk", "attendance_leave : " + PelrolixConfig.instance().getGlobalUC().g_attendance_leave);

                    String attendance_leave_time = pj.parsingObject("attendance_leave_time");
                    if (attendance_leave_time == null) {
                        PelrolixConfig.instance().getGlobalUC().g_attendance_leave_time = "0";
                    } else {
                        PelrolixConfig.instance().getGlobalUC().g_attendance_leave_time = attendance_leave_time.toString();
                    }

                    CLog.d("ijk", "attendance_leave_time : " + PelrolixConfig.instance().getGlobalUC().g_attendance_leave_time);

                    String mData = pj.parsingObject("attendance_list");
                    // Each attendance element becomes a BeaconMissionInfo built from its uuid,
                    // major and minor, with the tag set afterwards.
                    ArrayList<String> attendanceList = pj.parsingArray(mData);
                    PelrolixConfig.AttendanceConf atc = new PelrolixConfig.AttendanceConf();

                    ArrayList<BeaconMissionInfo> infosList = new ArrayList<>();
                    if (attendanceList != null) {
                        for (int i = 0; i < attendanceList.size(); i++) {
                            pj.chgJson(attendanceList.get(i));
                            String uuid = pj.parsingObject("uuid");
                            String major = pj.parsingObject("major");
                            String minor = pj.parsingObject("minor");
                            BeaconMissionInfo info = new BeaconMissionInfo(uuid, major, minor);
                            info.setBeacon_tag(pj.parsingObject("tag"));
                            infosList.add(info);
                        }
                        atc.setAttendanceInfoList(infosList);
                    }else {
                        BeaconMissionInfo info = new BeaconMissionInfo("", "", "");
                        info.setBeacon_tag("");
                        infosList.add(info);
                        atc.setAttendanceInfoList(infosList);
                    }
                    // The new attendance config replaces the global one before the follow-up calls
                    // below run.
                    PelrolixConfig.instance().setGloablATC(atc);
                    // The steps that follow run in this order: request api 105, whose response
                    // fills the education list through case 105; initialise the main list view;
                    // fetch progress averages for user types 2 and 3; then start the attendance
                    // service.
                    ThemeFragment frTheme = (ThemeFragment) this.getRefView();

                    // 교육 정보 리스트 요청
                    frTheme.getRefMain().sndMainReqHTTP(105, frTheme, 1);
                    frTheme.getRefMain().mk_onInitListView();

                    // mUserType is the value captured when this object was constructed, not the
                    // one re-read from config.
                    if (mUserType == 2 || mUserType == 3) {
                        frTheme.getProgressThemeAvgWhenStudent();
                    }

                    frTheme.getRefMain().startAttendanceService();
                }
                break;
            case 105: // 교육 정보 리스트 요청

                if (subType == 1) {
                    // The global education list is cleared before parsing, so a response without
                    // edu_codes leaves it empty.
                    String edu_codes = pj.parsingObject("edu_codes");
                    if (PelrolixConfig.instance().getGlobalEC().isEmpty() == false)
                        PelrolixConfig.instance().getGlobalEC().clear();

                    ArrayList<String> eduList = pj.parsingArray(edu_codes);
                    if (eduList != null) {
                        for (int i = 0; i < eduList.size(); i++) {
                            // Each element becomes one EduConf appended to the global list. The
                            // ThemeFragment adapter is refreshed once, after the whole list is
                            // built.
                            PelrolixConfig.EduConf ec = new PelrolixConfig.EduConf();
                            pj.chgJson(eduList.get(i));
                            ec.g_edu_code = pj.parsingObject("edu_code");
                            ec.g_edu_name = pj.parsingObject("edu_name");
                            ec.g_edu_exp = pj.parsingObject("edu_exp");
                            ec.g_edu_img = pj.parsingObject("edu_img");
                            ec.g_edu_thum_img = pj.parsingObject("edu_thum_img");

                            ec.g_edu_cate_code = pj.parsingObject("cat_code");
                            ec.g_edu_cate_name = pj.parsingObject("cat_name");

                            ec.g_edu_th_code = pj.parsingObject("th_code");
                            CLog.d("JH", "th_code ? " + pj.parsingObject("th_code"));
                            ec.g_edu_th_name = pj.parsingObject("th_name");
                            ec.g_edu_th_type = pj.parsingObject("theme_type");

                            PelrolixConfig.instance().getGlobalEC().add(ec);
                        }
                        ThemeFragment frTheme = (ThemeFragment) this.getRefView();
                        frTheme.refreshEduAdapter();

                    } else {
                        // Missing list: the adapter is refreshed to show the now-empty global
                        // list, a short toast is shown, and the method returns true.
                        ThemeFragment frTheme = (ThemeFragment) this.getRefView();
                        frTheme.refreshEduAdapter();
                        Toast.makeText(frTheme.mContext, R.string.datahan_op1, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                break;
            case 106: // 팀 선택 정보 요청
                if (subType == 1 || subType == 2 || subType == 3 || subType == 4 || subType == 5) {
                    // The team fields are written to the global team config before the result
                    // check, so even a "2000" response updates them.
                    String isTeam = pj.parsingObject("isteam");
                    PelrolixConfig.instance().getGlobalTC().g_IsTeamSel = isTeam;
                    CLog.d("JH", "Api 106 isTeam : " + pj.parsingObject("isteam"));

                    String teamCode = pj.parsingObject("team_code");
                    PelrolixConfig.instance().getGlobalTC().g_team_code = teamCode;
                    CLog.d("JH", "Api 106 team_code : " + pj.parsingObject("team_code"));

                    String teamName = pj.parsingObject("team_name");
                    PelrolixConfig.instance().getGlobalTC().g_team_name = teamName;
                    CLog.d("JH", "Api 106 team_name : " + pj.parsingObject("team_name"));

                    String teamType = pj.parsingObject("team_type");
                    PelrolixConfig.instance().getGlobalTC().g_team_type = teamType;

                    // A team code that is null or the literal string "null" forces g_IsTeamSel to
                    // "0", whatever isteam said. Example: isteam "1" with team_code "null" ends as
                    // "0".
                    if (PelrolixConfig.instance().getGlobalTC().g_team_code == null
                            || PelrolixConfig.instance().getGlobalTC().g_team_code.equals("null")) {
                        PelrolixConfig.instance().getGlobalTC().g_IsTeamSel = "0";
                    }

                    ThemeFragment frTheme = (ThemeFragment) this.getRefView();

                    String mResult = pj.parsingObject("result");

                    CLog.d("ijk_billing_test", "Api 106 c_pay_status is " + mResult);

                    if (mResult.equals("2000")) {

                        frTheme.showExpiration();
                        return false;
                    }
                    // The sub-type, from 1 to 5, is forwarded unchanged to the fragment.
                    frTheme.mk_onReqTeamSelect(subType);
                }
                break;
            case 107: // 팀 선택하기

                // Sub-type 1 parses nothing and returns true.
                if (subType == 1) {
                } else if (subType == 2) {
                    String mRes = pj.parsingObject("result");
                    ThemeFragment frTheme = (ThemeFragment) this.getRefView();

                    // Result "0" with a team_code marks the team as selected and reloads the
                    // mission list. "0" without a code changes nothing, "4000" only shows a short
                    // toast, and any other result is ignored.
                    if (mRes.equals("0")) {
                        String teamCode = pj.parsingObject("team_code");
                        if (teamCode != null) {
                            PelrolixConfig.instance().getGlobalTC().g_IsTeamSel = "1";
                            PelrolixConfig.instance().getGlobalTC().g_team_code = teamCode;
                            frTheme.mk_onSetEduMissionList();
                        }
                    } else if (mRes.equals("4000")) {
                        Toast.makeText(frTheme.getApplicationContext(), "인원이 초과되었습니다", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 108: // 팀리스트 요청

                if (subType == 1) {
                    String edu_codes = pj.parsingObject("edu_codes");
                    ArrayList<String> eduList = pj.parsingArray(edu_codes);

                    // The global team list is cleared and refilled only when the response lists at
                    // least one team. An empty or missing list keeps the old teams and skips the
                    // team-select display.
                    if (eduList != null && eduList.isEmpty() == false) {
                        PelrolixConfig.instance().getGlobalTL().clear();

                        for (int i = 0; i < eduList.size(); i++) {
                            PelrolixConfig.TeamList tl = new PelrolixConfig.TeamList();
                            pj.chgJson(eduList.get(i));

                            tl.g_edu_code = pj.parsingObject("edu_code");
                            tl.g_team_code = pj.parsingObject("team_code");
                            tl.g_team_name = pj.parsingObject("team_name");

                            PelrolixConfig.instance().getGlobalTL().add(tl);
                        }

                        ThemeFragment frTheme = (ThemeFragment) this.getRefView();
                        frTheme.mk_onDisplayTeamSelect();
                    }
                }
                break;

            case 109: // 진행미션 리스트 요청

                // These steps run for every sub-type: the beacon flag is reset, the progress
                // dialog stops, and a "2000" result shows the expiration view and returns false.
                PelrolixConfig.instance().getGlobalCP().g_isCurrentEduInlcudedBeaconMission = false;
                MissionListFragment frgMission = (MissionListFragment) this.getRefView();
                frgMission.stopProgressDialogShowing();

                String mResult = pj.parsingObject("result");

                CLog.d("ijk_billing_test", "Api 109 c_pay_status is " + mResult);

                if (mResult.equals("2000")) {
                    frgMission.showExpiration();
                    return false;
                }

                if (subType == 1) {

                    // The global mission list is replaced, not merged. It is cleared before the
                    // data array is even checked.
                    if (PelrolixConfig.instance().getGloablEMC().size() > 0) {
                        PelrolixConfig.instance().getGloablEMC().clear();
                    }

                    String mData = pj.parsingObject("data");
                    CLog.d("kcn", "109 data : " + mData);

                    ArrayList<String> dataList = pj.parsingArray(mData);
                    if (dataList != null) {
                        for (int i = 0; i < dataList.size(); i++) {
                            pj.chgJson(dataList.get(i));
                            PelrolixConfig.EduMissionConf emc = new PelrolixConfig.EduMissionConf();
                            emc.g_mission_status = pj.parsingObject("edu_miss_state");
                            emc.g_mission_level = pj.parsingObject("mission_level");
                            emc.g_mission_thumb = pj.parsingObject("mission_thumb");
                            emc.g_mission_title = pj.parsingObject("mission_title");

                            emc.g_mission_code = pj.parsingObject("mission_code");
                            emc.g_mission_percent = pj.parsingObject("mission_percent");
                            emc.g_mission_theme_type = pj.parsingObject("theme_type");
                            emc.g_mission_desc = pj.parsingObject("mission_desc");
                            // g_mission_isbeacon starts as "0" and becomes "1" only when
                            // beacon_list parses into a list.
                            emc.g_mission_isbeacon = "0";
                            emc.g_mission_beacon_status = pj.parsingObject("beacon_status");
                            // beacon_status is compared directly, so it must be present. "1" opens
                            // the mission; any other value leaves g_mission_isopen as the new
                            // EduMissionConf has it.
                            if (emc.g_mission_beacon_status.equals("1")){
                                emc.g_mission_isopen = true;
                            }

                            emc.g_mission_vr_no = "";

                            // edu_miss_code must be read before the beacon loop. chgJson inside
                            // that loop moves the parser onto beacon elements, and after that the
                            // mission's own keys can no longer be read.
                            emc.g_mission_edu_miss_code = pj.parsingObject("edu_miss_code");

                            String beaconStringArray = pj.parsingObject("beacon_list");
                            ArrayList<String> beaconList = pj.parsingArray(beaconStringArray);
                            ArrayList<BeaconMissionInfo> infosList = new ArrayList<>();

                            if (beaconList == null) {
                                emc.g_mission_isbeacon = "0";
                            }
                            else {
                                for (String mission : beaconList) {
                                    pj.chgJson(mission);
                                    String minor = pj.parsingObject("minor");
                                    String major = pj.parsingObject("major");
                                    String uuid = pj.parsingObject("uuid");
                                    BeaconMissionInfo info = new BeaconMissionInfo(uuid, major, minor);
                                    info.setBeacon_index(pj.parsingObject("beacon_index"));
                                    info.setBeacon_tag(pj.parsingObject("beacon_tag"));
                                    info.setMap_index(pj.parsingObject("map_index"));
                                    info.setMap_url(pj.parsingObject("map_url"));
                                    String beaconLink = pj.parsingObject("beacon_link");

                                    // beacon_link is parsed with org.json. An empty array or a
                                    // JSONException leaves the info without links, but the info
                                    // itself is still added.
                                    try {
                                        JSONArray jsonArray = new JSONArray(beaconLink);
                                        ArrayList<BeaconLink> list2 = new ArrayList<>();
                                        if (jsonArray.length() > 0){
                                            for (int j = 0; j < jsonArray.length(); j++){
                                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                                list2.add(new BeaconLink(jsonObject.getString("beacon_link_title"), jsonObject.getString("beacon_link_url")));
                                            }
                                            info.setBeacon_link(list2);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The coordinates are still read from the same beacon element,
                                    // because the org.json work above does not move the
                                    // ParserJson.
                                    info.setX(pj.parsingObject("x"));
                                    info.setY(pj.parsingObject("y"));
                                    infosList.add(info);
                                }
                                emc.g_mission_isbeacon = "1";
                                emc.setBeaconMissionInfoList(infosList);
                            }


                            PelrolixConfig.instance().getGloablEMC().add(emc);

                            // If several missions carry beacons, g_beaconMissionIndex ends on the
                            // last one. Example: with beacons on zero-based missions 1 and 3 of
                            // five, the index ends at 3.
                            if (emc.g_mission_isbeacon != null && emc.g_mission_isbeacon.equals("1")) {
                                PelrolixConfig.instance().getGlobalCP().g_isCurrentEduInlcudedBeaconMission = true;
                                PelrolixConfig.instance().getGlobalCP().g_beaconMissionIndex = i;
                            }

                        }


                        if (frgMission != null) {
                            // The adapter is built once with the application context and reused
                            // afterwards, with only its fragment reference refreshed. If the
                            // activity is gone on first use, no adapter is created.
                            if (frgMission.adapter == null) {
                                //최초 생성
                                if (frgMission.getActivity() != null) {
                                    Context context = frgMission.getActivity().getApplicationContext();
                                    frgMission.adapter = new ViewPagerMissionlListAdapter(context);
                                    frgMission.adapter.mFragMissionList = frgMission;
                                }
                            } else {
                                //기존 것 재활용 하면됨.
                                frgMission.adapter.mFragMissionList = frgMission;
                            }

                            // Binding happens only when the schedule list view exists. The same
                            // adapter also serves as its item click listener.
                            if (frgMission.getSchMissionList() != null) {
                                CLog.d("kcn", "Datahandling frgTheme.getSchMissionList() != null");
                                frgMission.getSchMissionList().setOnItemClickListener(frgMission.adapter);
                                frgMission.mlv_MissionList.setAdapter(frgMission.adapter);
                            } else {
                                CLog.d("kcn", "Datahandling frgTheme.getSchMissionList() == null");
                            }
                        }

                        // Only user type 2 touches the beacon service. With a beacon mission it is
                        // turned off and then on, which restarts it after the new mission list is
                        // in place; without one it is turned off. The type is parsed from the
                        // current global value, not from mUserType.
                        if (Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type) == 2) {
                            if (PelrolixConfig.instance().getGlobalCP().g_isCurrentEduInlcudedBeaconMission) {
                                frgMission.getRefMain().BeaconService_off();
                                frgMission.getRefMain().BeaconService_on();
                            } else {
                                frgMission.getRefMain().BeaconService_off();
                            }
                        }
                    }
                    else {
                        // No data array: returns true. The global mission list stays cleared and
                        // the adapter is not touched.
                        CLog.d("kcn", "Datahandling.reqParsing() Internal Error API 109-1: It's not found MissionList of selected education");
                        return true;
                    }
                }

                break;

            default:
                // An unknown api number returns false without any screen callback.
                CLog.d("kcn", "Datahandling.reqParsing() Out of API bound");
                return false;
        }
        return true;
    }

    public void setRefView(Object obj) {
        this.mRefObj = obj;
    }

    /**
     * Returns whatever the latest reqParsing call stored; callers cast it to the screen they
     * expect.
     */
    public Object getRefView() {
        return mRefObj;
    }

    /**
     * Second stage for branches that build a result. It routes the object to the process method
     * for the api and sub-type. obj must be the type that reqParsing built for that pair (a list,
     * or a map for api 86); pairs with no process method are ignored.
     */
    public void DataHandling(Object obj, int api, int subType) {
        switch (api) {
            case 17:
                if (subType == 1 || subType == 2) {
                    processAPI_17_SW_1(obj, api, subType);
                }
                break;

            case 24:
                break;

            case 34:   // 진행단계 리스트
                if (subType == 1) {
                    processAPI_34_SW_1(obj, api, subType);
                }
                break;

            case 35: //팀 진행단계 리스트 조회
                if (subType == 1) {
                    processAPI_35_SW_1(obj, api, subType);
                }
                break;

            case 86: // 미션 활동지 목록 조회
                if (subType == 1) {
                    processAPI_86_SW_1(obj, api, subType);
                }
                break;

            case 90: // 등록된 예정미션 목록 조회
                if (subType == 1) {
                    processAPI_90_SW_1(obj, api, subType);
                }
                break;

            case 92: //포트폴리오 목록 조회
                if (subType == 1) {
                    processAPI_92_SW_1(obj, api, subType);
                }
                if (subType == 2) {
                    processAPI_92_SW_2(obj, api, subType);
                }
                if (subType == 3) {
                    processAPI_92_SW_3(obj, api, subType);
                }
                break;

            case 97:  // 나의 교육 리스트 조회
                if (subType == 1) {
                    processAPI_97_SW_1(obj, api, subType);
                }
                break;

            case 100: // 교육별 우수작 조회
                if (subType == 1 || subType == 2 || subType == 3 || subType == 4) {
                    processAPI_100_SW_1(obj, api, subType);
                }
                break;

            case 101: // 기초테마 미션 리스트요청
                if (subType == 1) {
                    processAPI_101_SW_1(obj, api, subType);
                } else if (subType == 2) {
                    processAPI_101_SW_2(obj, api, subType);
                }
                break;

            case 102: // 기관/단체 리스트 요청
                if (subType == 1) {
                    processAPI_102_SW_1(obj, api, subType);
                } else if (subType == 2) {
                    processAPI_102_SW_2(obj, api, subType);
                } else if (subType == 3) {
                    processAPI_102_SW_3(obj, api, subType);
                }
                break;

            case 117:
                if (subType == 1) {
                    processAPI_117_SW_1(obj, api, subType);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Splits the themes by numeric category code 1 to 4. Other codes are dropped, and a
     * non-numeric code throws NumberFormatException. Categories 1 to 3 are also appended to the
     * screen's own arrTheme lists, which nothing here clears, so repeated responses add to them.
     */
    public void processAPI_17_SW_1(Object obj, int api, int subType) {
        ThemeFragment frgTheme;
        AdminEduListFragment frgAdminEduList;

        if (subType == 1) {
            // For sub-type 1 the ref view must be a ThemeFragment.
            frgTheme = (ThemeFragment) this.getRefView();

            ArrayList<ThemeClass> listTheme = (ArrayList<ThemeClass>) obj;
            ThemeClass item = null;
            ArrayList<ThemeClass> listTheme1 = new ArrayList<ThemeClass>();
            ArrayList<ThemeClass> listTheme2 = new ArrayList<ThemeClass>();
            ArrayList<ThemeClass> listTheme3 = new ArrayList<ThemeClass>();
            ArrayList<ThemeClass> listTheme4 = new ArrayList<ThemeClass>();
            for (int i = 0; i < listTheme.size(); i++) {
                item = listTheme.get(i);
                switch (Integer.parseInt(item.getCatCode())) {
                    case 1:
                        listTheme1.add(listTheme.get(i));
                        frgTheme.arrTheme1.add(listTheme.get(i));
                        break;
                    case 2:
                        listTheme2.add(listTheme.get(i));
                        frgTheme.arrTheme2.add(listTheme.get(i));
                        break;
                    case 3:
                        listTheme3.add(listTheme.get(i));
                        frgTheme.arrTheme3.add(listTheme.get(i));
                        break;
                    case 4:
                        listTheme4.add(listTheme.get(i));
                        break;
                    default:
                        break;
                }
            }

            // Sub-type 1 then groups each of the first three categories into pages of three
            // themes, filled into left, center and right slots.
            int size_per_view = 3;                              // fragment 한개당 보여지는 갯수
            int quotient = 0;
            int remainder = 0;

            ArrayList<ArrayList<ThemeCollectionClass>> listTcc2 = new ArrayList<ArrayList<ThemeCollectionClass>>();
            ArrayList<ThemeCollectionClass> listAll = new ArrayList<ThemeCollectionClass>();
            ThemeCollectionClass tcc = null;
            ArrayList<ThemeClass> listEach = listTheme1;
            // The loop runs for i = 0, 1 and 2. Before switching, clear() empties the category
            // list that was just paged. The fragment's arrTheme lists are separate ArrayList
            // objects and keep their entries.
            for (int i = 0; i < 3; i++) {
                switch (i) {
                    case 0:
                        listEach = listTheme1;
                        break;
                    case 1:
                        listEach.clear();
                        listEach = listTheme2;
                        break;
                    case 2:
                        listEach.clear();
                        listEach = listTheme3;
                        break;
                    case 3:
                        listEach.clear();
                        listEach = listTheme4;
                        break;
                    default:
                        break;
                }

                quotient = listEach.size() / size_per_view;
                remainder = listEach.size() % size_per_view;

                // Up to three themes give one page. Otherwise the else branch fills a first page
                // of three and pages the rest.
                if (listEach.size() <= size_per_view) {
                    tcc = new ThemeCollectionClass();
                    ThemeCollectionClass tcc1 = new ThemeCollectionClass();

                    // For exactly three, two or one themes the slots fill from left to right; an
                    // empty category adds no page to listAll.
                    if (listEach.size() >= 3) {
                        tcc.setThemeLeft(listEach.get(0));
                        tcc.setThemeCenter(listEach.get(1));
                        tcc.setThemeRight(listEach.get(2));

                        listAll.add(tcc);
                    } else if (listEach.size() == 2) {
                        tcc.setThemeLeft(listEach.get(0));
                        tcc.setThemeCenter(listEach.get(1));
                        listAll.add(tcc);

                    } else if (listEach.size() == 1) {
                        tcc.setThemeLeft(listEach.get(0));
                        listAll.add(tcc);
                    }

                    ArrayList<ThemeCollectionClass> listTcc = new ArrayList<ThemeCollectionClass>();
                    listTcc.add(tcc1);
                    listTcc2.add(listTcc);
                } else {
                    // More than three themes: the first page always takes items 0 to 2, and the
                    // rest are paged below.
                    tcc = new ThemeCollectionClass();       //첫번째 페이지는 좌 중 우가 모두 들어가는경우
                    tcc.setThemeLeft(listEach.get(0));
                    tcc.setThemeCenter(listEach.get(1));
                    tcc.setThemeRight(listEach.get(2));
                    listAll.add(tcc);


                    // Example with 8 themes: quotient2 = (8 - 3) / 3 = 1 and remainder2 = 2. The
                    // loop builds one full page from items 3 to 5. Because j + 1 equals quotient2,
                    // it then adds a last page with items 6 and 7 and stores the extra pages in
                    // listTcc2.
                    int quotient2 = (listEach.size() - 3) / size_per_view;      // 첫 페이지 이후를 각 페이지당 3개씩 나타냈을때 몫
                    int remainder2 = (listEach.size() - 3) % size_per_view;     // 첫 페이지 이후를 각 페이지당 3개씩 나타냈을때 남게 되는 개수
                    int next = 3;
                    ArrayList<ThemeCollectionClass> listTccEx = new ArrayList<ThemeCollectionClass>();
                    for (int j = 0; j < quotient2; j++) {
                        tcc = new ThemeCollectionClass();
                        tcc.setThemeLeft(listEach.get(next++));
                        tcc.setThemeCenter(listEach.get(next++));
                        tcc.setThemeRight(listEach.get(next++));

                        listTccEx.add(tcc);
                        // The leftover page and the store into listTcc2 happen only on the last
                        // full-page pass, so they run once per category.
                        if (j + 1 == quotient2) {
                            if (remainder2 == 1) {
                                tcc = new ThemeCollectionClass();
                                tcc.setThemeLeft(listEach.get(next++));
                                listTccEx.add(tcc);
                            } else if (remainder2 == 2) {
                                tcc = new ThemeCollectionClass();
                                tcc.setThemeLeft(listEach.get(next++));
                                tcc.setThemeCenter(listEach.get(next++));
                                listTccEx.add(tcc);
                            }
                            listTcc2.add(listTccEx);
                        }
                    }
                }
            }
        }
        else if (subType == 2) {
            // Same category split for AdminEduListFragment, whose arrTheme lists also accumulate
            // across calls.
            frgAdminEduList = (AdminEduListFragment) this.getRefView();
            ArrayList<ThemeClass> listTheme = (ArrayList<ThemeClass>) obj;
            ThemeClass item = null;
            ArrayList<ThemeClass> listTheme1 = new ArrayList<ThemeClass>();
            ArrayList<ThemeClass> listTheme2 = new ArrayList<ThemeClass>();
            ArrayList<ThemeClass> listTheme3 = new ArrayList<ThemeClass>();
            ArrayList<ThemeClass> listTheme4 = new ArrayList<ThemeClass>();

            for (int i = 0; i < listTheme.size(); i++) {
                item = listTheme.get(i);
                switch (Integer.parseInt(item.getCatCode())) {
                    case 1:
                        listTheme1.add(listTheme.get(i));
                        frgAdminEduList.arrTheme1.add(listTheme.get(i));
                        break;
                    case 2:
                        listTheme2.add(listTheme.get(i));
                        frgAdminEduList.arrTheme2.add(listTheme.get(i));
                        break;
                    case 3:
                        listTheme3.add(listTheme.get(i));
                        frgAdminEduList.arrTheme3.add(listTheme.get(i));
                        break;
                    case 4:
                        listTheme4.add(listTheme.get(i));
                        break;
                    default:
                        break;
                }
            }

            // Categories 1 to 3 each get a fresh BasicEduAdapter on their grid and a count label.
            // Example: five themes in category 2 set tv_school_count to "(5)".
            if (frgAdminEduList != null) {
                frgAdminEduList.adapter_smart_adventure = new BasicEduAdapter(frgAdminEduList, listTheme1);
                frgAdminEduList.gv_smart_adventure.setAdapter(frgAdminEduList.adapter_smart_adventure);
                frgAdminEduList.adapter_school = new BasicEduAdapter(frgAdminEduList, listTheme2);
                frgAdminEduList.gv_school.setAdapter(frgAdminEduList.adapter_school);
                frgAdminEduList.adapter_creation = new BasicEduAdapter(frgAdminEduList, listTheme3);
                frgAdminEduList.gv_creation.setAdapter(frgAdminEduList.adapter_creation);

                frgAdminEduList.tv_smart_adventure_count.setText("(" + listTheme1.size() + ")");
                frgAdminEduList.tv_school_count.setText("(" + listTheme2.size() + ")");
                frgAdminEduList.tv_creation_count.setText("(" + listTheme3.size() + ")");
            }
        }
    }

    public void processAPI_34_SW_1(Object obj, int api, int subType) {

        // Expects the PercentFragment that case 34 cast. The progress dialog is stopped before the
        // list is bound.
        PercentFragment frgPercent = (PercentFragment) this.getRefView();
        ArrayList<PercentListItem> items = (ArrayList<PercentListItem>) obj;

        frgPercent.stopProgressDialogShowing();
        //교육 바뀔때, 프로그레션 갯수는 달라져도 되나 어댑터는 만들지 말고 유지되야 하는데
        if (frgPercent.getPercentList().getAdapter() == null) {
            // The first response creates the adapter, with the main object's session code, and
            // makes it the list's click listener.
            frgPercent.adapter = new ViewPagerPercentListAdapter(frgPercent.getContext(), items, frgPercent.getRefMain().getSessionCode());
            frgPercent.adapter.mFragPercentList = frgPercent;
            frgPercent.getPercentList().setOnItemClickListener(frgPercent.adapter);
            frgPercent.getPercentList().setAdapter(frgPercent.adapter);
        } else {
            ((ViewPagerPercentListAdapter) frgPercent.getPercentList().getAdapter()).mArrPercent.clear();
            ((ViewPagerPercentListAdapter) frgPercent.getPercentList().getAdapter()).mArrPercent = items;
            ((ViewPagerPercentListAdapter) frgPercent.getPercentList().getAdapter()).notifyDataSetChanged();
        }

    }

    public void processAPI_35_SW_1(Object obj, int api, int subType) {
        PercentTeamActivity percentTeam = (PercentTeamActivity) this.getRefView();
        ArrayList<PercentTeamListItem> arrayList = (ArrayList<PercentTeamListItem>) obj;

        // A new adapter is built on every response, with the session code taken from the global
        // user config. It also serves as the click listener.
        percentTeam.adapter = new ViewPagerPercentTeamListAdapter(percentTeam.getApplicationContext(), arrayList, PelrolixConfig.instance().getGlobalUC().g_session_code);
        percentTeam.mlv_PercentTeamList.setAdapter(percentTeam.adapter);
        percentTeam.mlv_PercentTeamList.setOnItemClickListener(percentTeam.adapter);
    }

    public void processAPI_86_SW_1(Object obj, int api, int subType) {
        MissionWorkActivity missionWorkActivity = (MissionWorkActivity) this.getRefView();
        // Expects the map from case 86. beacon_data and beacon_map are null when the response had
        // no usable beacons, and are passed to the activity as null.
        HashMap<String, Object> map = (HashMap<String, Object>) obj;
        ArrayList<MissionWorkSheetInfo> items = (ArrayList<MissionWorkSheetInfo>) map.get("data");
        ArrayList<BeaconInfo> beaconInfoList = (ArrayList<BeaconInfo>) map.get("beacon_data");
        BeaconMap beaconMap = (BeaconMap) map.get("beacon_map");

        missionWorkActivity.setArrMssionWorkSheetInfos(items);
        missionWorkActivity.setBeaconInfoList(beaconInfoList);
        missionWorkActivity.setBeaconMap(beaconMap);
        ArrayList<Fragment> arrMissionWorkFragments = new ArrayList<Fragment>();
        // One MissionWorkFragment per worksheet, in response order. Each one is given its
        // worksheet and parent activity before the pager sees it.
        for (int i = 0; i < items.size(); i++) {
            arrMissionWorkFragments.add(MissionWorkFragment.newInstance());
            ((MissionWorkFragment) arrMissionWorkFragments.get(i)).setMissionWorkSheetInfos(items.get(i));
            ((MissionWorkFragment) arrMissionWorkFragments.get(i)).setParentActivity(missionWorkActivity);
        }

        missionWorkActivity.setArrMissionWorkFrgments(arrMissionWorkFragments);
        missionWorkActivity.mMWAdapter = new MissionWorkAdapter(missionWorkActivity.getSupportFragmentManager(), arrMissionWorkFragments);

        missionWorkActivity.mMWVpager = (ViewPagerMissionWork) missionWorkActivity.findViewById(R.id.vp_mw);
        missionWorkActivity.mMWVpager.setAdapter(missionWorkActivity.mMWAdapter);
        // The offscreen limit equals the worksheet count, so every page stays created while the
        // user swipes.
        missionWorkActivity.mMWVpager.setOffscreenPageLimit(items.size());

        // The buttons are set up last, after the pager has its adapter.
        missionWorkActivity.vp_btn_set();
    }

    public void processAPI_90_SW_1(Object obj, int api, int subType) {
        ThemeFragment frgTheme = (ThemeFragment) this.getRefView();
        ArrayList<ImageView> ivThemeThumbList = new ArrayList<ImageView>();
        ArrayList<ScheduledMissionClass> arrSch = (ArrayList<ScheduledMissionClass>) obj;
        ArrayList<String> arrThumOrg = new ArrayList<String>();
        // The list is stored on both the fragment and its main object.
        frgTheme.mSchMissionInfos = arrSch;
        frgTheme.getRefMain().setmSchMissionInfo(arrSch);

        for (int i = 0; i < arrSch.size(); i++) {
            arrThumOrg.add(arrSch.get(i).getEduThumb());
        }

        // Thumbnails load with Picasso into the image view at the same index, so ivThemeThumbList
        // and arrThumOrg are paired by position.
        for (int i = 0; i < ivThemeThumbList.size(); i++) {
            Picasso.with(frgTheme.getActivity()).load(arrThumOrg.get(i).toString()).into(ivThemeThumbList.get(i));
        }
    }

    /**
     * Gives the activity the portfolio list, then builds one AdminMissionWorkFragment per
     * portfolio, in response order, for the pager.
     */
    public void processAPI_92_SW_1(Object obj, int api, int subType) {
        AdminMissionWorkActivity amw = (AdminMissionWorkActivity) this.getRefView();
        ArrayList<PortfolioClass> items = (ArrayList<PortfolioClass>) obj;

        amw.setPFList(items);
        ArrayList<Fragment> arrMissionWorkFragments = new ArrayList<Fragment>();

        for (int i = 0; i < items.size(); i++) {

            arrMissionWorkFragments.add(AdminMissionWorkFragment.newInstance());
            ((AdminMissionWorkFragment) arrMissionWorkFragments.get(i)).setPortfolioInfos(items.get(i));
            ((AdminMissionWorkFragment) arrMissionWorkFragments.get(i)).setParentActivity(amw);
        }

        amw.setArrPortfolioFrgments(arrMissionWorkFragments);
        amw.mMWAdapter = new AdminMissionWorkAdapter(amw.getSupportFragmentManager(), arrMissionWorkFragments);

        amw.mAdminMWVpager = (ViewPagerAdminMissionWork) amw.findViewById(R.id.vp_admin_mw);
        amw.mAdminMWVpager.setAdapter(amw.mMWAdapter);
        // Keeping every page alive matches the worksheet pager in processAPI_86_SW_1. set_vp_Btn
        // runs only after the adapter is set.
        amw.mAdminMWVpager.setOffscreenPageLimit(items.size());

        amw.set_vp_Btn();
    }

    /**
     * Same pager setup as sub-type 1 for GoodMissionActivity, with GoodMissionFragment pages; no
     * button setup call follows.
     */
    public void processAPI_92_SW_2(Object obj, int api, int subType) {
        GoodMissionActivity goodMission = (GoodMissionActivity) this.getRefView();
        ArrayList<PortfolioGoodClass> items = (ArrayList<PortfolioGoodClass>) obj;

        goodMission.setPFList(items);
        ArrayList<Fragment> arrMissionWorkFragments = new ArrayList<Fragment>();

        for (int i = 0; i < items.size(); i++) {

            arrMissionWorkFragments.add(GoodMissionFragment.newInstance());
            ((GoodMissionFragment) arrMissionWorkFragments.get(i)).setPortfolioInfos(items.get(i));
            ((GoodMissionFragment) arrMissionWorkFragments.get(i)).setParentActivity(goodMission);
        }

        goodMission.setArrPortfolioFrgments(arrMissionWorkFragments);
        goodMission.mGoodMWAdapter = new GoodMissionAdapter(goodMission.getSupportFragmentManager(), arrMissionWorkFragments);

        goodMission.mGoodMWVpager = (ViewPagerGoodMission) goodMission.findViewById(R.id.vp_good_mw);
        goodMission.mGoodMWVpager.setAdapter(goodMission.mGoodMWAdapter);
        goodMission.mGoodMWVpager.setOffscreenPageLimit(items.size());
    }

    /**
     * Same pager setup for PortFolioActivity, with PortFolio_Fragment pages given their item
     * through setPortfolioInfo.
     */
    public void processAPI_92_SW_3(Object obj, int api, int subType) {
        PortFolioActivity portFolio = (PortFolioActivity) this.getRefView();
        ArrayList<PortFolioMyClass> items = (ArrayList<PortFolioMyClass>) obj;

        portFolio.setPFList(items);
        ArrayList<Fragment> arrMissionWorkFragments = new ArrayList<Fragment>();

        for (int i = 0; i < items.size(); i++) {

            arrMissionWorkFragments.add(PortFolio_Fragment.newInstance());
            ((PortFolio_Fragment) arrMissionWorkFragments.get(i)).setPortfolioInfo(items.get(i));
            ((PortFolio_Fragment) arrMissionWorkFragments.get(i)).setParentActivity(portFolio);
        }

        portFolio.setArrPortFolioFrgments(arrMissionWorkFragments);
        portFolio.mFolioAdater = new PortFolio_PagerAdapter(portFolio.getSupportFragmentManager(), arrMissionWorkFragments);

        portFolio.mMyFolioVpager = (ViewPagerMyFolio) portFolio.findViewById(R.id.portfolio_vP);
        portFolio.mMyFolioVpager.setAdapter(portFolio.mFolioAdater);
        portFolio.mMyFolioVpager.setOffscreenPageLimit(items.size());
    }

    public void processAPI_97_SW_1(Object obj, int api, int subType) {
        if (subType == 1) {
            AdminMyEduListFragment frag = (AdminMyEduListFragment) this.getRefView();

            ArrayList<MyThemeClass> list = (ArrayList<MyThemeClass>) obj;
            // The list is stored on the fragment first, whichever adapter path is taken below.
            frag.mMyThemeListInfo = list;

            // Three adapter states are handled. With none yet, one is created. If the adapter is
            // wrapped in a HeaderViewListAdapter, which ListView uses once headers or footers
            // exist, the inner adapter is unwrapped. Otherwise it is used directly. The last two
            // cases only swap the list and notify.
            if (frag.mMyThemeListView.getAdapter() == null) {
                frag.setEduListAdapter(list);
            } else if (frag.mMyThemeListView.getAdapter() instanceof HeaderViewListAdapter) {
                AdminMyEduListFragment.AdminMyEduListAdapter ad = (AdminMyEduListFragment.AdminMyEduListAdapter) ((HeaderViewListAdapter) frag.mMyThemeListView.getAdapter()).getWrappedAdapter();
                ad.mMyThemeInfos = list;
                ad.notifyDataSetChanged();
            } else {
                ((AdminMyEduListFragment.AdminMyEduListAdapter) frag.mMyThemeListView.getAdapter()).mMyThemeInfos = list;
                ((AdminMyEduListFragment.AdminMyEduListAdapter) frag.mMyThemeListView.getAdapter()).notifyDataSetChanged();
            }
            // The progress dialog is dismissed in every case, once the list has been handed over.
            frag.progressDismiss();
        }
    }

    public void processAPI_100_SW_1(Object obj, int api, int subType) {
        CLog.d("kcn", "Datahandling.processAPI_100_SW_1()");
        if (subType == 1 || subType == 2 || subType == 3 || subType == 4) {
            ArrayList<GoodListItem> items = (ArrayList<GoodListItem>) obj;

            GoodListFragment frgGoodlistLand = (GoodListFragment) this.getRefView();
            frgGoodlistLand.stopProgressDialogShowing();
            int countforPageNumber = 0;

            if (frgGoodlistLand == null) return;
            if (frgGoodlistLand.getGoodList() == null) return;


            // The first response creates the adapter with the main object's session code. Later
            // responses use the fragment's page counter: above zero the new items are appended,
            // otherwise they replace the list and the view scrolls back to the top.
            if (frgGoodlistLand.getGoodList().getAdapter() == null) {
                frgGoodlistLand.adapter = new ViewPagerGoodlListAdapter(frgGoodlistLand.getContext(), items, frgGoodlistLand.getRefMain().getSessionCode());
                frgGoodlistLand.adapter.mFragGoodList = frgGoodlistLand;
                frgGoodlistLand.getGoodList().setOnItemClickListener(frgGoodlistLand.adapter);
                frgGoodlistLand.getGoodList().setAdapter(frgGoodlistLand.adapter);
            } else {

                // An empty page lowers the stored counter by one, but this call still uses the
                // value read before the change. Example: counter 3 with no items stores 2, appends
                // nothing and notifies; counter 0 with ten items replaces the list with those ten.
                countforPageNumber = frgGoodlistLand.getCountforPageNumber();
               //리스트 갯수가 0일때도 값을 더 추가하기 때문에 0일때 뺴주고 아닌 때만 더해주기로 함.
                if(items.size() == 0){
                    frgGoodlistLand.setCountforPageNumber(countforPageNumber - 1);
                }


                if (countforPageNumber > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        ((ViewPagerGoodlListAdapter) frgGoodlistLand.getGoodList().getAdapter()).mArrGood.add(items.get(i));
                    }
                    ((ViewPagerGoodlListAdapter) frgGoodlistLand.getGoodList().getAdapter()).notifyDataSetChanged();
                } else {
                    ((ViewPagerGoodlListAdapter) frgGoodlistLand.getGoodList().getAdapter()).mArrGood.clear();
                    ((ViewPagerGoodlListAdapter) frgGoodlistLand.getGoodList().getAdapter()).mArrGood = items;
                    ((ViewPagerGoodlListAdapter) frgGoodlistLand.getGoodList().getAdapter()).notifyDataSetChanged();
                    frgGoodlistLand.getGoodList().setSelection(0);
                }

            }
            //조직단체 부분 처리
            if (frgGoodlistLand.mSelOrgName == null) {
                frgGoodlistLand.txt_good_title.setText(PelrolixConfig.instance().getGlobalUC().g_org_name + " " + PelrolixConfig.instance().getGlobalUC().g_party_name);
            } else if (frgGoodlistLand.mSelOrgName != null) {
                frgGoodlistLand.txt_good_title.setText(frgGoodlistLand.mSelOrgName + " " + frgGoodlistLand.mSelPartyName);
            }
        }
    }

    /**
     * A non-empty mission list fills AdminBasicThemeRegActivity in a fixed order: organisation and
     * party info, array mapping, link adapter refresh, then a UI update. An empty list, including
     * the early returns in case 101, shows datahan_op2 and holds the spinner.
     */
    public void processAPI_101_SW_1(Object obj, int api, int subType) {
        AdminBasicThemeRegActivity abtr = (AdminBasicThemeRegActivity) this.getRefView();
        abtr.mMissionListItems = (ArrayList<MissionListItem>) obj;

        if (abtr.mMissionListItems.size() > 0) {
            abtr.mk_onMyOrgPartyInfo();
            abtr.arrayMapping();
            abtr.refreshMissLinkAdapterForFileNLink();
            abtr.updateUI();
        } else {
            Toast.makeText(abtr, R.string.datahan_op2, Toast.LENGTH_SHORT).show();
            abtr.mk_onSpinnerHolding();
        }
    }

    /**
     * Same steps as sub-type 1, for AdminMyThemeRegActivity.
     */
    public void processAPI_101_SW_2(Object obj, int api, int subType) {
        AdminMyThemeRegActivity mtr = (AdminMyThemeRegActivity) this.getRefView();
        mtr.mMissionListItems = (ArrayList<MissionListItem>) obj;

        if (mtr.mMissionListItems.size() > 0) {
            mtr.mk_onMyOrgPartyInfo();
            mtr.arrayMapping();
            mtr.refreshMissLinkAdapterForFileNLink();
            mtr.updateUI();
        } else {
            Toast.makeText(mtr, R.string.datahan_op2, Toast.LENGTH_SHORT).show();
            mtr.mk_onSpinnerHolding();
        }

    }

    /**
     * Sub-types 1, 2 and 3 of api 102 share one parse. Each method stores the list on its own
     * screen before asking that screen to set up its spinner, so the list is in place when the
     * spinner is built.
     */
    public void processAPI_102_SW_1(Object obj, int api, int subType) {
        AdminBasicThemeRegActivity abtr = (AdminBasicThemeRegActivity) this.getRefView();
        abtr.mPersonInfos = (ArrayList<EduPerson>) obj;
        abtr.spinnerSetup();
    }

    /**
     * Sub-type 2 feeds QuickConfActivity, whose setup method is SpinnerSetup.
     */
    public void processAPI_102_SW_2(Object obj, int api, int subType) {
        CLog.d("kcn", "Datahandling.processAPI_102_SW_2()");
        QuickConfActivity qca = (QuickConfActivity) this.getRefView();
        qca.mPersonInfos = (ArrayList<EduPerson>) obj;
        qca.SpinnerSetup();
    }

    /**
     * Sub-type 3 feeds AdminMyThemeRegActivity the same way that sub-type 1 feeds the basic theme
     * screen.
     */
    public void processAPI_102_SW_3(Object obj, int api, int subType) {
        AdminMyThemeRegActivity amtr = (AdminMyThemeRegActivity) this.getRefView();
        amtr.mPersonInfos = (ArrayList<EduPerson>) obj;
        amtr.spinnerSetup();
    }

    public void processAPI_117_SW_1(Object obj, int api, int subType) {
    }
}
