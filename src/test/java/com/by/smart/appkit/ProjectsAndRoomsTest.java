/*
 * End-to-end tests for searching, choosing and completing projects and for filtering a project's
 * rooms. Each test may seed or edit backend rows first, then drives the app through the host by
 * view ids and visible texts. It then checks the backend's stored rows, the saved preferences or
 * which views show. chooseDemoHotel and openNewProjectWithItsPlace are the shared starting points,
 * and choose handles the selectors that may need a second tap before their rows appear.
 */
package com.by.smart.appkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.configModule.DeviceModelListActivity;
import com.by.smart.appkit.userModule.EditProjectActivity;
import com.by.smart.appkit.userModule.ProjectListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Choosing and completing a project, and finding its rooms. */
public class ProjectsAndRoomsTest extends AppTest {
    private MainActivity chooseDemoHotel() {
        MainActivity main = openProject("演示酒店");
        // Waiting for room 8101 ensures the room list has loaded before a test filters it.
        awaitView("8101");
        return main;
    }

    @Test
    public void projectsAreSearchedByNameAndAChosenOneOpensItsRooms() {
        launchAndLogIn();
        await(ProjectListActivity.class);
        awaitView("新建项目");
        host.type("search_src_text", "轻联");
        // The name search must hide 演示酒店 and keep 轻联公寓; clearing the search box then brings the
        // full list back.
        assertTrue(host.waitFor(() -> host.find("演示酒店") == null && host.find("轻联公寓") != null, 5_000));
        host.type("search_src_text", "");
        awaitView("演示酒店");
        host.tap("演示酒店");
        await(MainActivity.class);
        awaitView("8102");
        // Choosing the project stores its id and rc_type in preferences, both 1 for 演示酒店.
        assertEquals(1, prefs().getInt("ProjectId", 0));
        assertEquals(1, prefs().getInt("RcType", 0));
    }

    /** From log-in, 新建项目 with the common mode, 示例集团 and the address in 上海市浦东新区 filled in. */
    private void openNewProjectWithItsPlace() {
        launchAndLogIn();
        await(ProjectListActivity.class);
        awaitView("新建项目");
        host.tap("新建项目");
        await(EditProjectActivity.class);
        awaitView("et_project_name");
        host.tap("tv_common_mode");
        choose("tv_choose_group", "示例集团");
        // The brand row 示例品牌 appearing shows that choosing the group has loaded its brands before
        // the place is picked.
        assertTrue(host.waitFor(() -> host.find("示例品牌") != null, 5_000));
        choose("tv_province_name", "上海市");
        choose("tv_city_name", "上海市");
        choose("tv_area_name", "浦东新区");
        host.type("et_project_address", "上海市浦东新区演示路2号");
    }

    @Test
    public void anIncompleteProjectIsCompletedThenItsRoomsOpen() {
        openNewProjectWithItsPlace();
        host.type("et_project_name", "测试酒店二号");
        host.type("et_project_tel", "13900001111");
        host.tap("tv_service_name");
        awaitView("示例客户");
        host.tap("search_button");                   // the client is chosen from the search's rows
        host.type("search_src_text", "另一");
        // The search for 另一 must hide 示例客户 before 另一客户 is tapped, so the tap lands on a search
        // result row.
        assertTrue(host.waitFor(() -> host.find("示例客户") == null, 5_000));
        host.tap("另一客户");
        host.tap("btn_save_config");
        await(MainActivity.class);
        // The completed project is stored as backend row 3. Each field typed into the form must
        // arrive there, with client_id 2 for 另一客户.
        JsonObject saved = backend.find("projects", "id", "3");
        assertEquals("上海市浦东新区演示路2号", saved.get("address").getAsString());
        assertEquals(1, saved.get("rc_type").getAsInt());
        assertEquals(2, saved.get("client_id").getAsInt());
        assertEquals("测试酒店二号", saved.get("project_name").getAsString());
        assertEquals("13900001111", saved.get("project_tel").getAsString());
        // The saved name also reaches preferences as the current project's name.
        assertEquals("测试酒店二号", prefs().getString("ProjectName", ""));
    }

    @Test
    public void aSecondTapOnAnAuthorisedUserBeingRemovedRemovesNoOther() {
        openNewProjectWithItsPlace();
        host.tap("tv_service_name");
        awaitView("示例客户");
        host.tap("示例客户");
        for (String user : new String[] {"安装员", "项目经理"}) {    // users 1 and 2
            host.tap("rl_create_item");
            awaitView("search_button");
            host.tap("search_button");
            // Only the first two characters are typed as the search term, for example 安装 for 安装员.
            host.type("search_src_text", user.substring(0, 2));
            awaitView(user);
            host.tap(user);
        }
        tapTwiceWhileItsRowFades("iv_red_delete_icon");          // the first row's
        host.tap("btn_save_config");
        await(MainActivity.class);
        // Only user 2 remains: the second tap, landing on the row that is still fading, must not
        // remove 项目经理 as well.
        assertEquals("[2]", String.valueOf(backend.find("projects", "id", "3").get("auth_to_users")));
    }

    @Test
    public void anotherCityClearsTheDistrictOfTheFormerOne() {
        // Project row 3 is given a full saved province, city and district. A second city in the
        // same province is added so the city can be changed.
        JsonObject project = backend.find("projects", "id", "3");
        project.addProperty("province_id", 33);
        project.addProperty("province", "浙江省");
        project.addProperty("city_id", 3301);
        project.addProperty("city", "杭州市");
        project.addProperty("district_id", 330106);
        project.addProperty("county", "西湖区");
        JsonObject city = new JsonObject();
        city.addProperty("province_id", 33);
        city.addProperty("city_id", 3302);
        city.addProperty("city_name", "宁波市");
        backend.table("cities").add(city);
        launchAndLogIn();
        await(ProjectListActivity.class);
        awaitView("新建项目");
        host.tap("新建项目");
        await(EditProjectActivity.class);
        android.widget.TextView district = (android.widget.TextView) host.need("tv_area_name");
        // The form first shows the saved district 西湖区.
        assertTrue(host.waitFor(() -> district.getText().toString().equals("西湖区"), 10_000));
        choose("tv_city_name", "宁波市");
        // Picking 宁波市 must reset the district to the unchosen text 请选择.
        assertTrue(host.waitFor(() -> district.getText().toString().equals("请选择"), 5_000));
    }

    @Test
    public void roomsAreFilteredByDoorNameAndOpenTheirDeviceScreen() {
        chooseDemoHotel();
        host.tap("search_button");
        host.type("search_src_text", "3201");
        // The door-name search hides 8101 and leaves a room row to tap.
        assertTrue(host.waitFor(() -> host.find("8101") == null && host.find("tv_room_number") != null, 5_000));
        host.tap("tv_room_number");
        DeviceModelListActivity room = await(DeviceModelListActivity.class);
        // The tapped room's door name is passed on to the device screen as the intent extra
        // door_name.
        assertEquals("3201", room.getIntent().getStringExtra("door_name"));
    }

    @Test
    public void anUnassignedRoomFoundBySearchShowsNoPrivateMark() {
        // 8101 is marked private, and 3201 loses its house type so that it shows as 未配户型.
        backend.find("houses", "door_name", "8101").addProperty("privated", "1");
        backend.find("houses", "door_name", "3201").addProperty("house_type_id", 0);
        chooseDemoHotel();
        assertTrue(host.find("iv_privated_status") != null);
        host.tap("search_button");
        host.type("search_src_text", "3201");
        assertTrue(host.waitFor(() -> host.find("8101") == null && host.find("未配户型") != null, 5_000));
        // Once the list holds only 3201, no private mark left over from 8101 may show.
        assertTrue(host.find("iv_privated_status") == null);
    }

    @Test
    public void aSearchThatFindsNoRoomEmptiesTheList() {
        chooseDemoHotel();
        host.tap("search_button");
        host.type("search_src_text", "9999");
        // A search with no match shows the empty-list text and leaves no room row at all.
        awaitView("未查询到房间");
        assertTrue(host.waitFor(() -> host.find("8101") == null && host.find("tv_room_number") == null, 5_000));
    }

    @Test
    public void roomsAreFilteredByHouseType() {
        chooseDemoHotel();
        host.tap("rl_house_type");
        awaitView("双床房");
        host.tap("双床房");
        // Picking the house type 双床房 hides 8101 and keeps 8102.
        assertTrue(host.waitFor(() -> host.find("8101") == null && host.find("8102") != null, 5_000));
    }

    @Test
    public void roomsAreFilteredByBuildingUnitAndFloor() {
        chooseDemoHotel();
        host.tap("rl_floor_info");
        awaitView("2号楼");
        host.tap("2号楼");
        awaitView("1单元");
        host.tap("1单元");
        awaitView("3层");
        host.tap("3层");
        // Choosing 2号楼, then 1单元, then 3层 narrows the list to 3201.
        assertTrue(host.waitFor(() -> host.find("8101") == null && host.find("3201") != null, 5_000));
    }

    @Test
    public void aBuildingWithoutUnitsLeavesTheUnitAndFloorTabsClosed() {
        JsonObject house = new JsonObject();           // a room without a unit: 4号楼's unit_list is null
        house.addProperty("id", 105);
        house.addProperty("project_id", 1);
        house.addProperty("build_name", "4号楼");
        house.addProperty("floor_name", "1层");
        house.addProperty("door_name", "4101");
        backend.table("houses").add(house);
        chooseDemoHotel();
        host.tap("rl_floor_info");
        awaitView("1号楼");
        host.tap("1号楼");
        host.tap("1单元");
        host.tap("8层");                              // the popup opens again on this unit
        // After the floor is picked, the floor tab must close and 3201 must be filtered out.
        assertTrue(host.waitFor(() -> host.find("tv_floor_no") == null && host.find("3201") == null, 5_000));
        host.tap("rl_floor_info");
        awaitView("4号楼");
        host.tap("4号楼");
        host.tap("tv_floor_no");
        // 4号楼 has no units, so tapping the floor tab only shows this toast.
        assertEquals("请先选择单元！", host.newToast());
        host.tap("tv_unit_no");
        host.tap("2号楼");                             // still a building row
        // The unit tab still lists buildings, and tapping 2号楼 there must show its unit row.
        awaitView("1单元-单元");
    }

    @Test
    public void theTitleOpensTheProjectList() {
        chooseDemoHotel();
        host.tap("tv_action_title");
        // Tapping the title on the room screen goes back to the project list.
        await(ProjectListActivity.class);
    }

    @Test
    public void aListRequestThatFailsAfterTheListIsClosedIsDropped() throws Exception {
        chooseDemoHotel();
        host.tap("tv_action_title");
        await(ProjectListActivity.class);
        awaitView("演示酒店");
        synchronized (backend) {                      // the backend answers nothing while this is held
            host.type("search_src_text", "演示");
            host.settle(600);                         // the search is sent after its pause
            backend.table("projects").add(new JsonObject());  // a row without a name: the answer is a failure
            // Leaving the list while the backend is held makes the search's failing answer arrive
            // only after the list screen has closed.
            host.back();
            await(MainActivity.class);
        }
        // Called here so the test waits for the held search to finish and fails if its late
        // failure threw on the main thread.
        callsEndedAndNoCrash();
    }

    /** Opens a selector (a first tap may only load its rows), picks a row and confirms. */
    private void choose(String selector, String row) {
        host.tap(selector);
        // If the row has not appeared within 3 seconds, the first tap only loaded the rows, so the
        // selector is tapped again.
        if (!host.waitFor(() -> host.find(row) != null, 3_000)) host.tap(selector);
        awaitView(row);
        host.tap(row);
        // Confirming closes the selector with the tapped row as its choice.
        host.tap("btn_confirm");
    }
}
