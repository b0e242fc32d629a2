/*
 * Builds lookup tables from each KEY_ item constant to per-store pay codes or item details, and
 * serves them through getters. The tables are static and shared by all instances. Each constructor
 * call refills them, so values read later come from the last constructor run. The stores cover
 * different subsets of the keys, so the same key can give a value from one getter and null from
 * another.
 */
package com.fentebex.maddragonmt;

import java.util.HashMap;

public class PayCode {
	/**
	 * Every table stays null until the first constructor call. After that, each table maps KEY_
	 * constants either to a code string or to an MMObject, WiyunObject or TelObject.
	 */
	private static HashMap<String, String> keyMMHashMap;
	private static HashMap<String, String> keyMMHashMap_self;
	private static HashMap<String, MMObject> keyMMHashMap_propInfo;
	private static HashMap<String, String> keyCMGBHashMap;
	private static HashMap<String, WiyunObject> keyWiyunHashMap;
	private static HashMap<String, TelObject> keyTelHashMap;

	/**
	 * These constants are the only keys put into the tables, so any other string gets null from
	 * every getter.
	 */
	public static final String KEY_FREE_BEGINNER_PACK = "Free_Beginner_Pack";

	
	public static final String KEY_COIN_DOUBLER = "Coin_Doubler";
	public static final String KEY_IAP_1 = "IAP_1";
	public static final String KEY_IAP_2 = "IAP_2";
	public static final String KEY_IAP_3 = "IAP_3";
	public static final String KEY_IAP_4 = "IAP_4";
	public static final String KEY_IAP_5 = "IAP_5";
	
	public static final String KEY_IAP_1_PENNY = "IAP_1_Penny";
	
	public static final String KEY_RESURRECTION = "Resurrection";
	
	public static final String KEY_GENUINE = "Genuine";

	/**
	 * The MM, CMGB, Wiyun and Tel tables are cleared before refilling. The self and propInfo
	 * tables are not cleared, but the same keys are put again with the same values, so all six end
	 * up the same on every call.
	 */
	public PayCode() {
		if (keyMMHashMap == null) {
			keyMMHashMap = new HashMap<String, String>();
		}
		keyMMHashMap.clear();
		//map to key_Mm_id.
		keyMMHashMap.put(KEY_COIN_DOUBLER, "30000795872103");
		keyMMHashMap.put(KEY_IAP_1, "30000795872104");
		keyMMHashMap.put(KEY_IAP_2, "30000795872105");
		keyMMHashMap.put(KEY_IAP_3, "30000795872106");
		keyMMHashMap.put(KEY_IAP_4, "30000795872107");
		keyMMHashMap.put(KEY_IAP_5, "30000795872108");
		
		keyMMHashMap.put(KEY_FREE_BEGINNER_PACK, "30000795872109");
		
		keyMMHashMap.put(KEY_IAP_1_PENNY, "30000795872110");
		
		keyMMHashMap.put(KEY_RESURRECTION, "30000795872102");
		keyMMHashMap.put(KEY_GENUINE, "30000795872101");

		if (keyMMHashMap_self == null) {
			keyMMHashMap_self = new HashMap<String, String>();
		}
		// IAP_5, the free beginner pack and the penny pack all map to "008" here, so any of those
		// keys yields that same code.
		keyMMHashMap_self.put(KEY_COIN_DOUBLER, "003");
		keyMMHashMap_self.put(KEY_IAP_1, "004");
		keyMMHashMap_self.put(KEY_IAP_2, "005");
		keyMMHashMap_self.put(KEY_IAP_3, "006");
		keyMMHashMap_self.put(KEY_IAP_4, "007");
		keyMMHashMap_self.put(KEY_IAP_5, "008");
		keyMMHashMap_self.put(KEY_FREE_BEGINNER_PACK, "008");
		keyMMHashMap_self.put(KEY_IAP_1_PENNY, "008");
		keyMMHashMap_self.put(KEY_RESURRECTION, "002");
		keyMMHashMap_self.put(KEY_GENUINE, "001");
		
		if (keyMMHashMap_propInfo == null) {
			keyMMHashMap_propInfo = new HashMap<String, MMObject>();
		}
		// Each entry pairs a display name with a price string. IAP_5, the free beginner pack and
		// the penny pack share one name and price.
		keyMMHashMap_propInfo.put(KEY_COIN_DOUBLER, new MMObject("2倍金币收入", "2.0"));
		keyMMHashMap_propInfo.put(KEY_IAP_1, new MMObject("8倍金币收入", "6.0"));
		keyMMHashMap_propInfo.put(KEY_IAP_2, new MMObject("小金币包", "4.0"));
		keyMMHashMap_propInfo.put(KEY_IAP_3, new MMObject("金币箱", "6.0"));
		keyMMHashMap_propInfo.put(KEY_IAP_4, new MMObject("2张奖券", "2.0"));
		keyMMHashMap_propInfo.put(KEY_IAP_5, new MMObject("8张奖券", "6.0"));
		keyMMHashMap_propInfo.put(KEY_FREE_BEGINNER_PACK, new MMObject("8张奖券", "6.0"));
		keyMMHashMap_propInfo.put(KEY_IAP_1_PENNY, new MMObject("8张奖券", "6.0"));
		keyMMHashMap_propInfo.put(KEY_RESURRECTION, new MMObject("立即复活", "2.0"));
		keyMMHashMap_propInfo.put(KEY_GENUINE, new MMObject("支持正版", "4.0"));
		
		if (keyCMGBHashMap == null) {
			keyCMGBHashMap = new HashMap<String, String>();
		}
		keyCMGBHashMap.clear();
		//map to key_CMGB_code.
		keyCMGBHashMap.put(KEY_COIN_DOUBLER, "000");
		keyCMGBHashMap.put(KEY_IAP_1, "001");
		keyCMGBHashMap.put(KEY_IAP_2, "002");
		keyCMGBHashMap.put(KEY_IAP_3, "003");
		keyCMGBHashMap.put(KEY_IAP_4, "006");
		keyCMGBHashMap.put(KEY_IAP_5, "007");
		keyCMGBHashMap.put(KEY_FREE_BEGINNER_PACK, "008");
		keyCMGBHashMap.put(KEY_IAP_1_PENNY, "009");
		keyCMGBHashMap.put(KEY_RESURRECTION, "005");

		if (keyWiyunHashMap == null) {
			keyWiyunHashMap = new HashMap<String, WiyunObject>();
		}
		keyWiyunHashMap.clear();
		//map to key_wiyun_id.
		keyWiyunHashMap.put(KEY_COIN_DOUBLER, new WiyunObject("002", "两倍收入"));
		keyWiyunHashMap.put(KEY_IAP_1, new WiyunObject("003", "一把金币"));
		keyWiyunHashMap.put(KEY_IAP_2, new WiyunObject("004", "小金币包"));
		keyWiyunHashMap.put(KEY_IAP_3, new WiyunObject("005", "大金币包"));
		keyWiyunHashMap.put(KEY_IAP_4, new WiyunObject("006", "金币箱"));
		keyWiyunHashMap.put(KEY_IAP_5, new WiyunObject("007", "终极宝藏"));
		keyWiyunHashMap.put(KEY_RESURRECTION, new WiyunObject("001", "复活"));
		keyWiyunHashMap.put(KEY_GENUINE, new WiyunObject("008", "支持正版"));

		if (keyTelHashMap == null) {
			keyTelHashMap = new HashMap<String, TelObject>();
		}
		keyTelHashMap.clear();
		// Genuine has no entry. The last argument becomes isRepeat, which is false for the coin
		// doubler, free beginner pack and penny pack and true for the other six.
		keyTelHashMap.put(KEY_COIN_DOUBLER, new TelObject("", "两倍收入", "购买成功",false));
		keyTelHashMap.put(KEY_IAP_1, new TelObject("", "一堆金币", "购买成功",true));
		keyTelHashMap.put(KEY_IAP_2, new TelObject("", "小包金币", "购买成功",true));
		keyTelHashMap.put(KEY_IAP_3, new TelObject("", "大包金币", "购买成功",true));
		keyTelHashMap.put(KEY_IAP_4, new TelObject("", "金币箱", "购买成功",true));
		keyTelHashMap.put(KEY_IAP_5, new TelObject("", "终极宝藏", "购买成功",true));
		keyTelHashMap.put(KEY_FREE_BEGINNER_PACK, new TelObject("", "新手礼包", "购买成功",false));
		keyTelHashMap.put(KEY_IAP_1_PENNY, new TelObject("", "豪华体验礼包", "购买成功",false));
		keyTelHashMap.put(KEY_RESURRECTION, new TelObject("", "原地复活", "购买成功",true));

		
	}
	
	/**
	 * Each getter returns the value put for _key, or null for any key never put, including null.
	 * Getters are instance methods, so the constructor has filled the tables before any of them
	 * can run.
	 */
	public String getMMPayCode(String _key) {
		return keyMMHashMap.containsKey(_key) ? keyMMHashMap.get(_key) : null;
	}
	
	public String getMMPayCode_Self(String _key) {
		return keyMMHashMap_self.containsKey(_key) ? keyMMHashMap_self.get(_key) : null;
	}
	
	public String getCMGBPayCode(String _key) {
		return keyCMGBHashMap.containsKey(_key) ? keyCMGBHashMap.get(_key) : null;
	}
	
	public WiyunObject getWiyunPayCode(String _key) {
		return keyWiyunHashMap.containsKey(_key) ? keyWiyunHashMap.get(_key) : null;
	}
	
	public TelObject getTelPayCode(String _key) {
		return keyTelHashMap.containsKey(_key) ? keyTelHashMap.get(_key) : null;
	}	
	
	public MMObject getPropInfoPayCode(String _key) {
		return keyMMHashMap_propInfo.containsKey(_key) ? keyMMHashMap_propInfo.get(_key) : null;
	}
}
