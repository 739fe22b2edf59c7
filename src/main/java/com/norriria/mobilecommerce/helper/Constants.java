/*
 * Shared integer and string constants: action ids, person-type and cash-operation codes, product
 * search modes and view states, request codes for picking a product, intent extra keys, shared
 * preference names and text colours. Values repeat across groups (ID_SETTING, ID_FIZ_LICO and
 * ID_CASH_PEREVOD are all 1), so a value is only unique within its own group and codes from
 * different groups must never be compared with each other.
 */
package com.norriria.mobilecommerce.helper;

public class Constants
{
	/**
	 * This group uses each value from 1 to 9 exactly once, so all of them can be told apart in a
	 * single switch.
	 */
	public static final int		ID_SETTING					= 1;

	public static final int		ID_SYNC						= 4;

	public static final int		ID_CHANGE_USER				= 8;

	public static final int		ID_UNLOCK					= 3;

	public static final int		ID_EXIT						= 5;

	public static final int		ID_INFO						= 6;

	public static final int		ID_FEEDBACK					= 2;

	public static final int		ID_ADMIN_PANEL				= 7;

	public static final int		ID_PRODUCT_SETTINGS			= 9;
	
	public static final int		ID_FIZ_LICO					= 1;

	public static final int		ID_YUR_LICO					= 2;

	/**
	 * Numeric order differs from declaration order: PEREVOD is 1, OTHER is 2 and PRIHOD is 3.
	 */
	public static final int		ID_CASH_OTHER				= 2;

	public static final int		ID_CASH_PEREVOD				= 1;

	public static final int		ID_CASH_PRIHOD				= 3;

	public static final int PRODUCT_SEARCH_BY_ARTICUL = 1;
	public static final int PRODUCT_SEARCH_BY_FEATURES = 2;
	public static final int PRODUCT_SEARCH_BY_NAME = 0;
	/**
	 * The combined state 3 equals WITHOUT_FEATURES (1) plus WITHOUT_ARTICUL (2).
	 */
	public static final int VIEWSTATE_PRODUCT_VIEW_ALL = 0;
	public static final int VIEWSTATE_PRODUCT_VIEW_WITHOUT_FEATURES = 1;
	public static final int VIEWSTATE_PRODUCT_VIEW_WITHOUT_ARTICUL = 2;
	public static final int VIEWSTATE_PRODUCT_VIEW_WITHOUT_FEATURES_AND_ARTICUL = 3;
	
	/**
	 * Request codes 1 to 6 are distinct, so a result handler can tell which screen asked for the
	 * product.
	 */
	public static final int INTENT_REQUEST_PRODUCT_FROM_CHECK =1;
	public static final int INTENT_REQUEST_PRODUCT_FROM_PRIHOD =2;
	public static final int INTENT_REQUEST_PRODUCT_FROM_ORDER =3;
	public static final int INTENT_REQUEST_PRODUCT_FROM_CHECK_EXCHANGE =4;
	public static final int INTENT_REQUEST_PRODUCT_FROM_CHECK_BACK =5;
	public static final int INTENT_REQUEST_PRODUCT_FROM_INVENTORY =6;
	
	public static final int		ID_SERIAL_NUMBER					= 1;

	public static final int		ID_NOT_SERIAL_NUMBER					= 0;
	
	/**
	 * Intent extra keys; the sender and the receiver must use the same string.
	 */
	public static final String INTENT_PRODUCT_CODE = "product_code";
	
	public static final String INTENT_IS_SERIAL = "is_serial";
	
	public static final String INTENT_SERIAL_NUMBER_ID = "serial_number_id";
	public static final String INTENT_LIST_OF_SERIAL_NUMBER_IDS_IN_CHECK = "list_of_serial_number_ids_in_check";

	
	public static final int INTENT_CHECK_EXCHANGE_TYPE_FROM = 1;
	public static final int INTENT_CHECK_EXCHANGE_TYPE_TO = 2;
	
	/**
	 * Renaming the file name or any key below makes previously saved values unreachable. Keys mix
	 * snake_case and camelCase, so copy them exactly.
	 */
	public static final String SHARED_PREFERENCES_NAME = "MCver";
	
	public static final String SHARED_PREFERENCES_FIRST_APP_LAUNCH = "first_app_launch";
	public static final String SHARED_PREFERENCES_CURRENT_USER = "current_user";
	public static final String SHARED_PREFERENCES_ADMIN_PASSWORD = "admin_password";
	
	public static final String SHARED_PREFERENCES_SYNC_REMAINS = "sync_remains";
	
	public static final String SHARED_PREFERENCES_PROHIBIT_PRICE_CHANGE = "prohibitPriceChange";
	
	public static final String SHARED_PREFERENCES_PROHIBIT_PURCHASE_PRICE = "prohibitPurchasePrice";
	
	public static final String SHARED_PREFERENCES_SELL_MINUS = "sellMinus";
	
	/**
	 * ARGB values with full alpha: opaque black for touchable text and an opaque grey for text
	 * that cannot be touched.
	 */
	public static final int TOUCHABLE_TEXT_COLOR = 0xFF000000;
	
	public static final int NOT_TOUCHABLE_TEXT_COLOR = 0xFF778899;
}
