/*
 * Defines the absolute endpoint URLs for server requests as a flat set of string constants, with
 * no logic, state or required call order. Each value holds scheme, host and path together, so a
 * caller can pass a constant straight to its request code without joining a base address. Most
 * paths start with one of two roots, smartservice or optservice. Related operations often differ
 * only in one path segment, such as get/set, local, localscene, statemap, all or v2, so
 * neighbouring constants must be told apart by that segment rather than by their shared stem.
 */
package com.by.smart.appkit.constants;

/**
 * Every field is a public static final String set from a literal, which makes it a compile-time
 * constant that javac copies into each class that reads it. After a value changes, every class
 * that references it must be recompiled or it keeps the old URL. Because the host is repeated in
 * every literal rather than held in one shared field, moving to another host means editing each
 * line.
 */
public class UrlConstants {
    /**
     * Gateway and sub-device join calls. RESET_GATEWAY has no mobile segment, while the other
     * three in this run do, so path shape cannot be inferred from a neighbour when adding a call.
     */
    public static final String RESET_GATEWAY = "https://backend.example/smartservice/housedevice/reset_wifidevice";
    public static final String DELETE_BY_GATEWAY = "https://backend.example/smartservice/mobile/housedevice/gateway/delete";
    /**
     * Same path as START_RCU_JOIN with a replace segment inserted before startrcujoin. The two end
     * in the same segment but are separate endpoints, so a change to one does not carry over to
     * the other.
     */
    public static final String REPLACE_SUB_DEVICE = "https://backend.example/smartservice/mobile/housedevice/replace/startrcujoin";
    public static final String START_RCU_JOIN = "https://backend.example/smartservice/mobile/housedevice/startrcujoin";
    public static final String SYNC_GW_LINKAGE = "https://backend.example/smartservice/mobile/houselinkage/delete/difflinkage";
    /**
     * The set-top-box and IPTV controller lists sit under irdevice without the mobile segment,
     * unlike the irdevice endpoints further down.
     */
    public static final String GET_STB_CONTROLLER_LIST = "https://backend.example/smartservice/irdevice/controller/list";
    public static final String GET_IPTV_CONTROLLER_LIST = "https://backend.example/smartservice/irdevice/iptv/brand/controller/list";
    public static final String GET_HUAZHU_DEVICES = "https://backend.example/smartservice/mobile/housedevice/gethzdevices";
    public static final String USER_CHECK = "https://backend.example/smartservice/mobile/user/check";
    /**
     * The only constant rooted at an sms path instead of smartservice or optservice.
     */
    public static final String SEND_SMS = "https://backend.example/sms/send";
    public static final String PHONE_LOGIN = "https://backend.example/smartservice/mobile/user/phone/login";
    public static final String GET_MENU_PERMISSION = "https://backend.example/smartservice/mobile/user/resource";
    /**
     * Points at a different host from every other constant, and the route sits after a '#'. An
     * HTTP request never sends the fragment to the server; the page reads it client-side, so only
     * the part before '#' reaches the server.
     */
    public static final String GO_IMS_PROJECT = "https://console.example/#/login";
    public static final String GET_WEB_ONCE_TOKEN = "https://backend.example/smartservice/mobile/user/once_code";
    public static final String GET_DEVICE_LIST = "https://backend.example/smartservice/mobile/house/listhousedevicetypes";
    public static final String GET_MIIOT_DEVICE_LIST = "https://backend.example/smartservice/mobile/housedevice/gethousemiiotdevices";
    /**
     * Differs from GET_MIIOT_DEVICE_LIST only by the trailing all segment. Mixing up the two
     * constants gives a valid call to the other endpoint rather than an error.
     */
    public static final String GET_MIIOT_DEVICE_LIST_ALL = "https://backend.example/smartservice/mobile/housedevice/gethousemiiotdevices/all";
    /**
     * The common and Qing house lookups use parallel paths. The Qing forms add ql (qlinfo,
     * ql/floornavhouse/list, ql/device/info), and GET_COMMON_ROOM below is the same room list
     * without ql.
     */
    public static final String GET_ONE_COMMON_HOUSE_INFO = "https://backend.example/smartservice/mobile/house/info";
    public static final String GET_QING_HOUSE_TYPE_SCENE_CONDITION = "https://backend.example/smartservice/mobile/qlhousetypescene/devicelaunch";
    public static final String GET_ONE_QING_HOUSE_INFO = "https://backend.example/smartservice/mobile/house/qlinfo";
    public static final String GET_QING_ROOM_LIST = "https://backend.example/smartservice/mobile/house/ql/floornavhouse/list";
    public static final String GET_QING_DEVICE_INFO = "https://backend.example/smartservice/mobile/housedevice/ql/device/info";
    /**
     * Get and set for the power-off memory state differ only in the get/set prefix of the last
     * segment.
     */
    public static final String GET_MEMORY_SWITCH_STATUS = "https://backend.example/smartservice/mobile/housedevice/getpoweroffmemorystate";
    public static final String SET_MEMORY_SWITCH_STATUS = "https://backend.example/smartservice/mobile/housedevice/setpoweroffmemorystate";
    /**
     * The linkage endpoints share one pattern: a base action (gethouselinkages, relaunch,
     * push2miiotbyid, cleanbyid, deletebyhouse, details) optionally followed by local, localscene
     * or statemap. The final segment alone separates the linkage kinds, for example relaunch,
     * relaunch/local, relaunch/localscene and relaunch/statemap in the lines below.
     */
    public static final String GET_HOUSE_LINKAGES = "https://backend.example/smartservice/mobile/houselinkage/gethouselinkages";
    public static final String GET_HOUSE_LOCAL_LINKAGES = "https://backend.example/smartservice/mobile/houselinkage/gethouselinkages/local";
    public static final String UPDATE_HOUSE_LINKAGE_ITEM = "https://backend.example/smartservice/mobile/houselinkage/relaunch";
    public static final String UPDATE_LOCAL_LINKAGE_ITEM = "https://backend.example/smartservice/mobile/houselinkage/relaunch/local";
    public static final String UPDATE_LOCAL_SCENE_ITEM = "https://backend.example/smartservice/mobile/houselinkage/relaunch/localscene";
    public static final String UPDATE_STATE_MAP_ITEM = "https://backend.example/smartservice/mobile/houselinkage/relaunch/statemap";
    /**
     * The house-wide statemap delete uses cleanbyhouse, while the house-wide deletes for plain and
     * local linkages further down use deletebyhouse. The verb is not uniform across kinds.
     */
    public static final String DELETE_HOUSE_LIGHT_LINKAGE = "https://backend.example/smartservice/mobile/houselinkage/cleanbyhouse/statemap";

    /**
     * Device pairing and setup calls: MAC lookup, zigbee join, bind key, save, delete, relations,
     * rename, sub-devices and IR brand/model lookups.
     */
    public static final String GET_DEVICE_MAC = "https://backend.example/smartservice/mobile/housedevice/getwifidevmac";
    public static final String ENABLE_PARENT_DEVICE_CONECTION = "https://backend.example/smartservice/mobile/housedevice/startzigbeejoin";
    public static final String GET_BIND_KEY = "https://backend.example/smartservice/mobile/housedevice/getbindkey";
    public static final String SYNC_HOUSE_DEVICE = "https://backend.example/smartservice/mobile/housedevice/save";
    /**
     * Has no mobile segment and ends with a v2 version segment, unlike most housedevice calls
     * here.
     */
    public static final String DELETE_DEVICE_BY_MODEL = "https://backend.example/smartservice/housedevice/delete/v2";
    public static final String GET_CURRENT_FIRST_DATA = "https://backend.example/smartservice/mobile/housemeterdevice/firstreadingnum";
    public static final String GET_DEVICE_RELATION = "https://backend.example/smartservice/mobile/housedevice/getdevicerelation";
    public static final String RENAME_DEVICE = "https://backend.example/smartservice/mobile/housedevice/rename_device";
    public static final String GET_SUB_DEVICES = "https://backend.example/smartservice/mobile/housedevice/subdevices";
    public static final String GET_IR_BRAND_LIST = "https://backend.example/smartservice/mobile/irdevice/brandlist";
    public static final String GET_IR_MODEL_URL = "https://backend.example/smartservice/mobile/irdevice/modelurl";


    /**
     * AI skill calls come in three scopes. startbyid takes one item, startbyidlist takes several,
     * and startbyhouse (GET_SPEAKER_TRAINING_STARTBYHOUSE) takes the whole house. The house-wide
     * delete, DELETE_AI_SKILL, sits further down and has no mobile segment.
     */
    public static final String SEND_SPEAKER_TRAINING_ITEM = "https://backend.example/smartservice/mobile/houseaiskill/startbyid";
    public static final String DELETE_ONE_SPEAKER_LINKAGE = "https://backend.example/smartservice/mobile/houseaiskill/deletebyid";
    public static final String GET_SPEAKER_TRAINING_LIST = "https://backend.example/smartservice/mobile/houseaiskill/list";
    public static final String UPDATE_HOUSE_AI_SKILL_ITEM = "https://backend.example/smartservice/mobile/houseaiskill/relaunch";
    public static final String SEND_SPEAKER_TRAINING_ITEMS = "https://backend.example/smartservice/mobile/houseaiskill/startbyidlist";
    public static final String GET_SPEAKER_TRAINING_STARTBYHOUSE = "https://backend.example/smartservice/mobile/houseaiskill/startbyhouse";

    /**
     * push2miiot calls come in three scopes: byid for one linkage, byhouse for a whole house, and
     * byidlist for a list. Only the list forms carry the v2 segment, and the statemap list form
     * places statemap between byidlist and v2.
     */
    public static final String CREATE_LINKAGE_ID = "https://backend.example/smartservice/mobile/houselinkage/push2miiotbyid";
    public static final String BATCH_HOUSE_LINKAGES = "https://backend.example/smartservice/mobile/houselinkage/push2miiotbyhouse";
    public static final String CREATE_LINKAGE_IDS = "https://backend.example/smartservice/mobile/houselinkage/push2miiotbyidlist/v2";
    public static final String BATCH_HOUSE_LIGHT_LINKAGES = "https://backend.example/smartservice/mobile/houselinkage/push2miiotbyidlist/statemap/v2";

    /**
     * Uses deletebyid, while the local-scene, light and local-linkage single deletes below use
     * cleanbyid. Each kind has its own verb.
     */
    public static final String DELETE_ONE_SCENE_LINKAGE = "https://backend.example/smartservice/mobile/houselinkage/deletebyid";
    /**
     * The locker MAC and OTA key calls sit under an ota root without mobile. The locker key call
     * sits under mobile/housedevice and uses the segment getblockkey.
     */
    public static final String GET_LOCKER_MAC = "https://backend.example/smartservice/ota/getmac";
    public static final String GET_LOCKER_KEY = "https://backend.example/smartservice/mobile/housedevice/getblockkey";
    public static final String GET_LOCKER_OTA_KEY = "https://backend.example/smartservice/ota/getkey";

    public static final String GET_IR_CODE_LIST = "https://backend.example/smartservice/mobile/irdevice/house/ircodelist";
    /**
     * House-wide delete with no mobile segment. Its local variant, DELETE_HOUSE_LOCAL_LINKAGE,
     * appends local to this same path.
     */
    public static final String DELETE_HOUSE_LINKAGE = "https://backend.example/smartservice/houselinkage/deletebyhouse";
    /**
     * The replace call for a device by DID ends in replace/save. This shares the replace segment
     * with REPLACE_SUB_DEVICE but not its final action.
     */
    public static final String REPLACE_DEVICE_BY_DID = "https://backend.example/smartservice/mobile/housedevice/replace/save";
    /**
     * The house-wide local push is the v2 form. The single-item local push,
     * CREATE_LINKAGE_ID_LOCAL, has no version segment.
     */
    public static final String BATCH_HOUSE_LOCAL_LINKAGES = "https://backend.example/smartservice/mobile/houselinkage/push2miiotbyhouse/local/v2";

    /**
     * Local-scene lifecycle: push one, execute one, clean one, list by house and fetch details.
     * Each shares the localscene suffix, and the verbs match the other linkage kinds.
     */
    public static final String CREATE_ONE_LOCAL_SCENE = "https://backend.example/smartservice/mobile/houselinkage/push2miiotbyid/localscene";
    public static final String EXECUTE_ONE_LOCAL_SCENE = "https://backend.example/smartservice/mobile/houselinkage/exec/localscene";
    public static final String CLEAR_ONE_LOCAL_SCENE = "https://backend.example/smartservice/mobile/houselinkage/cleanbyid/localscene";
    /**
     * Deletes through a miot segment under housedevice, separate from DELETE_DEVICE_BY_MODEL's
     * delete/v2 path.
     */
    public static final String DELETE_MIOT = "https://backend.example/smartservice/mobile/housedevice/delete/miot";
    public static final String GET_HOUSE_LOCAL_SCENE = "https://backend.example/smartservice/mobile/houselinkage/gethouselinkages/localscene";
    public static final String GET_LOCAL_SCENE_ITEM_DETAIL = "https://backend.example/smartservice/mobile/houselinkage/details/localscene";
    /**
     * Detail lookups differ only in the suffix: details/local here and details/localscene for
     * scenes.
     */
    public static final String GET_LOCAL_LINKAGE_ITEM_DETAIL = "https://backend.example/smartservice/mobile/houselinkage/details/local";
    /**
     * Light linkage uses the statemap suffix throughout: list, push one, clean one, relaunch and
     * house-wide clean.
     */
    public static final String GET_LIGHT_LINKAGE = "https://backend.example/smartservice/mobile/houselinkage/gethouselinkages/statemap";
    public static final String CREATE_LINKAGE_ID_LIGHT = "https://backend.example/smartservice/mobile/houselinkage/push2miiotbyid/statemap";

    /**
     * DELETE_ONE_LIGHT_LINKAGE and DELETE_LINKAGE_ID_LIGHT hold the same URL. Callers using either
     * name reach one endpoint, so editing only one of the two would split them onto different
     * addresses.
     */
    public static final String DELETE_ONE_LIGHT_LINKAGE = "https://backend.example/smartservice/mobile/houselinkage/cleanbyid/statemap";
    /**
     * Scene execution uses execscene, while local scenes use exec/localscene. The two paths are
     * not the same shape.
     */
    public static final String EXECUTE_ONE_SCENE_LINKAGE = "https://backend.example/smartservice/mobile/houselinkage/execscene";
    /**
     * The single local-linkage clean ends in locallinkage, not local as in the list, push and
     * detail calls for the same kind.
     */
    public static final String DELETE_ONE_LOCAL_LINKAGE = "https://backend.example/smartservice/mobile/houselinkage/cleanbyid/locallinkage";
    public static final String DELETE_LINKAGE_ID_LIGHT = "https://backend.example/smartservice/mobile/houselinkage/cleanbyid/statemap";

    /**
     * Like DELETE_HOUSE_LINKAGE, this has no mobile segment. The local-scene house delete on the
     * next line does have mobile.
     */
    public static final String DELETE_HOUSE_LOCAL_LINKAGE = "https://backend.example/smartservice/houselinkage/deletebyhouse/local";
    public static final String DELETE_LOCAL_SCENE_LINKAGES = "https://backend.example/smartservice/mobile/houselinkage/deletebyhouse/localscene";
    public static final String CREATE_LINKAGE_ID_LOCAL = "https://backend.example/smartservice/mobile/houselinkage/push2miiotbyid/local";
    public static final String BATCH_LOCAL_SCENE_LINKAGES = "https://backend.example/smartservice/mobile/houselinkage/push2miiotbyhouse/localscene";
    /**
     * Pushes to devices use different shapes per kind. Local linkages go through
     * linkagesync2device/local under mobile. Local scenes go through localscene/sync without
     * mobile.
     */
    public static final String SEND_LOCAL_LINKAGES_DEVICE = "https://backend.example/smartservice/mobile/houselinkage/linkagesync2device/local";
    public static final String SEND_LOCAL_SCENE_LINKAGES_DEVICE = "https://backend.example/smartservice/houselinkage/localscene/sync";
    /**
     * The per-item status sync for local linkages ends in syncstatusbyid/local.
     */
    public static final String SYNC_LOCAL_LINKAGES_ONE = "https://backend.example/smartservice/mobile/houselinkage/syncstatusbyid/local";

    /**
     * Scene calls under qlhousetypescene and housedevice/ql. scene_status_sync and scene/clear/all
     * write status, and scene_status_all reads it back.
     */
    public static final String CREATE_BACK_LIGHT_ON_SCENE = "https://backend.example/smartservice/mobile/qlhousetypescene/nightwake";
    public static final String SYNC_SCENE_STATUS_TO_SERVER = "https://backend.example/smartservice/mobile/housedevice/ql/scene_status_sync";
    public static final String SYNC_SCENE_CLEAR_STATUS_TO_SERVER = "https://backend.example/smartservice/mobile/housedevice/ql/scene/clear/all";
    public static final String GET_QL_DEVICES_SCENE_STATUS = "https://backend.example/smartservice/mobile/housedevice/ql/scene_status_all";
    /**
     * Floor navigation and the common room list. GET_COMMON_ROOM is GET_QING_ROOM_LIST's path with
     * the ql segment removed.
     */
    public static final String FLOOR_NAV = "https://backend.example/smartservice/mobile/house/floornav";
    public static final String GET_COMMON_ROOM = "https://backend.example/smartservice/mobile/house/floornavhouse/list";

    /**
     * Mesh configuration calls. CONFIG_PRIVATE_MESH is CONFIG_MESH_SUBDEVICE's path with privd
     * inserted after mesh, and both end in config/router.
     */
    public static final String CHANGE_PRIVATE_MESH = "https://backend.example/smartservice/mobile/housedevice/updatedevmac";
    public static final String SUPPORT_CHANGE_MESH_DEVICE_INFO = "https://backend.example/smartservice/mobile/feature/support";
    public static final String CONFIG_MESH_SUBDEVICE = "https://backend.example/smartservice/mobile/mesh/config/router";
    public static final String TRANSFORM_MESH_DATA = "https://backend.example/smartservice/mobile/mesh/ota";
    public static final String GET_MESH_MAC = "https://backend.example/smartservice/mobile/mesh/mac";
    /**
     * The mesh child list and the BLE product list are under devicetype, not under the mesh root
     * used by the calls around them.
     */
    public static final String GET_MESH_LIST = "https://backend.example/smartservice/mobile/devicetype/wlg/child_devices";
    public static final String GET_MI_BLE_DEVICE_LIST = "https://backend.example/smartservice/mobile/devicetype/bleproductlist";
    public static final String CONFIG_PRIVATE_MESH = "https://backend.example/smartservice/mobile/mesh/privd/config/router";
    public static final String SUMMARY_LINKAGE_FAILURE = "https://backend.example/smartservice/mobile/house/linkagewarningtj";
    /**
     * The app update check lives under appupgrade. GET_APP_VERSION_LIST further down shares that
     * root.
     */
    public static final String CHECK_APK_UPDATE = "https://backend.example/smartservice/mobile/appupgrade/checkupdate";
    public static final String GET_HOUSE_TYPE_LIST = "https://backend.example/smartservice/mobile/housetype/list";

    /**
     * The Qing condition and execute scene lists differ only in the final segment: launch versus
     * action under housedevice/ql/scene.
     */
    public static final String GET_QING_CONDITION_SCENE_LIST = "https://backend.example/smartservice/mobile/housedevice/ql/scene/launch";
    public static final String GET_QING_EXECUTE_SCENE_LIST = "https://backend.example/smartservice/mobile/housedevice/ql/scene/action";
    public static final String CREATE_VIRTUAL_DEVICE = "https://backend.example/smartservice/mobile/housedevice/buildvirtual";
    /**
     * Uses the optservice root while its neighbouring virtual-device calls use smartservice.
     */
    public static final String GET_VIRTUAL_DEVICE_OCCUPY = "https://backend.example/optservice/mobile/house/occupy/state";
    public static final String CREATE_VIRTUAL_LIST = "https://backend.example/smartservice/mobile/housedevice/get_virtual_constit";
    /**
     * Status check for tvsn. UPLOAD_TVSN and UNBIND_TVSN below complete the trio with save and del
     * on the same project/tvsn path.
     */
    public static final String BIND_TVSN = "https://backend.example/smartservice/mobile/project/tvsn/status";
    /**
     * The IR calls fall into two trees. The smartservice/mobile/irdevice calls run through this
     * block up to UPDATE_IR_KFID. The optservice/api/v1 calls start at SET_BYIRTV_ACTION.
     */
    public static final String IR_BIND_CODE = "https://backend.example/smartservice/mobile/irdevice/bind/ir/code";
    public static final String IR_GET_CODEINFO = "https://backend.example/smartservice/mobile/irdevice/ircode/info";
    public static final String IR_GET_KEY_LIST = "https://backend.example/smartservice/mobile/irdevice/keylist";
    public static final String IR_GET_KEY_LIST_INFO = "https://backend.example/smartservice/mobile/irdevice/ircode/device/detail";
    public static final String IR_DOWNLOAD_CODE = "https://backend.example/smartservice/mobile/irdevice/irremote/match";
    public static final String IR_MODE_LIST = "https://backend.example/smartservice/mobile/irdevice/modellist";
    public static final String IR_CHECK_CODE = "https://backend.example/smartservice/mobile/irdevice/ircode/check";
    public static final String IR_MATCH_KEY = "https://backend.example/smartservice/mobile/irdevice/irkey/match";
    public static final String UPDATE_IR_KFID = "https://backend.example/smartservice/mobile/irdevice/updatemodel";
    /**
     * TV list and selection share the housedevice root, with xiaoaigettvlist and xiaoaiselecttv as
     * their last segments.
     */
    public static final String GET_TV_LIST = "https://backend.example/smartservice/mobile/housedevice/xiaoaigettvlist";
    public static final String SELECT_TV = "https://backend.example/smartservice/mobile/housedevice/xiaoaiselecttv";
    /**
     * TV action and detail differ only in the last segment under optservice/api/v1/irdevice/tv.
     */
    public static final String SET_BYIRTV_ACTION = "https://backend.example/optservice/api/v1/irdevice/tv/action";
    public static final String GET_BYIRTV_DETAIL = "https://backend.example/optservice/api/v1/irdevice/tv/detail";
    public static final String IRCODE_ADD = "https://backend.example/optservice/api/v1/irdevice/add";
    public static final String IRCODE_DEVICE_LIST = "https://backend.example/optservice/api/v1/irdevice/get";
    /**
     * Lies under ircode rather than irdevice, unlike the other optservice api/v1 IR calls next to
     * it.
     */
    public static final String IRCODE_MATCH = "https://backend.example/optservice/api/v1/ircode/match";
    public static final String IRCODE_SEND_KEY_DIRECT = "https://backend.example/optservice/api/v1/irdevice/sendkeydirect";


    /**
     * Room sync with no mobile segment, under syncdata. The per-vendor byhouse syncs further down
     * follow a different shape.
     */
    public static final String SYNC_ROOM_DATA = "https://backend.example/smartservice/syncdata/house/tomi";

    public static final String UPDATE_PROJECT_INFO = "https://backend.example/smartservice/project/updatebyid";
    /**
     * Duplicate-MAC check. DELETE_DUPLICATE_QING_DEVICE below removes repeats, through
     * mac_repeat/del under the same housedevice/ql root.
     */
    public static final String CHECK_DUPLICATE_FROM_SERVER = "https://backend.example/smartservice/mobile/housedevice/ql/mac_exist/check";
    public static final String GET_ROOM_IR_INFO = "https://backend.example/smartservice/mobile/housedevice/irlist";
    /**
     * Device version calls under optservice/mobile/device/version: push here, and check in
     * CHECK_DEVICE_VERSION further down.
     */
    public static final String PUSH_DEVICE_UPGRADE = "https://backend.example/optservice/mobile/device/version/push";
    public static final String UPLOAD_TVSN = "https://backend.example/smartservice/mobile/project/tvsn/save";
    public static final String UNBIND_TVSN = "https://backend.example/smartservice/mobile/project/tvsn/del";
    /**
     * House-wide AI skill delete, without the mobile segment that the per-item houseaiskill calls
     * carry.
     */
    public static final String DELETE_AI_SKILL = "https://backend.example/smartservice/houseaiskill/deletebyhouse";

    /**
     * xunjian calls mostly come in pairs. A sync call writes a category (housedevicesync,
     * housestatemapsync, houselinkagesync, houselocallinkagesync), and a matching result call
     * reads it (house_device_result, house_statemap_result, house_linkage_result,
     * house_locallinkage_result).
     */
    public static final String GET_CARD_RELAY_STATUS = "https://backend.example/smartservice/mobile/xunjian/csincheck";
    public static final String GET_HOUSE_PATROL_INFO = "https://backend.example/smartservice/mobile/xunjian/housecheck";
    public static final String SYNC_HOUSE_DEVICE_PATROL = "https://backend.example/smartservice/mobile/xunjian/housedevicesync";
    public static final String GET_HOUSE_DEVICE_PATROL_INFO = "https://backend.example/smartservice/mobile/xunjian/house_device_result";
    public static final String SYNC_HOUSE_LIGHT_MAP_PATROL = "https://backend.example/smartservice/mobile/xunjian/housestatemapsync";
    public static final String GET_HOUSE_LIGHT_MAP_PATROL_INFO = "https://backend.example/smartservice/mobile/xunjian/house_statemap_result";
    public static final String SYNC_HOUSE_LOCAL_SCENE_PATROL = "https://backend.example/smartservice/mobile/xunjian/houselinkagesync";
    public static final String GET_HOUSE_LOCAL_SCENE_PATROL_INFO = "https://backend.example/smartservice/mobile/xunjian/house_linkage_result";
    public static final String SYNC_HOUSE_LOCALLINK_PATROL = "https://backend.example/smartservice/mobile/xunjian/houselocallinkagesync";
    public static final String GET_HOUSE_LOCALLINK_PATROL_INFO = "https://backend.example/smartservice/mobile/xunjian/house_locallinkage_result";
    public static final String GET_HOUSE_PATROL_RECORD = "https://backend.example/smartservice/mobile/xunjian/houseinfo";
    /**
     * The state pairs below differ only in get versus set. Gateway public state uses
     * getpublic/setpublic, device reset uses resetstate/setresetstate, and switch disable uses
     * getdisable/setdisable.
     */
    public static final String GET_GATEWAT_RESET_STATE = "https://backend.example/optservice/mobile/device/rpc/gateway/getpublic";
    public static final String SET_GATEWAT_RESET_STATE = "https://backend.example/optservice/mobile/device/rpc/gateway/setpublic";
    public static final String GET_DEVICE_RESET_STATUS = "https://backend.example/smartservice/mobile/housedevice/resetstate";
    public static final String SET_DEVICE_RESET_STATUS = "https://backend.example/smartservice/mobile/housedevice/setresetstate";
    public static final String GET_SWITCH_DISABLE_STATUS = "https://backend.example/optservice/mobile/device/rpc/getdisable";
    public static final String SET_SWITCH_DISABLE_STATUS = "https://backend.example/optservice/mobile/device/rpc/setdisable";
    /**
     * Sub-device upgrade under optservice/project, separate from the OTA list/start/result sets
     * below.
     */
    public static final String UPGRADE_SUB_DEVICE = "https://backend.example/optservice/project/devicetype/deviceup";
    public static final String GET_DEVICE_UPGRADE_INFO = "https://backend.example/smartservice/ota/mobile/info";
    /**
     * House OTA follows list, start, result, and the project OTA lines repeat the same three
     * actions under projectdevice. The names follow that order, though nothing in this class
     * enforces it.
     */
    public static final String GET_HOUSE_UPGRADE_DEVICE_LIST = "https://backend.example/optservice/mobile/ota/housedevice/list";
    public static final String UPGRADE_HOUSE_DEVICE_LIST = "https://backend.example/optservice/mobile/ota/housedevice/start";
    public static final String UPGRADE_HOUSE_DEVICE_LIST_RESULT = "https://backend.example/optservice/mobile/ota/housedevice/result";
    public static final String GET_PROJECT_UPGRADE_DEVICE_LIST = "https://backend.example/optservice/mobile/ota/projectdevice/list";
    public static final String UPGRADE_PROJECT_DEVICE_LIST = "https://backend.example/optservice/mobile/ota/projectdevice/start";
    public static final String UPGRADE_PROJECT_DEVICE_LIST_RESULT = "https://backend.example/optservice/mobile/ota/projectdevice/result";
    /**
     * Despite its OTA-style name, this path is under smartservice/housedevice (getwifidevicelist),
     * not the optservice ota tree.
     */
    public static final String GET_PROJECT_UPGRADE_MODEL_LIST = "https://backend.example/smartservice/housedevice/getwifidevicelist";
    /**
     * Project lookup lists share the project root and end in list: authorised users, brand,
     * client, city, province, district and bloc.
     */
    public static final String GET_AUTH_USER_LIST = "https://backend.example/smartservice/project/authuser/list";
    public static final String GET_BRAND_INFO = "https://backend.example/smartservice/project/brand/list";
    public static final String GET_CLIENT_INFO = "https://backend.example/smartservice/project/client/list";
    public static final String GET_CITY_INFO = "https://backend.example/smartservice/project/city/list";
    public static final String GET_PROVINCE_INFO = "https://backend.example/smartservice/project/province/list";
    public static final String GET_DISTRICT_INFO = "https://backend.example/smartservice/project/district/list";
    public static final String GET_BLOC_INFO = "https://backend.example/smartservice/project/bloc/list";
    /**
     * The project list uses pagelist, and GET_PROJECT_INFO fetches one project with querybyid.
     * UPDATE_PROJECT_INFO above writes one with updatebyid.
     */
    public static final String GET_MOBILE_PROJECT_LIST = "https://backend.example/smartservice/mobile/project/pagelist";
    public static final String GET_PROJECT_INFO = "https://backend.example/smartservice/project/querybyid";
    public static final String GET_SYNC_DID = "https://backend.example/smartservice/mobile/housedevice/getmatchdevicelist";
    /**
     * Private network settings: read ipconfig, edit the gateway IP (devip), edit the IP range
     * (iprange), and switch the gateway channel (devchannel/switch).
     */
    public static final String GET_PRIVATE_IP_CONFIG_INFO = "https://backend.example/smartservice/mobile/private/ipconfig";
    public static final String SAVE_GATEWAY_IP_CONFIG = "https://backend.example/smartservice/mobile/private/devip/edit";
    public static final String SAVE_PRIVATE_IP_CONFIG = "https://backend.example/smartservice/mobile/private/iprange/edit";
    public static final String TRANSFER_GATEWAY_PRIVATE = "https://backend.example/smartservice/mobile/private/devchannel/switch";

    /**
     * Property control under optservice/device/control. setprop writes. getprop/v3 reads, and its
     * group form appends group. SYNC_LIGHT_GROUP, GET_7_INCH_STATUS and CHECK_7_INCH_CONFIG extend
     * these same two paths.
     */
    public static final String SET_COMMON_PROP = "https://backend.example/optservice/device/control/setprop";
    /**
     * qlhousetypescene calls for one scene, device actions and launches. useddevicelaunchbyid and
     * devicelaunchbyid differ only in the used prefix.
     */
    public static final String GET_QING_HOUSE_TYPE_ONE_SCENE_INFO = "https://backend.example/smartservice/mobile/qlhousetypescene/sceneinfo";
    public static final String GET_QING_HOUSE_TYPE_DEVICE_ACTION = "https://backend.example/smartservice/mobile/qlhousetypescene/deviceaction";
    public static final String GET_QING_HOUSE_TYPE_DEVICE_SCENE_LIST = "https://backend.example/smartservice/mobile/qlhousetypescene/devicescenelist";
    public static final String GET_QING_HOUSE_TYPE_DEVICE_LAUNCH = "https://backend.example/smartservice/mobile/qlhousetypescene/useddevicelaunchbyid";
    public static final String RENAME_QING_HOUSE_TYPE_KEY = "https://backend.example/smartservice/mobile/qlhousetypescene/devicerename";
    public static final String GET_QING_HOUSE_TYPE_DEVICE_LAUNCHS = "https://backend.example/smartservice/mobile/qlhousetypescene/devicelaunchbyid";
    /**
     * Area name and area device lists: listroom under house, and ql/room_device/list under
     * housedevice.
     */
    public static final String GET_QING_HOUSE_AREA_NAME_LIST = "https://backend.example/smartservice/mobile/house/listroom";
    public static final String GET_QING_HOUSE_AREA_DEVICE_LIST = "https://backend.example/smartservice/mobile/housedevice/ql/room_device/list";
    /**
     * Scene edit and delete differ only in the final segment under qlhousetypescene/scene.
     */
    public static final String SAVE_QING_ONE_SCENE = "https://backend.example/smartservice/mobile/qlhousetypescene/scene/edit";
    public static final String DELETE_QING_ONE_SCENE = "https://backend.example/smartservice/mobile/qlhousetypescene/scene/delete";
    public static final String SAVE_QING_DEVICE = "https://backend.example/smartservice/mobile/housedevice/ql/save";
    public static final String GET_PROP_V3 = "https://backend.example/optservice/device/control/getprop/v3";
    public static final String GET_GROUP_PROP = "https://backend.example/optservice/device/control/getprop/v3/group";
    /**
     * Panel address calls share housedevice/panel/addr and end in get, set, ready and restore.
     */
    public static final String GET_PANEL_ADDR = "https://backend.example/smartservice/mobile/housedevice/panel/addr/get";
    public static final String SET_PANEL_ADDR = "https://backend.example/smartservice/mobile/housedevice/panel/addr/set";
    public static final String PANEL_ADDR_READY = "https://backend.example/smartservice/mobile/housedevice/panel/addr/ready";
    public static final String RESTORE_PANEL_ADDR = "https://backend.example/smartservice/mobile/housedevice/panel/addr/restore";
    public static final String GET_XIAO_MI_SCENE_LIST = "https://backend.example/smartservice/mobile/qlhousetypescene/tobscenetmpllist";
    /**
     * did/zkp calls: assign hands out data, result reports back, and bymacsn looks up by its key.
     */
    public static final String GET_SPEAKER_TRIPLE_DATA = "https://backend.example/smartservice/mobile/did/zkp/assign";
    public static final String UPDATE_SPEAKER_TRIPLE_RESULT = "https://backend.example/smartservice/mobile/did/zkp/result";
    public static final String QUERY_ZKP4_DID = "https://backend.example/smartservice/mobile/did/zkp/bymacsn";
    public static final String CHECK_DEVICE_VERSION = "https://backend.example/optservice/mobile/device/version/check";
    public static final String CLEAR_USER_DATA = "https://backend.example/optservice/mobile/device/userdata/clear";
    /**
     * The Qing property version check is under optservice/qldevice/control. The version write-back
     * on the next line is under smartservice/housedevice/ql.
     */
    public static final String CHECK_QL_PROP_VERSION = "https://backend.example/optservice/qldevice/control/checkpropversion";
    public static final String UPDATE_VERSION_TO_SERVER = "https://backend.example/smartservice/mobile/housedevice/ql/version/update";
    public static final String DELETE_QING_DEVICE = "https://backend.example/smartservice/mobile/housedevice/ql/delete";
    /**
     * Direct device control under optservice/mobile/device/control: switch for power and setvalue
     * for a property value.
     */
    public static final String SET_DEVICE_POWER_PROP = "https://backend.example/optservice/mobile/device/control/switch";
    public static final String SET_DEVICE_PROP_VALUE = "https://backend.example/optservice/mobile/device/control/setvalue";
    /**
     * One of three per-vendor house syncs, along with SYNC_XIAODU_ROOM_DATA and
     * SYNC_TCL_ROOM_DATA. Each puts a vendor segment before sync/byhouse under mobile, and the
     * literal is kept exactly as written.
     */
    public static final String SYNC_DINGYI_ROOM_DATA = "https://backend.example/smartservice/mobile/dingyi//sync/byhouse";
    public static final String SYNC_LIGHT_GROUP = "https://backend.example/optservice/device/control/setprop/lightgroup/sync";
    /**
     * Reads the light group sync result under smartservice, while the sync itself
     * (SYNC_LIGHT_GROUP) runs under optservice.
     */
    public static final String SYNC_RESULT_LIGHT_GROUP = "https://backend.example/smartservice/mobile/housedevice/housegroupdevicesyncresult";
    public static final String GET_7_INCH_STATUS = "https://backend.example/optservice/device/control/getprop/file_sync_status";
    public static final String CHECK_7_INCH_CONFIG = "https://backend.example/optservice/device/control/setprop/zkp/conf/sync";
    public static final String PROJECT_MAC_CHECK = "https://backend.example/smartservice/mobile/housedevice/projectmaccheck";
    /**
     * The linkage run log is paged through pagelist, with no mobile segment.
     */
    public static final String LINKAGE_LIST_LOG = "https://backend.example/smartservice/miotlinkagerunlog/pagelist";
    public static final String PLUG_DEVICE_CHECK = "https://backend.example/smartservice/mobile/housedevice/plugdevicecheck";
    /**
     * Gateway upgrade has a bymiot variant that appends one segment to the same path.
     */
    public static final String GET_BY_GATEWAY_VERSION = "https://backend.example/optservice/mobile/gateway/upgrade";
    public static final String CHECK_BYGW_VERSION = "https://backend.example/optservice/mobile/gateway/upgrade/bymiot";
    public static final String GET_TOB_SCENE_INFO = "https://backend.example/smartservice/mobile/qlhousetypescene/tobsceneinfo";
    public static final String GET_APP_VERSION_LIST = "https://backend.example/smartservice/mobile/appupgrade/versionlist";
    public static final String DEVICE_PROP = "https://backend.example/smartservice/mobile/project/device/property";
    /**
     * BLE project calls: okble save and del form a pair, and bltbind and bltapplydid sit beside
     * them under mobile/project.
     */
    public static final String BLE_SAVE = "https://backend.example/smartservice/mobile/project/okble/save";
    public static final String BLE_DELETE = "https://backend.example/smartservice/mobile/project/okble/del";
    public static final String BLE_BIND = "https://backend.example/smartservice/mobile/project/bltbind";
    public static final String BLE_APPLY_DID = "https://backend.example/smartservice/mobile/project/bltapplydid";
    public static final String DELETE_DUPLICATE_QING_DEVICE = "https://backend.example/smartservice/mobile/housedevice/ql/mac_repeat/del";
    public static final String SYNC_XIAODU_ROOM_DATA = "https://backend.example/smartservice/mobile/xiaodu/sync/byhouse";
    public static final String SYNC_TCL_ROOM_DATA = "https://backend.example/smartservice/mobile/tcl/sync/byhouse";
    public static final String GET_QING_DEVICE_PROP_INFO = "https://backend.example/optservice/qldevice/control/getprop";
    public static final String GET_QL_DEVICE_PROP_GROUP = "https://backend.example/optservice/qldevice/control/groupprop";
    public static final String GET_QL_DEVICE_SCENE_COMMAND_INFO = "https://backend.example/smartservice/mobile/housedevice/ql/scene_launchaction";
    public static final String TV_LOG_IN = "https://backend.example/smartservice/mobile/housedevice/tvxiaomiaccountlogin";
    /**
     * Door name update under smartservice/house with no mobile segment.
     */
    public static final String UPDATE_DOOR_NAME = "https://backend.example/smartservice/house/updatedoorname";

}
