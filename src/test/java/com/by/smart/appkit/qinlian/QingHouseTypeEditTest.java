/*
 * Tests the house type editor reached through openHouseTypeEdit: renaming device keys, making a
 * scene from a trigger and an action, opening and deleting a key's scene, dropping an action by
 * swiping, and copying or quick-creating scenes. After each step the backend's tables are checked.
 * Helpers work inside one list row: row finds the row item, findIn searches it, and tapIn clicks
 * there, so equal texts in other rows don't match. scrollTo steps the device list until a row
 * shows, assertTextFits measures a label, and awaitSaveable waits for the save button. newestScene
 * takes the last row of ql_scenes, so the tests rely on a saved scene being appended at the end.
 */
package com.by.smart.appkit.qinlian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.qinlian.edit.ChooseQingDeviceScenePropActivity;
import com.by.smart.appkit.qinlian.edit.QingActionListActivity;
import com.by.smart.appkit.qinlian.edit.QingAddConditionActivity;
import com.by.smart.appkit.qinlian.edit.QingCreateSceneActivity;
import com.by.smart.appkit.qinlian.edit.QingEditDeviceNameActivity;
import com.by.smart.appkit.qinlian.edit.QingHouseTypeEditActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

/** A house type's devices and scenes, key names, and one scene's edit. */
public class QingHouseTypeEditTest extends QingSteps {
    /**
     * Ends on QingHouseTypeEditActivity once the 三键开关 row is drawn, which is the state every test
     * starts from.
     */
    private void openHouseTypeEdit() {
        openProject("轻联公寓");
        awaitView("rl_edit_qing_house_type");
        host.tap("rl_edit_qing_house_type");
        await(QingHouseTypeEditActivity.class);
        awaitView("三键开关");
    }

    /** The list row (a RecyclerView child) that shows this text. */
    private View row(String text) {
        // Climbs from the view showing the text until its parent is the RecyclerView, giving the
        // row item; with no RecyclerView above, it stops at the topmost View.
        View v = host.need(text);
        while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth-first search of root's subtree, matching a visible view by resource id first and then
     * a TextView by its text, so both ids and labels can be passed. getIdentifier gives 0 for a
     * name that is no id, which skips the id check. Returns the first match in child order, or
     * null.
     */
    private static View findIn(View root, String idOrText) {
        int id = root.getResources().getIdentifier(idOrText, "id", root.getContext().getPackageName());
        if (id != 0 && root.getId() == id && root.getVisibility() == View.VISIBLE) return root;
        if (root instanceof TextView && idOrText.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View f = findIn(((ViewGroup) root).getChildAt(i), idOrText);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the view with this id or text inside the list row that shows rowText. */
    private void tapIn(String rowText, String idOrText) {
        // The click goes to the nearest ancestor that has a listener, in case the matched view has
        // none itself; the 300 ms settle lets the click's screen change begin.
        View v = findIn(row(rowText), idOrText);
        assertNotNull("no '" + idOrText + "' in the row of '" + rowText + "':\n" + host.tree(), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        host.settle(300);
    }

    /** Scrolls the house type's list until a row shows this text. */
    private void scrollTo(String text) {
        // Scrolls one position at a time from the top, stopping as soon as the text appears or
        // after the last item. The final awaitView makes a miss fail here.
        RecyclerView list = (RecyclerView) host.need("rv_ql_device_list");
        for (int i = 0; i < list.getAdapter().getItemCount() && host.find(text) == null; i++) {
            list.scrollToPosition(i);
            host.settle(100);
        }
        awaitView(text);
    }

    /** The view is wide enough to show its whole text. */
    private void assertTextFits(String idOrText) {
        TextView v = (TextView) host.need(idOrText);
        // Compares the text's measured width with the view's width less its total padding. For
        // example, a 200 px view with 16 px padding each side fits text up to 168 px.
        float text = v.getPaint().measureText(v.getText().toString());
        assertTrue(idOrText + " is " + v.getWidth() + " px wide", v.getWidth() - v.getTotalPaddingLeft() - v.getTotalPaddingRight() >= text);
    }

    private void awaitSaveable() {
        assertTrue(host.tree(), host.waitFor(() -> host.need("btn_save_scene").isEnabled(), 10_000));
    }

    private JsonObject newestScene() {
        JsonObject last = null;
        // Walks every row and keeps the last; returns null for an empty table.
        for (JsonElement e : backend.rows("ql_scenes")) last = e.getAsJsonObject();
        return last;
    }

    @Test
    public void theHouseTypeShowsItsDevicesKeysAndScenesAndItsChooser() {
        openHouseTypeEdit();
        assertEquals("【轻联一居】户型", ((TextView) host.need("tv_type_info")).getText().toString());
        awaitView("筒灯");
        assertNotNull(host.find("客厅"));
        awaitView("btn_scene_prop_element");
        assertTextFits("btn_scene_prop_element");
        scrollTo("玄关灯");
        scrollTo("夜灯");
        host.tap("rl_action_title");
        awaitView("轻联一居");
        host.tap("轻联一居");
        assertTrue(host.waitFor(() -> host.find("rl_create_scene") != null, 5_000));
    }

    @Test
    public void aKeyIsRenamedAndTheNameIsKept() {
        openHouseTypeEdit();
        tapIn("三键开关", "tv_edit_panel_name");
        await(QingEditDeviceNameActivity.class);
        awaitView("按键1");
        assertTextFits("按键1");
        // The eight-character name is cut to its first six with a toast, as the next assert shows,
        // and a two-character name is typed for the save.
        host.type("tv_device_key_name", "床头总控开关灯");
        awaitToast("仅支持6位数");
        assertEquals("床头总控开关", ((TextView) host.need("tv_device_key_name")).getText().toString());
        host.type("tv_device_key_name", "床头");
        host.settle(700);
        host.tap("btn_save_key_name");
        awaitToast("保存成功");
        await(QingHouseTypeEditActivity.class);
        // Only the first key's alias changes; the second keeps its default 按键2.
        JsonArray aliases = QingRoutes_housetypeDevice(3001).getAsJsonArray("device_alias_arr");
        assertEquals("床头", aliases.get(0).getAsJsonObject().get("key_name").getAsString());
        assertEquals("按键2", aliases.get(1).getAsJsonObject().get("key_name").getAsString());
    }

    @Test
    public void anEmptyKeyNameIsNotSaved() {
        openHouseTypeEdit();
        tapIn("三键开关", "tv_edit_panel_name");
        await(QingEditDeviceNameActivity.class);
        // Clearing the field makes the save refuse with a toast, so the backend's first key name
        // stays 按键1.
        host.tap("iv_cancel_icon");
        host.tap("btn_save_key_name");
        awaitToast("L1按键名称为空，请填写完再保存");
        assertEquals("按键1", QingRoutes_housetypeDevice(3001).getAsJsonArray("device_alias_arr").get(0).getAsJsonObject().get("key_name").getAsString());
    }

    /**
     * Finds the backend row by housetype_device_id, passed as a string.
     */
    private JsonObject QingRoutes_housetypeDevice(int id) {
        return backend.find("ql_housetype_devices", "housetype_device_id", String.valueOf(id));
    }

    @Test
    public void aSceneIsMadeFromATriggerAndAnActionAndSaved() {
        openHouseTypeEdit();
        host.tap("rl_create_scene");
        await(QingCreateSceneActivity.class);
        host.tap("tv_create_scene_condition");
        await(QingAddConditionActivity.class);
        awaitView("吊灯");
        host.tap("吊灯");
        await(ChooseQingDeviceScenePropActivity.class);
        awaitView("双击");
        host.tap("双击");
        host.menu("ql_choose_scene");
        await(QingCreateSceneActivity.class);
        awaitView("rv_condition_scene_list");
        host.tap("tv_create_scene_action");
        await(QingActionListActivity.class);
        awaitView("窗帘电机");
        // The close choice is tapped inside the curtain motor's row, so an equal label in another
        // row is not hit.
        tapIn("窗帘电机", "【关闭】");
        host.menu("ql_choose_scene");
        await(QingCreateSceneActivity.class);
        awaitSaveable();
        // Counting rows before and after shows the save added exactly one scene. Its launch must
        // hold device 3001, key 3 and the double click, and its action device 3002 closing.
        int before = backend.table("ql_scenes").size();
        host.tap("btn_save_scene");
        awaitToast("场景保存成功!");
        assertEquals(before + 1, backend.table("ql_scenes").size());
        JsonObject scene = newestScene();
        JsonObject launch = scene.getAsJsonArray("launch").get(0).getAsJsonObject();
        assertEquals(3001, launch.get("housetype_device_id").getAsInt());
        assertEquals(3, launch.get("switch_num").getAsInt());
        assertEquals("双击", launch.get("by_value_name").getAsString());
        JsonObject action = scene.getAsJsonArray("action_list").get(0).getAsJsonObject();
        assertEquals(3002, action.get("housetype_device_id").getAsInt());
        assertEquals("关闭", action.get("by_value_name").getAsString());
    }

    @Test
    public void anExistingSceneOpensFromItsKeyAndIsDeleted() {
        openHouseTypeEdit();
        scrollTo("玄关灯");
        // Tapping 单击 in the 玄关灯 row opens the scene already bound to that key, scene 501, which is
        // then deleted from the backend.
        tapIn("玄关灯", "单击");
        await(QingCreateSceneActivity.class);
        awaitView("rv_action_scene_list");
        host.menu("ql_delete_scene");
        awaitView("确定删除场景？");
        host.tap("确定");
        awaitToast("删除成功");
        assertNull(scene(501));
        await(QingHouseTypeEditActivity.class);
    }

    @Test
    public void aSwipedAwayActionIsLeftOutOfTheSavedScene() {
        openHouseTypeEdit();
        scrollTo("玄关灯");
        tapIn("玄关灯", "单击");
        await(QingCreateSceneActivity.class);
        awaitSaveable();
        com.yanzhenjie.recyclerview.SwipeRecyclerView actions =
                (com.yanzhenjie.recyclerview.SwipeRecyclerView) host.need("rv_action_scene_list");
        // Opens the first action row's swipe menu and clicks the parent of its 删除 label; after the
        // save, scene 501 keeps one action, on device 3002.
        actions.smoothOpenRightMenu(0);
        host.settle(500);
        View delete = findIn(actions.getChildAt(0), "删除");
        ((View) delete.getParent()).performClick();
        host.settle(300);
        host.tap("btn_save_scene");
        awaitToast("场景保存成功!");
        JsonArray left = scene(501).getAsJsonArray("action_list");
        assertEquals(1, left.size());
        assertEquals(3002, left.get(0).getAsJsonObject().get("housetype_device_id").getAsInt());
    }

    @Test
    public void aTemplateSceneIsCopiedAndTheNightWakeSceneMadeInOneTap() {
        openHouseTypeEdit();
        host.tap("rl_create_scene");
        await(QingCreateSceneActivity.class);
        host.menu("ql_cp_xiaomi_scene");
        awaitView("回家模式");
        host.tap("回家模式");
        host.tap("btn_confirm");
        awaitSaveable();
        host.tap("btn_save_scene");
        awaitToast("场景保存成功!");
        JsonObject copied = newestScene();
        assertEquals("打开", copied.getAsJsonArray("action_list").get(0).getAsJsonObject().get("by_value_name").getAsString());
        await(QingHouseTypeEditActivity.class);
        host.tap("rl_create_scene");
        await(QingCreateSceneActivity.class);
        host.tap("tv_quick_create");
        awaitView("创建");
        host.tap("创建");
        awaitSaveable();
        host.tap("btn_save_scene");
        // newestScene() != copied compares by reference, so the wait ends only on a new last row
        // whose launch list holds three entries.
        assertTrue(host.waitFor(() -> newestScene() != copied && newestScene().getAsJsonArray("launch").size() == 3, 10_000));
    }
}
