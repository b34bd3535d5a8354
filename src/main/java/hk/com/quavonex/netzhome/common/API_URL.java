/*
 * Relative endpoint paths for the server API, grouped into nested classes by feature: user
 * accounts, devices, floor plans, rooms, place groups, scenes, rules and cameras. Callers refer to
 * them as API_URL.Group.NAME, and since they are compile-time constants the nested classes never
 * need instances. Some paths already carry a query string, so anything appended to them must start
 * with & rather than ?.
 */
package hk.com.quavonex.netzhome.common;

public class API_URL {

	/**
	 * Account endpoints: login, logout, registration, password, alert mode, push token, profile
	 * and picture upload; all but APP_VERSION sit under smart/user.
	 */
	public class UserInfo {
		public static final String LOGIN_URL = "smart/user/login";
		public static final String APP_VERSION = "user/app-versions";
		public static final String CHANGE_PASSWORD = "smart/user/setPwd";
		public static final String LOGOUT_URL = "smart/user/logout";
		public static final String REGISTER_URL = "smart/user/regist";

		/** get/set alert mode */
		public static final String SET_MODE_URL = "smart/user/setAlertMode";
		public static final String RESETPWD_URL = "smart/user/resetpwd";
		public static final String GET_MODE_URL = "smart/user/getAlertMode";
		public static final String UPDATE_TOKEN = "smart/user/updateToken";
		public static final String UPDATE_USER = "smart/user/update";
		public static final String PICUPLOAD_URL = "smart/user/picUpload";

		/** resend the activation mail */
		public static final String RESEND_EMAIL_URL = "smart/user/resendActivation";
		/**
		 * Same path as RESEND_EMAIL_URL, so both names reach one endpoint.
		 */
		public static final String RESEND_ACTIVATION_URL = "smart/user/resendActivation";
		public static final String CONFIRM_PAIRING = "smart/user/isPairing";
	}

	/**
	 * Device endpoints; most sit under smart/device, while CHECK_DEVICE_UDID_ISPAIRED and the
	 * share paths use other prefixes.
	 */
	public class Device {
		public static final String GET_WP_CURRENT_HISTORY = "smart/device/getcurrentreadings";
		/** check device is paired or not */
		public static final String CHECK_DEVICE_UDID_ISPAIRED = "userdevice/can-pair";

		/** device list */
		public static final String DEVICE_LIST = "smart/device/deviceList";

		/** device pairing */
		public static final String DEVICE_BINDING = "smart/device/deviceBinding";

		/** device delete */
		public static final String DEVICE_DELETE = "smart/device/deviceUnbind";
		/**
		 * Separate from DEVICE_DELETE, which points at deviceUnbind.
		 */
		public static final String DEVICE_MULTI_DELETE = "smart/device/delete";

		/** device details */
		public static final String DEVICE_DETAIL = "smart/device/getDeviceDetails?expand=subDevicesFeverData,deviceFeverData,deviceScene1,deviceScene2";
		/** device details */
		public static final String GET_DEVICE_TEMPERATURE = "smart/device/getDeviceDetails?expand=deviceFeverData";
		
		/**
		 * Identical to GET_DEVICE_TEMPERATURE: both fetch device details expanded with
		 * deviceFeverData alone, unlike DEVICE_DETAIL, which also expands sub-devices and both
		 * scenes.
		 */
		public static final String GET_DEVICE_TIMEZONE = "smart/device/getDeviceDetails?expand=deviceFeverData";

		/**
		 * Pairs with SET_DEVICE_TEMPERATURE_BOUND below; one path reads and the other writes
		 * user-dependent data.
		 */
		public static final String GET_DEVICE_TEMPERATURE_BOUND = "smart/device/get_user_dependent_data";

		public static final String SET_DEVICE_TEMPERATURE_BOUND = "smart/device/set_user_dependent_data";
		
		/**
		 * SET_DEVICE_TIMEZONE, SET_WL_VALUES and SET_SENSITIVITY share commandCodeValueUpdate,
		 * just as DEVICE_SET_MODE and DEVICE_UPDATE share deviceCmd, so the path alone does not
		 * tell these requests apart.
		 */
		public static final String SET_DEVICE_TIMEZONE = "smart/device/commandCodeValueUpdate";

		/** get device history list */
		public static final String DEVICE_HISTORY_LIST = "smart/device/deviceHist";

		/** edit devices mode using cmd */
		public static final String DEVICE_SET_MODE = "smart/device/deviceCmd";

		/** edit devices alert mode using cmd */
		public static final String DEVICE_UPDATE = "smart/device/deviceCmd";

		/** check device firmware */
		public static final String DEVICE_FIRMWARE = "smart/device/firmware";

		/**
		 * Unlike the comma lists elsewhere, subDevicesFeverData follows an & here, so it is sent
		 * as its own query parameter rather than as a second expand value.
		 */
		public static final String SET_CONTROL = "smart/device/setcontrol?expand=deviceFeverData&subDevicesFeverData";
			
		public static final String SET_DEVICE_SCHEDULER = "smart/device/set_not_in_alert";

		/** get device list sort */
		public static final String DEVICE_LIST_SORT = "smart/device/deviceSeq";

		/** reset device list sort */
		public static final String DEVICE_LIST_RESET = "smart/device/resetChange";

		/** share device to other user */
		public static final String SHARE_DEVICE = "smart/share/shareDevice";

		/** get devices shared by other users */
		public static final String GET_RECEIVED_DEVICE = "smart/share/getShare";

		/** accept a shared device */
		public static final String ACCEPT_RECEIVED_DEVICE = "smart/share/acceptShare";

		public static final String SET_WL_VALUES = "smart/device/commandCodeValueUpdate";
		public static final String SET_SENSITIVITY = "smart/device/commandCodeValueUpdate";

		public static final String DEVICE_SETDEVICESTATUS = "smart/device/setDeviceStatus";
		public static final String SET_LOCAL_ALARM = "smart/device/setlocalalarm";
		public static final String SET_TIMERS = "smart/device/settimers";

		/**
		 * Begins with ?, so appending it to a path that already has a query would give two
		 * question marks; it expands the same lists as DEVICE_DETAIL minus the two scene fields.
		 */
		public final static String EXPAND = "?expand=subDevicesFeverData,deviceFeverData";
	}

	/*
	 * floor plan
	 */
	public class Plan {
		/**
		 * Floor plan endpoints come in get, save and remove sets for plans, lines and icons, plus
		 * floor title, floor add and floor delete.
		 */
		public static final String GET_FLOOR_PLAN_TITLE = "smart/plan/getFloorplanTitle";
		public static final String SET_FLOOR_PLAN_TITLE = "smart/plan/setFloorplanTitle";
		public static final String GET_FLOOR_PLAN = "smart/plan/getFloorPlan";
		public static final String SAVE_FLOOR_PLAN = "smart/plan/saveFloorPlan";
		public static final String REMOVE_FLOOR_PLAN = "smart/plan/removeFloorPlan";
		public static final String NEW_FLOOR = "smart/plan/newFloor";
		public static final String DEL_FLOOR = "smart/plan/delFloor";
		public static final String GET_LINE = "smart/plan/getLine";
		public static final String SAVE_LINE = "smart/plan/saveLine";
		public static final String REMOVE_LINE = "smart/plan/removeLine";
		public static final String GET_ICON = "smart/plan/getIcon";
		public static final String SAVE_ICON = "smart/plan/saveIcon";
		public static final String REMOVE_ICON = "smart/plan/removeIcon";
		
		public static final String DEL_FLOOR_ICONS = "smart/plan/delFloorIcons";
		public static final String SETFLOORDEVICESTATUS = "smart/plan/setFloorDeviceStatus";
	}

	public class Room {
		/**
		 * Room endpoints under smart/place_group_room; VIEW_PLACE_GROUP_ROOM_WITHOUT_THUMBNAIL is
		 * the same view path with no expand query.
		 */
		public final static String DELETE_PLACE_GROUP_ROOM_URL = "smart/place_group_room/delete";
		public final static String LIST_PLACE_GROUP_ROOM_URL = "smart/place_group_room/list";
		public final static String UPDATE_PLACE_GROUP_ROOM_URL = "smart/place_group_room/update?expand=thumnbail";
		public final static String ADD_PLACE_GROUP_ROOM_URL = "smart/place_group_room/add?expand=thumnbail";
		public final static String VIEW_PLACE_GROUP_ROOM_URL = "smart/place_group_room/view?expand=thumbnail";
		public final static String VIEW_PLACE_GROUP_ROOM_WITHOUT_THUMBNAIL = "smart/place_group_room/view";
		/**
		 * user/reorder-items is shared by rooms, place groups and scenes; the type query value,
		 * PLACEGROUPROOM, PLACEGROUP or SCENE, picks which list is reordered.
		 */
		public final static String UPDATE_PLACE_GROUP_ROOM_ORDER = "user/reorder-items?type=PLACEGROUPROOM";

		/**
		 * All MULTI_CONTROL paths hit one multi-device-control endpoint, and the action query
		 * value chooses the change: RGB, brightness, white kelvin, color, power, or NOTIFICATION
		 * for MULTI_CONTROL_MODE.
		 */
		public final static String MULTI_CONTROL_LIGHT_COLOR_RGB = "smart/device/multi-device-control?action=LIGHT_COLOR_RGB";

		public final static String MULTI_CONTROL_LIGHT_COLOR_BRIGHTNESS = "smart/device/multi-device-control?action=LIGHT_COLOR_BRIGHTNESS";
		public final static String MULTI_CONTROL_LIGHT_COLOR_WHITE_KELVIN = "smart/device/multi-device-control?action=LIGHT_COLOR_WHITE_KELVIN";
		public final static String MULTI_CONTROL_LIGHT_COLOR = "smart/device/multi-device-control?action=LIGHT_COLOR";
		public final static String MULTI_CONTROL_POWER = "smart/device/multi-device-control?action=POWER";
		public final static String MULTI_CONTROL_MODE = "smart/device/multi-device-control?action=NOTIFICATION";

	}

	/**
	 * Place group endpoints under smart/place_group; view and update expand thumbnail, while add
	 * and delete carry no query.
	 */
	public class Office {
		public final static String UPDATE_PLACE_GROUP_ORDER = "/user/reorder-items?type=PLACEGROUP";
		public final static String LIST_PLACE_GROUP_URL = "smart/place_group/list";
		public final static String VIEW_PLACE_GROUP_URL = "smart/place_group/view?expand=thumbnail";
		public final static String UPDATE_PLACE_GROUP_URL = "smart/place_group/update?expand=thumbnail";
		public final static String ADD_PLACE_GROUP_URL = "smart/place_group/add";
		public final static String DELETE_PLACE_GROUP_URL = "smart/place_group/delete";

	}
	
	/**
	 * Scene endpoints: scene paths manage the scene itself and scene-action paths its actions;
	 * VIEW_SCENE expands sceneActions so one call returns both.
	 */
	public class Scene {
		public static final String LIST_SCENE = "scene/list";
		public static final String VIEW_SCENE = "scene/view?expand=sceneActions";
		public static final String CREATE_SCENE = "scene/create";
		public static final String UPDATE_SCENE = "scene/update";
		public static final String DELETE_SCENE = "scene/delete";

		
		public static final String VIEW_ACTION = "scene-action/view";
		public static final String CREATE_ACTION = "scene-action/create";
		public static final String UPDATE_ACTION = "scene-action/update";
		public static final String DELETE_ACTION = "scene-action/delete";
		public static final String EXECUTE_SCENE = "scene/execute";
		
		public static final String UPDATE_SCENE_ORDER = "user/reorder-items?type=SCENE";
		
	}
	
	/**
	 * Rule endpoints in three families, rule, rule-action and ruleunit, each with create, update
	 * and delete; LIST_RULES and VIEW_RULE expand the actions and units.
	 */
	public class Rules {
		public static final String LIST_RULES = "rule/list?expand=allRuleActionsUserDeviceID,allRuleUnitsUserDeviceID";
		public static final String VIEW_RULE = "rule/view?expand=allRuleUnits,allRuleActions";
		public static final String CREATE_RULE = "rule/create";

		public static final String UPDATE_RULE = "rule/update";
		public static final String DELETE_RULE = "rule/delete";

		
		public static final String CREATE_RULE_ACTION = "rule-action/create";
		public static final String UPDATE_RULE_ACTION = "rule-action/update";
		public static final String DELETE_RULE_ACTION = "rule-action/delete";

		public static final String CREATE_RULE_UNIT = "ruleunit/create";
		public static final String UPDATE_RULE_UNIT = "ruleunit/update";
		public static final String DELETE_RULE_UNIT = "ruleunit/delete";
		
	}
	
	/**
	 * Camera endpoints kept under smart/device, with delete and share on special- paths apart from
	 * the general device ones.
	 */
	public class SolrinorCam {
		public static final String CHECK_CAMERA_UDID = "smart/device/is_activated";

		public static final String CHECK_CAMERA_LIST = "smart/device/check";
		public static final String DELETE_CAMERA = "smart/device/special-delete";
		public static final String SHARE_CAMERA = "smart/device/special-share";

	}

}
